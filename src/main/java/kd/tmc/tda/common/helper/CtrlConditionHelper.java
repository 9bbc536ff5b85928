/*
 * Turns a saved condition-editor JSON into a QFilter on a given entity by deserializing it as a
 * CRCondition and chaining its filter rows.
 */
package kd.tmc.tda.common.helper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.orm.query.QFilter;

/**
 * 适用条件（条件编辑器 fcs_ctrlcondition 保存的 CRCondition JSON）转为过滤条件
 */
public class CtrlConditionHelper {

    /**
     * 各条件行依次以其 logic（and/or）与前面的条件组合，值按字段类型转换；无条件时返回 null
     */
    public static QFilter getFilterFromTag(String entityNumber, String conditionJson) {
        if (conditionJson == null || conditionJson.trim().isEmpty()) {
            return null;
        }
        CRCondition condition = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
        // An empty row list also ends with null, since the loop below never creates a filter.
        if (condition.getFilterRows() == null) {
            return null;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        QFilter filter = null;
        for (CRCondition.FilterRow row : condition.getFilterRows()) {
            DynamicProperty property = type.getProperty(row.getFieldName());
            // Values are converted with the entity property's own type when the field name
            // resolves on the entity; otherwise the raw row value is passed through.
            Object value = property == null ? row.getValue() : property.convert(row.getValue());
            if (filter == null) {
                // The first row starts the filter, so its logic value is ignored. Each later row
                // is attached to the accumulated filter in order, and any logic other than or is
                // treated as and.
                filter = new QFilter(row.getFieldName(), row.getCompareType(), value);
            } else if ("or".equalsIgnoreCase(row.getLogic())) {
                filter.or(row.getFieldName(), row.getCompareType(), value);
            } else {
                filter.and(row.getFieldName(), row.getCompareType(), value);
            }
        }
        return filter;
    }
}
