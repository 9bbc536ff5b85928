/*
 * Wraps the JSON the designer saved for a chart and exposes it unchanged, together with its
 * version.
 */
package kd.tmc.tda.common.propertys;

import com.alibaba.fastjson.JSONObject;

/**
 * 设计器保存的图表（tda_diagram）内容：设计器 JSON 的键为图表字段名（*_tag 字段去掉 _tag）
 */
public class PeportDesignerVOProp {

    private final JSONObject values;

    public PeportDesignerVOProp(JSONObject values) {
        this.values = values;
    }

    public JSONObject getValues() {
        return values;
    }

    public String getVersion() {
        String version = values.getString("version");
        // A missing version reads as an empty string, never null.
        return version == null ? "" : version;
    }
}
