/*
 * Produces the term dropdown for bill analysis from the shared period generator.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;
import java.util.List;

/**
 * 票据分析期限的下拉项
 */
public class DraftBillCostDateHelper {

    /**
     * 从查询日期所在期间（含当期）往前的期间（day/month/quarter/year），由近到远
     */
    public static List<String> parseDateIncludeCur(Date queryDate, String termType) {
        // Start 0 keeps the current period as the first of 12 items, unlike parseDate, which
        // begins one period earlier.
        return CcrTermDateHelper.periods(queryDate, termType, 0, CcrTermDateHelper.PERIOD_COUNT, -1);
    }
}
