/*
 * Builds the billing-period dropdown items for receivable and payable analysis by delegating to
 * the shared period generator.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;
import java.util.List;

/**
 * 应收应付分析
 */
public class AccountReceiveAndPayableHelper {

    /**
     * 账期下拉项：从查询日期所在月起往后 period 个月（yyyy-MM）（账期不随组织视图变化）
     */
    public static List<String> getPaymentDays(Date queryDate, int period, Long orgViewId) {
        // Start 0 and step 1 count forward from the query month: period 3 with a query date in May
        // gives yyyy-05, yyyy-06 and yyyy-07.
        return CcrTermDateHelper.periods(queryDate, "month", 0, period, 1);
    }
}
