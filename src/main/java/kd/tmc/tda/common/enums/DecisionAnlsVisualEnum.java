/*
 * Enumerates the tab keys of the blue dashboard title bar and resolves each to its localized
 * heading, either from a constant or by searching the constants for a tab key.
 */
package kd.tmc.tda.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 蓝色综合看板标题栏（tabcontroller）的页签：值为页签 key（主页签 key + "_bl"），名称为顶部标题
 */
public enum DecisionAnlsVisualEnum {

    LABEL_SYNTHESIS_NEW_BL("synthesis_bl", "综合分析"),
    LABEL_CASHANLS_NEW_BL("cashanls_bl", "资金分析"),
    LABEL_LIQUIDITY_NEW_BL("liquidity_bl", "流动性分析");

    private final String value;
    private final String name;

    DecisionAnlsVisualEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        // The resource key uses ordinal(), so inserting or reordering constants shifts which
        // translation each heading loads.
        return ResManager.loadKDString(name, "DecisionAnlsVisualEnum_" + ordinal(), "tmc-tda-formplugin", new Object[0]);
    }

    /**
     * 页签 key 对应的标题，未知 key 返回空串
     */
    public static String getName(String value) {
        // Linear search by tab key; a null or unmatched key falls through to the empty string.
        for (DecisionAnlsVisualEnum item : values()) {
            if (item.value.equals(value)) {
                return item.getName();
            }
        }
        return "";
    }
}
