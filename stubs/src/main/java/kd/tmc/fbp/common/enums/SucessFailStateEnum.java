// Small working replacement of the treasury base library's operation state enum.
package kd.tmc.fbp.common.enums;

public enum SucessFailStateEnum {
    SUCCESS("success");

    private final String value;

    SucessFailStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
