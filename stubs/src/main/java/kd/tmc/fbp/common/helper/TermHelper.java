// Small working replacement of the treasury base library's term helper (days by day-count basis).
package kd.tmc.fbp.common.helper;

import java.util.Calendar;
import java.util.Date;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;

/**
 * Under 30/360 each month counts as 30 days, and a 31st end day becomes 30 when the start day is
 * 30 or later. Other bases count elapsed time in whole days, and headtail adds one day.
 */
public class TermHelper {

    /** begin 至 end 按计息基准的天数；算头又算尾时加上结束日，null 为算头不算尾 */
    public static int getBaseBasis(Date begin, Date end, BasisEnum basis, IntHTRuleEnum htRule) {
        int days;
        if (basis == BasisEnum.thirty360) {
            Calendar beginCal = Calendar.getInstance();
            beginCal.setTime(begin);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(end);
            int d1 = Math.min(beginCal.get(Calendar.DAY_OF_MONTH), 30);
            int d2 = endCal.get(Calendar.DAY_OF_MONTH);
            if (d2 == 31 && d1 == 30) {
                d2 = 30;
            }
            days = 360 * (endCal.get(Calendar.YEAR) - beginCal.get(Calendar.YEAR))
                    + 30 * (endCal.get(Calendar.MONTH) - beginCal.get(Calendar.MONTH))
                    + d2 - d1;
        } else {
            days = (int) Math.round((end.getTime() - begin.getTime()) / 86400000d);
        }
        return htRule == IntHTRuleEnum.headtail ? days + 1 : days;
    }
}
