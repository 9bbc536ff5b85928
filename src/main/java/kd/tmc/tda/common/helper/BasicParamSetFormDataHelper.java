/*
 * Restores a parameter form from its most recently saved JSON and detects genuine value changes.
 * getStoredParams picks the newest tda_param_basic row for a form, and buildBasicParamSetForm
 * copies each matching top-level value into a fresh data object of that form's entity.
 */
package kd.tmc.tda.common.helper;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 参数设置表单数据：表单数据以 JSON 保存在 tda_param_basic.params_tag（name 为表单实体编码）
 */
public class BasicParamSetFormDataHelper {

    /**
     * 按最近保存的参数重建表单数据对象，未保存过时返回 null。flag 只区分调用方（0 通用参数表单，1 应用场景单据），重建方式相同。
     */
    public static DynamicObject buildBasicParamSetForm(String entityNumber, int flag) {
        JSONObject params = getStoredParams(entityNumber);
        if (params == null) {
            return null;
        }
        // A fresh object starts with the entity's default values; properties missing from the
        // JSON, or null there, keep those defaults instead of being cleared.
        DynamicObject data = BusinessDataServiceHelper.newDynamicObject(entityNumber);
        for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
            Object value = params.get(property.getName());
            // 基础资料按 id 还原，分录不还原
            if (value instanceof Map) {
                value = ((Map<?, ?>) value).get("id");
            }
            if (value != null && !(value instanceof List)) {
                data.set(property.getName(), value);
            }
        }
        return data;
    }

    /**
     * 值确有变化（新值非空且不同于旧值）
     */
    public static boolean getPageCacheChangeDataTrue(PropertyChangedArgs e) {
        // Only the first change in the set is examined; a change to null returns false even when
        // the old value was set, and equality is decided by equals.
        ChangeData change = e.getChangeSet()[0];
        return change.getNewValue() != null && !change.getNewValue().equals(change.getOldValue());
    }

    /**
     * 参数表单最近一次保存的数据，没有时返回 null
     */
    static JSONObject getStoredParams(String entityNumber) {
        // Rows are ordered by modifytime descending, so index 0 is the latest save; with no row
        // for this form name the result is null.
        DynamicObjectCollection rows = QueryServiceHelper.query("tda_param_basic", "params_tag",
                new QFilter("name", "=", entityNumber).toArray(), "modifytime desc");
        return rows.isEmpty() ? null : JSON.parseObject(rows.get(0).getString("params_tag"));
    }
}
