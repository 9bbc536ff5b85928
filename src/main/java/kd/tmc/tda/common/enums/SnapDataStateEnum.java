/*
 * Holds the stored string value for a snapshot version's data state; only the loading state is
 * defined.
 */
package kd.tmc.tda.common.enums;

/**
 * 快照版本数据状态（tda_decisanlsversion.versionstate）
 */
public enum SnapDataStateEnum {

    LOADING("loading");

    private final String value;

    SnapDataStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
