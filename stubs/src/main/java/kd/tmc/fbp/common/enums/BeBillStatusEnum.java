// Small working replacement of the treasury base library's bank bill status enum.
package kd.tmc.fbp.common.enums;

public enum BeBillStatusEnum {
    TS("TS"), TF("TF");

    private final String value;

    BeBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
