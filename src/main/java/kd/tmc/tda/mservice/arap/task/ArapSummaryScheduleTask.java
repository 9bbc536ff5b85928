/*
 * Rebuilds one day's receivable and payable aging totals. It first deletes every tda_arapagingsum
 * row for that day. Then, for each aging setting record, it loads the matching bills, places each
 * bill in one band, and adds the bill's unsettled amount to the row for its organization, currency
 * and band. All new rows are saved in one call at the end. The class lock in execute makes runs in
 * one process take turns, so one run's delete and save cannot interleave with another's.
 */
package kd.tmc.tda.mservice.arap.task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 应收应付账龄日汇总：某日（参数 date，yyyy-MM-dd，缺省今天）已审核、未结清的应收/应付单，
 * 按逾期天数（该日 - 到期日）归入 tda_accrualaging 对应类型的账龄分段，按组织、币别、分段汇总未结金额，
 * 替换 tda_arapagingsum 中该日的数据。context 为空时用当前上下文（本任务不读上下文）。
 */
public class ArapSummaryScheduleTask {

    private static final String SUM_ENTITY = "tda_arapagingsum";
    /**
     * Milliseconds in one day, used to turn the gap between two midnights into a count of days.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public void execute(RequestContext context, Map<String, Object> params) {
        // 同一时刻只跑一次重刷：并发时两次都先删除再各自保存，同日数据会重复
        synchronized (ArapSummaryScheduleTask.class) {
            refresh(params);
        }
    }

    private void refresh(Map<String, Object> params) {
        Object dateParam = params == null ? null : params.get("date");
        // Without a date parameter the run covers today, truncated to midnight. A given date must
        // be a String in yyyy-MM-dd form, or the cast fails.
        Date date = dateParam == null ? DateUtils.truncateDate(new Date())
                : DateUtils.stringToDate((String) dateParam, "yyyy-MM-dd");
        // The day is cleared before summing, so a rerun replaces the rows instead of adding to
        // them. If no setting record exists, the day is left empty.
        DeleteServiceHelper.delete(SUM_ENTITY, new QFilter[]{new QFilter("bizdate", "=", date)});
        List<DynamicObject> sums = new ArrayList<>();
        for (DynamicObject aging : TmcDataServiceHelper.load("tda_accrualaging", "type,entry", null)) {
            String type = aging.getString("type");
            // Selects approved bills dated on or before the day that still have an unsettled
            // amount. The amount summed is the bill's current unsettled amount.
            QFilter filter = new QFilter("billstatus", "=", "C").and("bizdate", "<=", date)
                    .and("unsettleamount", ">", BigDecimal.ZERO);
            Map<String, DynamicObject> rows = new LinkedHashMap<>();
            // Type ar reads receivable bills, and any other type reads payable bills.
            for (DynamicObject bill : QueryServiceHelper.query("ar".equals(type) ? "ar_finarbill" : "ap_finapbill",
                    "org.id,currency.id,duedate,unsettleamount", filter.toArray())) {
                // Days overdue, rounded to a whole number, so a gap that is not an exact multiple
                // of a day still counts as whole days. A bill due 45 days before the day gives 45,
                // and a bill due after the day gives a negative count.
                long days = Math.round((date.getTime() - DateUtils.truncateDate(bill.getDate("duedate")).getTime())
                        / (double) DAY_MILLIS);
                List<DynamicObject> bands = aging.getDynamicObjectCollection("entry");
                for (int i = 0; i < bands.size(); i++) {
                    DynamicObject band = bands.get(i);
                    // A band fits when days is at least its start and, unless the band is
                    // open-ended, at most its end. With bands 0-30, 31-90 and 91-or-more, 45 days
                    // fits the second band. A bill whose days fall below every start fits no band
                    // and is not summed.
                    if (days < band.getInt("e_startday") || !band.getBoolean("e_isdaymore") && days > band.getInt("e_endday")) {
                        continue;
                    }
                    // The band index in the key keeps bands apart; organization 100, currency 1
                    // and band 1 give the key 100_1_1.
                    String key = bill.getLong("org.id") + "_" + bill.getLong("currency.id") + "_" + i;
                    DynamicObject row = rows.computeIfAbsent(key, k -> {
                        DynamicObject sum = BusinessDataServiceHelper.newDynamicObject(SUM_ENTITY);
                        sum.set("bizdate", date);
                        sum.set("type", type);
                        sum.set("org", bill.getLong("org.id"));
                        sum.set("currency", bill.getLong("currency.id"));
                        sum.set("section", band.getString("e_section"));
                        sum.set("amount", BigDecimal.ZERO);
                        return sum;
                    });
                    row.set("amount", row.getBigDecimal("amount").add(bill.getBigDecimal("unsettleamount")));
                    // Stopping at the first fitting band means a bill is never counted in two
                    // overlapping bands.
                    break;
                }
            }
            // Within each setting record, rows keep the order in which they were first seen.
            sums.addAll(rows.values());
        }
        SaveServiceHelper.save(sums.toArray(new DynamicObject[0]));
    }
}
