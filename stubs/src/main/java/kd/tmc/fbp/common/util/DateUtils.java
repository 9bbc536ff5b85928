// Small working replacement of the treasury base library's date arithmetic.
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Date getCurrentDate() {
        return truncateDate(new Date());
    }

    public static Date getCurrentTime() {
        return new Date();
    }

    /** Whole minutes from "from" to "to". */
    public static int getDiffMinute(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / 60000L);
    }

    public static Date truncateDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Midnight of the first day of the month "months" months from the month of date. */
    public static Date getFirstDateOfAnyMonth(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(truncateDate(date));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    public static Date getFirstDayOfMonth(Date date) {
        return getFirstDateOfAnyMonth(date, 0);
    }

    /** Midnight of the last day of the month "months" months from the month of date. */
    public static Date getLastDateOfAnyMonth(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(getFirstDateOfAnyMonth(date, months + 1));
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }
}
