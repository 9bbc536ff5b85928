/*
 * Defines the nine synthesis analysis projects with their default names and value kind. The stored
 * project value is the constant name itself, and lookups by that value return the constant, or a
 * fallback when the value is unknown.
 */
package kd.tmc.tda.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 综合分析项目。kind：0 金额（多组织相加），1 百分比比率，2 小数比率（显示时乘以 100）；比率按组织平均。
 * 值即常量名，与 tda_synthesissumdata.project 及单据分录 project 的下拉项一致。
 */
public enum SynthesisProjectEnum {
    FD("资金存量", 0), PR("资金收益率", 1), FC("融资成本率", 1), IDA("有息负债", 0), NA("净资产", 0),
    EA("总资产", 0), ADR("资产负债率", 2), IDR("有息负债率", 2), IDER("有息负债权益比", 2);

    private final String name;
    private final int kind;

    SynthesisProjectEnum(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    public String getValue() {
        return name();
    }

    public int getKind() {
        return kind;
    }

    /**
     * Matches the exact constant name, case-sensitive; null or unknown input returns null.
     */
    public static SynthesisProjectEnum getEnumByValue(String value) {
        for (SynthesisProjectEnum e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }

    public static String getName(String value) {
        SynthesisProjectEnum e = getEnumByValue(value);
        // Unknown values are echoed back unchanged rather than translated; known ones load a
        // resource keyed by ordinal, so constant order must stay fixed.
        return e == null ? value : ResManager.loadKDString(e.name, "SynthesisProjectEnum_" + e.ordinal(), "tmc-tda-formplugin");
    }
}
