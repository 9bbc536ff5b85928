/*
 * Rebuilds the monthly synthesis summary for one organization view, organization and query month.
 * refreshSumData sets the base currency and org subtree, and sums three windows of approved bills
 * through sum. It then deletes the month's existing summary rows and saves one new row per
 * project, with the change against the previous month. sum reads baseCurrencyId and orgIds from
 * fields, so it is only valid after refreshSumData has assigned them.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.enums.SynthesisProjectEnum;

/**
 * 综合分析汇总：按组织视图、组织（含下级）和查询月，从已审核的综合分析单和预算单重算 tda_synthesissumdata。
 * 查询月的汇总（bizdate = 查询月月初）中，"当月"为上一个月的数据，"上月"为再上一个月的数据，金额折为组织视图本位币。
 */
public class SynthsisSumDataHelper {

    private static final String SUM_ENTITY = "tda_synthesissumdata";
    /**
     * Shared default for projects with no data; it is only read or cloned, never written, so every
     * row sees zeros.
     */
    private static final BigDecimal[] ZEROS = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};

    private final DynamicObject orgView;
    private final DynamicObject org;
    private final Date queryDate;
    /**
     * Set at the start of each refreshSumData call and read inside sum.
     */
    private long baseCurrencyId;
    private List<Long> orgIds;

    // currency 是界面所选的结果币别；汇总按本位币存储，由界面折算
    public SynthsisSumDataHelper(DynamicObject orgView, DynamicObject org, DynamicObject currency, Date queryDate) {
        this.orgView = orgView;
        this.org = org;
        this.queryDate = queryDate;
    }

    public void refreshSumData() {
        long orgViewId = orgView.getLong("id");
        baseCurrencyId = AmountTransHelper.getBaseCurrency(orgViewId);
        orgIds = DecisionCommonHelper.getSubOrgIds(orgViewId, org.getLong("id"));
        // Example: a query date in month M gives bizDate at the first day of M, the current window
        // [M-1, M), the previous window [M-2, M-1) and the budget window [M-1, M).
        Date bizDate = DateUtils.getFirstDateOfAnyMonth(queryDate, 0);
        Date currMonth = DateUtils.getFirstDateOfAnyMonth(queryDate, -1);
        Date lastMonth = DateUtils.getFirstDateOfAnyMonth(queryDate, -2);
        Map<String, BigDecimal[]> curr = sum("tda_synthesisanls", currMonth, bizDate, "amount", "domesticamt", "foreignamt");
        Map<String, BigDecimal[]> last = sum("tda_synthesisanls", lastMonth, currMonth, "amount", "domesticamt", "foreignamt");
        Map<String, BigDecimal[]> budget = sum("tda_budgetbill", currMonth, bizDate, "budget", "relbudget");

        // 替换该月的汇总行
        DeleteServiceHelper.delete(SUM_ENTITY, new QFilter[]{new QFilter("orgview.id", "=", orgViewId),
                new QFilter("org.id", "=", org.getLong("id")), new QFilter("bizdate", "=", bizDate)});
        // The delete runs before the emptiness check, so a month with no source data ends with no
        // summary rows instead of stale ones.
        if (curr.isEmpty() && last.isEmpty() && budget.isEmpty()) {
            return;
        }
        List<DynamicObject> rows = new ArrayList<>(9);
        // All nine projects get a row even when only some have data; missing ones are zero-filled.
        for (SynthesisProjectEnum project : SynthesisProjectEnum.values()) {
            BigDecimal[] currValues = curr.getOrDefault(project.getValue(), ZEROS);
            BigDecimal[] lastValues = last.getOrDefault(project.getValue(), ZEROS);
            // Budget arrays have two entries, matching the two budget fields; of the three-element
            // zero default, only indexes 0 and 1 are read.
            BigDecimal[] budgetValues = budget.getOrDefault(project.getValue(), ZEROS);
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(SUM_ENTITY);
            row.set("orgview", orgView);
            row.set("org", org);
            row.set("currency", baseCurrencyId);
            row.set("bizdate", bizDate);
            row.set("project", project.getValue());
            // sort follows enum order, starting at 1.
            row.set("sort", project.ordinal() + 1);
            row.set("currmonthtotal", currValues[0]);
            row.set("currmonthdomestic", currValues[1]);
            row.set("currmonthforeign", currValues[2]);
            row.set("lastmonthtotal", lastValues[0]);
            row.set("lastmonthdomestic", lastValues[1]);
            row.set("lastmonthforeign", lastValues[2]);
            row.set("budget", budgetValues[0]);
            row.set("relbudget", budgetValues[1]);
            BigDecimal change = currValues[0].subtract(lastValues[0]);
            row.set("changeamt", change);
            // 变动率：小数比率项目存小数（界面乘 100），其余存百分数
            BigDecimal rate = lastValues[0].signum() == 0 ? BigDecimal.ZERO
                    : change.divide(lastValues[0].abs(), 6, RoundingMode.HALF_UP);
            // Example: 100 to 120 gives 0.200000, stored as is for kind 2 and multiplied by
            // Constants.ONE_HUNDRED for the other kinds.
            row.set("changerate", project.getKind() == 2 ? rate : rate.multiply(Constants.ONE_HUNDRED));
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    /**
     * 已审核单据在 [from, to) 内按项目汇总分录的各值：金额项目折本位币后相加，比率项目取各单据行的平均值
     */
    private Map<String, BigDecimal[]> sum(String entity, Date from, Date to, String... fields) {
        // The select list is currency.id and entry.project, followed by entry.<field> for each
        // requested field, in the same order the values array uses.
        StringBuilder select = new StringBuilder("currency.id,entry.project");
        for (String field : fields) {
            select.append(",entry.").append(field);
        }
        // Only approved bills of the org subtree with bizdate in [from, to) are read.
        QFilter filter = new QFilter("billstatus", "=", "C").and("org.id", "in", orgIds)
                .and("bizdate", ">=", from).and("bizdate", "<", to);
        Map<String, BigDecimal[]> sums = new HashMap<>(16);
        Map<String, Integer> counts = new HashMap<>(16);
        // Rates are cached per currency for this call and are all taken at the start date from.
        Map<Long, BigDecimal> rates = new HashMap<>(4);
        for (DynamicObject row : QueryServiceHelper.query(entity, select.toString(), filter.toArray())) {
            SynthesisProjectEnum project = SynthesisProjectEnum.getEnumByValue(row.getString("entry.project"));
            // Entry rows whose project is not one of the enum values are ignored and not counted.
            if (project == null) {
                continue;
            }
            // Ratio projects are never converted; for an amount project, 100 in a currency whose
            // rate is 7 adds 700.
            BigDecimal rate = project.getKind() != 0 ? BigDecimal.ONE : rates.computeIfAbsent(row.getLong("currency.id"),
                    cur -> DecisionCommonHelper.getRate(cur, baseCurrencyId, orgView.getLong("id"), from));
            // Cloning gives each project its own array, so ZEROS is never changed.
            BigDecimal[] values = sums.computeIfAbsent(project.getValue(), k -> ZEROS.clone());
            for (int i = 0; i < fields.length; i++) {
                values[i] = values[i].add(row.getBigDecimal("entry." + fields[i]).multiply(rate));
            }
            // counts tallies entry rows per project and is used only to average ratios.
            counts.merge(project.getValue(), 1, Integer::sum);
        }
        sums.forEach((project, values) -> {
            if (SynthesisProjectEnum.getEnumByValue(project).getKind() != 0) {
                for (int i = 0; i < values.length; i++) {
                    // Ratio sums become averages at scale 6: FC rows 3.2 and 4.0 give 7.2 / 2 =
                    // 3.600000. Amount projects stay totals.
                    values[i] = values[i].divide(BigDecimal.valueOf(counts.get(project)), 6, RoundingMode.HALF_UP);
                }
            }
        });
        return sums;
    }
}
