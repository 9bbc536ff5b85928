// Plain stand-in of the platform's data entity: values by property name.
package kd.bos.dataentity.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.Store;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject implements Serializable, JSONAware {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            String kind = ((DynamicProperty) p).getKind();
            Object v = "long".equals(kind) ? (Object) 0L : "integer".equals(kind) ? (Object) 0
                    : "decimal".equals(kind) ? BigDecimal.ZERO : "boolean".equals(kind) ? Boolean.FALSE
                    : "localetext".equals(kind) ? new OrmLocaleValue("") : null;
            if (v != null) {
                values.put(p.getName(), v);
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** A property, a flat key, a dotted path through references, or "x_id" for the id of reference x. */
    public Object get(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        DynamicProperty p = type.getProperty(key);
        if (p != null && p.getItemType() != null) {
            DynamicObjectCollection c = new DynamicObjectCollection(p.getItemType());
            values.put(key, c);
            return c;
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object ref = get(key.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(key.substring(dot + 1)) : null;
        }
        if (key.endsWith("_id")) {
            Object ref = get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
        }
        return null;
    }

    public void set(String key, Object value) {
        DynamicProperty p = type.getProperty(key);
        values.put(key, p == null ? value : p.convert(value));
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String key) {
        return Store.text(get(key));
    }

    public long getLong(String key) {
        Long v = Store.toLong(get(key));
        return v == null ? 0L : v;
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public BigDecimal getBigDecimal(String key) {
        BigDecimal v = Store.toDecimal(get(key));
        return v == null ? BigDecimal.ZERO : v;
    }

    public boolean getBoolean(String key) {
        return Store.toBoolean(get(key));
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) get(key);
    }

    /** A deep copy: entries and referenced objects are copied too. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        values.forEach((k, v) -> c.values.put(k, copyOf(v)));
        return c;
    }

    private static Object copyOf(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).copy();
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection s = (DynamicObjectCollection) v;
            DynamicObjectCollection c = new DynamicObjectCollection(s.getDynamicObjectType());
            s.forEach(o -> c.add(o.copy()));
            return c;
        }
        return v instanceof Date ? new Date(((Date) v).getTime()) : v;
    }

    @Override
    public String toJSONString() {
        return JSON.toJSONString(values);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
