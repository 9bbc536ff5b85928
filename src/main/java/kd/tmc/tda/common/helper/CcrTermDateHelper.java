/*
 * Generates lists of period labels around a query date. periods moves a Calendar by whole periods
 * and formats each position. parseDate and the other date helpers differ only in the start offset,
 * count and direction they pass.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.util.DateUtils;

/**
 * 资金集中统计期限的年月下拉项
 */
public class CcrTermDateHelper {

    /** 下拉项个数 */
    static final int PERIOD_COUNT = 12;

    /**
     * 查询日期之前已结束的期间，由近到远；类型为空或未知时返回空列表
     */
    public static List<String> parseDate(Date queryDate, String termType) {
        // Start -1 skips the current period and step -1 walks back, giving 12 completed periods.
        return periods(queryDate, termType, -1, PERIOD_COUNT, -1);
    }

    /**
     * 第 i 项是与查询日期所在期间相差 start + i * step 个期间的期间名：
     * day yyyy-MM-dd，month yyyy-MM，quarter yyyy-Qn，year yyyy。空查询日期按今天。
     */
    static List<String> periods(Date queryDate, String type, int start, int count, int step) {
        List<String> list = new ArrayList<>(count);
        int field;
        int size = 1;
        String pattern;
        switch (type == null ? "" : type) {
            case "day":
                field = Calendar.DATE;
                pattern = "yyyy-MM-dd";
                break;
            case "month":
                field = Calendar.MONTH;
                pattern = "yyyy-MM";
                break;
            case "quarter":
                field = Calendar.MONTH;
                // A quarter is handled as three months, with its label computed from the month
                // rather than from a pattern.
                size = 3;
                pattern = null;
                break;
            case "year":
                field = Calendar.YEAR;
                pattern = "yyyy";
                break;
            default:
                // Null or unknown types produce an empty list, not an exception.
                return list;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(queryDate == null ? new Date() : queryDate);
        // Offsets are multiplied by size so they count whole periods: for quarter, start -1 moves
        // back three months.
        cal.add(field, start * size);
        for (int i = 0; i < count; i++) {
            // Worked case: quarter, start -1, step -1, query date in May. The first move lands in
            // February, labelled yyyy-Q1, and the next in November of the prior year, labelled Q4.
            list.add(pattern == null ? cal.get(Calendar.YEAR) + "-Q" + (cal.get(Calendar.MONTH) / 3 + 1)
                    : DateUtils.formatString(cal.getTime(), pattern));
            cal.add(field, step * size);
        }
        return list;
    }
}
