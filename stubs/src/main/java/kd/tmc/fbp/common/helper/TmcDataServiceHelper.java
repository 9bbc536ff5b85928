// Small working replacement of the treasury base library's data access wrapper with its cache.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Store;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TmcDataServiceHelper {

    // entity -> {the stored records as text when cached, records by pk}
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    private TmcDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return BusinessDataServiceHelper.newDynamicObject(entity);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, null);
    }

    /** Whole records (the fields do not narrow them), sorted by orderBy ("a,b desc") when given. */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entity, fields, filters, orderBy);
    }

    /** By primary key, also given as text; null when none. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entity, fields, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> found = new LinkedHashMap<>();
        records(CACHE, entity).forEach((pk, record) -> {
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(record))) {
                found.put(pk, record.copy());
            }
        });
        return found;
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String fields) {
        DynamicObject o = records(CACHE, entity).get(Store.toLong(pk));
        return o == null ? null : o.copy();
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> found = loadFromCache(entity, null, filters);
        return found.isEmpty() ? null : found.values().iterator().next();
    }

    public static void save(DynamicObject[] objs) {
        SaveServiceHelper.save(objs);
    }

    /** An independent deep copy. */
    public static DynamicObject clone(DynamicObject obj) {
        return obj.copy();
    }

    public static void removeCache(DynamicObjectType type) {
        CACHE.remove(type.getName());
    }

    /**
     * The entity's records by pk from the cache; they are read again after the cache was cleared or when the stored
     * records changed since (saves also go through the platform, not only through these helpers).
     */
    @SuppressWarnings("unchecked")
    static Map<Object, DynamicObject> records(Map<String, Object[]> cache, String entity) {
        List<DynamicObject> list = Store.list(entity);
        String stored = list.toString();
        Object[] hit = cache.get(entity);
        if (hit == null || !stored.equals(hit[0])) {
            Map<Object, DynamicObject> m = new LinkedHashMap<>();
            list.forEach(o -> m.put(o.getPkValue(), o));
            hit = new Object[] {stored, m};
            cache.put(entity, hit);
        }
        return (Map<Object, DynamicObject>) hit[1];
    }
}
