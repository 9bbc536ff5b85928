/*
 * Snapshots a form view's current model into a map of field name to value, used as the query
 * parameters of report designer controls.
 */
package kd.tmc.tda.common.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 自定义控件（报表设计器）公共方法
 */
public class CustomControlUtil {

    /**
     * 页面当前的查询条件：模型中每个字段的值（orgview、org、querydate、currency、amountunit 等页面有的字段）
     */
    public static Map<String, Object> getParamMap(IFormView view) {
        IDataModel model = view.getModel();
        Map<String, Object> paramMap = new HashMap<>(16);
        // Every property of the model's entity type is read, so fields with no value are still
        // present with null.
        for (IDataEntityProperty property : model.getDataEntityType().getProperties()) {
            paramMap.put(property.getName(), model.getValue(property.getName()));
        }
        return paramMap;
    }
}
