// Plain stand-in of the platform's database: one in-memory store per JVM, plus the value conversions it rests on.
package kd.bos.standin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every entity's records in one process-wide map from entity name to id to record, with each
 * method that reads or changes the map holding the class lock. save gives an id to a record that
 * has none, and to its entry rows, then stores a copy() of it; load, list and find return copy()
 * results rather than the stored objects. compare, plain, text and the to-conversions turn stored
 * values into ids, numbers, booleans or text, which find uses to sort.
 */
public final class Store {

    private static final Map<String, Map<Long, DynamicObject>> DATA = new HashMap<>();

    private Store() {
    }

    public static synchronized void save(DynamicObject obj) {
        assignIds(obj);
        DATA.computeIfAbsent(obj.getDataEntityType().getName(), k -> new LinkedHashMap<>()).put(obj.getLong("id"), obj.copy());
    }

    private static void assignIds(DynamicObject o) {
        if (o.getDataEntityType().getProperty("id") != null && o.getLong("id") == 0) {
            o.set("id", DBServiceHelper.genGlobalLongId());
        }
        for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
            if ("entry".equals(((DynamicProperty) p).getKind())) {
                o.getDynamicObjectCollection(p.getName()).forEach(Store::assignIds);
            }
        }
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject o = DATA.getOrDefault(entity, new HashMap<>()).get(toLong(pk));
        return o == null ? null : o.copy();
    }

    public static synchronized List<DynamicObject> list(String entity) {
        List<DynamicObject> r = new ArrayList<>();
        DATA.getOrDefault(entity, new HashMap<>()).values().forEach(o -> r.add(o.copy()));
        return r;
    }

    public static synchronized void delete(String entity, Object pk) {
        DATA.getOrDefault(entity, new HashMap<>()).remove(toLong(pk));
    }

    public static synchronized void clear() {
        DATA.clear();
    }

    /** Copies of the records matching all filters (null: no filter), sorted by "a,b desc" when given. */
    public static List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> r = list(entity);
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    r.removeIf(o -> !f.test(o));
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] parts = part.trim().split("\\s+");
                Comparator<DynamicObject> byField = (a, b) -> compare(a.get(parts[0]), b.get(parts[0]));
                byField = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField;
                order = order == null ? byField : order.thenComparing(byField);
            }
            r.sort(order);
        }
        return r;
    }

    /** Compares two stored values: a DynamicObject by its id, numbers by value, "1"/"true" as true. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        BigDecimal x = toDecimal(a);
        BigDecimal y = toDecimal(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    /** A query-row value: a referenced object as its id, a multilingual text as its text. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v instanceof CharSequence || v == null || v instanceof Number || v instanceof Date || v instanceof Boolean
                || v instanceof List ? v : v.toString();
    }

    /** Any value as text: a date as "yyyy-MM-dd HH:mm:ss", a referenced object as its id. */
    public static String text(Object v) {
        v = plain(v);
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v);
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v == null ? null : v.toString();
    }

    public static Long toLong(Object v) {
        v = plain(v);
        BigDecimal d = toDecimal(v);
        return d == null ? null : d.longValue();
    }

    public static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number || v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?([eE]-?\\d+)?")) {
            return new BigDecimal(v.toString().trim());
        }
        return null;
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }
}
