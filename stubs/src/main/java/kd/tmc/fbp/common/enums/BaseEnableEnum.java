// Small working replacement of the treasury base library's enable status enum.
package kd.tmc.fbp.common.enums;

public enum BaseEnableEnum {
    ENABLE("1");

    private final String value;

    BaseEnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
