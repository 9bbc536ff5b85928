// Plain stand-in of the platform's entity property, built from metadata, converting values to its type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.standin.Store;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public class DynamicProperty implements IDataEntityProperty, Serializable {

    private final String name;
    private final String kind;
    private final String refEntity;
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, String refEntity, DynamicObjectType itemType) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    /** text long integer decimal date boolean localetext basedata mulbasedata combo entry */
    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public Object convert(Object raw) {
        if (raw == null || raw instanceof String && ((String) raw).isEmpty() && !"text".equals(kind) && !"combo".equals(kind)) {
            return null;
        }
        switch (kind) {
            case "basedata":
                return raw instanceof DynamicObject ? raw : Store.load(refEntity, raw);
            case "long":
                return Store.toLong(raw);
            case "integer":
                Long l = Store.toLong(raw);
                return l == null ? null : l.intValue();
            case "decimal":
                return Store.toDecimal(raw);
            case "boolean":
                return Store.toBoolean(raw);
            case "date":
                return date(raw);
            case "localetext":
                return raw instanceof OrmLocaleValue ? raw : new OrmLocaleValue(raw.toString());
            case "text":
            case "combo":
                return raw instanceof Date || raw instanceof DynamicObject ? Store.text(raw) : raw.toString();
            case "mulbasedata":
                if (raw instanceof DynamicObjectCollection) {
                    return raw;
                }
                DynamicObjectCollection c = new DynamicObjectCollection(itemType);
                for (Object o : raw instanceof Collection ? (Collection<?>) raw : Arrays.asList((Object[]) raw)) {
                    c.addNew().set("fbasedataid", o);
                }
                return c;
            default:
                return raw;
        }
    }

    private static Date date(Object raw) {
        if (raw instanceof Date) {
            return (Date) raw;
        }
        if (raw instanceof Number) {
            return new Date(((Number) raw).longValue());
        }
        String s = raw.toString().trim();
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }
}
