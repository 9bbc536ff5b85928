/*
 * Produces the date-dimension dropdown for investment analysis from the shared period generator.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;
import java.util.List;

/**
 * 投资分析日期维度的下拉项
 */
public class InvestCostDateHelper {

    /**
     * 查询日期之前已结束的期间（day/month/quarter/year），由近到远
     */
    public static List<String> getDateFormatByType(Date queryDate, String customType) {
        // Same arguments as parseDate: 12 completed periods before the query date, newest first.
        return CcrTermDateHelper.periods(queryDate, customType, -1, CcrTermDateHelper.PERIOD_COUNT, -1);
    }
}
