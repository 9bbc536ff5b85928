// Plain stand-in of the platform's report filter values.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterInfo implements Serializable {
    private final HashMap<String, Object> values = new HashMap<>();

    public FilterInfo(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public List<FilterItemInfo> getFilterItems(String key) {
        return values.containsKey(key) ? Collections.singletonList(new FilterItemInfo(values.get(key))) : null;
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) values.get(key);
    }
}
