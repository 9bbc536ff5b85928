// Small working replacement of the treasury base library's amount unit enum (the code is the divisor).
package kd.tmc.fbp.common.enums;

public enum AmountUnitEnum {
    YUAN("1", "元"), THOUSAND("1000", "千元"), TEN_THOUSAND("10000", "万元"), MILLION("1000000", "百万元"),
    HUNDRED_MILLION("100000000", "亿元");

    private final String value;
    private final String text;

    AmountUnitEnum(String value, String text) {
        this.value = value;
        this.text = text;
    }

    /** The display name of a unit code, "" for an unknown code. */
    public static String getName(String value) {
        for (AmountUnitEnum e : values()) {
            if (e.value.equals(value)) {
                return e.text;
            }
        }
        return "";
    }
}
