/*
 * Supplies rows for the liquidity indicator detail chart and passes the query on to its report
 * when the chart is clicked. data turns the filter list into a parameter map and returns an empty
 * set when the organization view, the organization or the query date is missing. Otherwise it
 * builds rows through a cache keyed by entity, view, organization and data date. rows pairs each
 * organization's latest approved bill in the data window with its latest bill in the window
 * before. It copies the indicators, converts the three-month due amount, and flags watched
 * indicators that dropped.
 */
package kd.tmc.tda.report.liquidity.qing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.ListDataSet;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.cache.CacheManager;
import kd.tmc.tda.common.helper.DecisionCommonHelper;
import kd.tmc.tda.common.helper.LiquidityDataCheckHelper;

/**
 * 资金流动性指标明细取数：组织（含下级）每个组织一行，取数据月份的已审核期末指标单；
 * <指标>month 为 1 表示该指标比上一个月变差。三个月到期金额折为组织视图本位币。
 */
public class LiquidityIndicatorDetailQingDataListPlugin implements IDataSnapExecute {

    @Override
    public DataSet data(String entity, String selectFields, QFilter[] filters) {
        Map<String, Object> param = new HashMap<>(8);
        // Each filter adds its property and value to the map, and a property repeated in the list
        // keeps its last value.
        for (QFilter filter : filters) {
            param.put(filter.getProperty(), filter.getValue());
        }
        // orgview and org must arrive as loaded entities, not plain ids, or the chart gets no
        // rows.
        if (!(param.get("orgview") instanceof DynamicObject) || !(param.get("org") instanceof DynamicObject)
                || param.get("querydate") == null) {
            return new ListDataSet(new ArrayList<Map<String, Object>>());
        }
        long orgViewId = ((DynamicObject) param.get("orgview")).getLong("id");
        long orgId = ((DynamicObject) param.get("org")).getLong("id");
        Date realDate = LiquidityDataCheckHelper.getRealQueryDate(param);
        // 行数据按组织视图、组织、数据月份缓存（币别与单位由界面折算）
        return new ListDataSet(CacheManager.getDataSetCache(entity + "_" + orgViewId + "_" + orgId + "_" + realDate.getTime(),
                () -> rows(orgViewId, DecisionCommonHelper.getSubOrgIds(orgViewId, orgId), realDate)));
    }

    private List<Map<String, Object>> rows(long orgViewId, List<Long> orgIds, Date realDate) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // month starts the data window (offset -1 from realDate) and also ends the comparison
        // window (offset -2), so the two windows are consecutive and never share a bill.
        Date month = DateUtils.getFirstDateOfAnyMonth(realDate, -1);
        Map<Long, DynamicObject> current = load(orgIds, month, realDate);
        Map<Long, DynamicObject> before = load(orgIds, DateUtils.getFirstDateOfAnyMonth(realDate, -2), month);
        // Amounts are converted to the base currency of the organization view, not to each
        // organization's own base currency.
        long baseCurrencyId = AmountTransHelper.getBaseCurrency(orgViewId);
        for (Long orgId : orgIds) {
            DynamicObject bill = current.get(orgId);
            // An organization with no approved bill in the data window produces no row, and the
            // rows follow the order of orgIds.
            if (bill == null) {
                continue;
            }
            DynamicObject last = before.get(orgId);
            Map<String, Object> row = new HashMap<>(16);
            row.put("orgname", bill.getString("org.name"));
            for (String field : LiquidityDataCheckHelper.INDICATORS) {
                row.put(field, bill.getBigDecimal(field));
            }
            // The rate is read for the start of the data window; for example, an amount of 200
            // multiplied by a rate of 0.5 becomes 100.
            row.put("duethreemonthamt", bill.getBigDecimal("duethreemonthamt").multiply(DecisionCommonHelper.getRate(
                    bill.getLong("currency.id"), baseCurrencyId, orgViewId, month)));
            for (String field : LiquidityDataCheckHelper.WATCHED) {
                // A watched indicator is flagged 1 only when it is strictly lower than in the
                // previous window, such as 1.2 after 1.5. Equal values, or no previous bill, give
                // 0.
                boolean worse = last != null && bill.getBigDecimal(field).compareTo(last.getBigDecimal(field)) < 0;
                row.put(field + "month", worse ? BigDecimal.ONE : BigDecimal.ZERO);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * 各组织在 [from, to) 内最近一张已审核期末指标单
     */
    private Map<Long, DynamicObject> load(List<Long> orgIds, Date from, Date to) {
        QFilter filter = new QFilter("billstatus", "=", "C").and("org.id", "in", orgIds)
                .and("bizdate", ">=", from).and("bizdate", "<", to);
        Map<Long, DynamicObject> bills = new HashMap<>(16);
        String select = "org.id,org.name,currency.id," + String.join(",", LiquidityDataCheckHelper.INDICATORS);
        for (DynamicObject bill : QueryServiceHelper.query(LiquidityDataCheckHelper.BILL_ENTITY, select,
                filter.toArray(), "bizdate desc")) {
            // Bills arrive newest first, so putIfAbsent keeps each organization's latest bill in
            // the window.
            bills.putIfAbsent(bill.getLong("org.id"), bill);
        }
        return bills;
    }

    /**
     * 点击图表打开的报表
     */
    public String getShowFormId() {
        return "tda_liquidity_inddet";
    }

    /**
     * 把当前查询条件带给报表（基础资料传 id）
     */
    public void updateShowParam(ReportShowParameter showParameter, JSONObject clickArgs, IPageCache pageCache,
                                Map<String, Object> paramMap) {
        // Passes every query parameter on, replacing each entity value with its primary key so the
        // report receives ids.
        paramMap.forEach((key, value) -> showParameter.getCustomParams().put(key,
                value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value));
    }
}
