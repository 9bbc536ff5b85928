// Small working replacement of the treasury base library's day-count basis enum.
package kd.tmc.fbp.common.enums;

public enum BasisEnum {
    actual360("实际天数/360", 360), actual365("实际天数/365", 365), thirty360("30/360", 360);

    private final String name;
    private final int yearDays;

    BasisEnum(String name, int yearDays) {
        this.name = name;
        this.yearDays = yearDays;
    }

    public String getName() {
        return name;
    }

    /** 年计息天数 */
    public int getYearDays() {
        return yearDays;
    }
}
