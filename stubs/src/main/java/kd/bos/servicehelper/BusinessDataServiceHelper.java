// Plain stand-in of the platform's business data service: whole records from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Metadata;
import kd.bos.standin.Store;

import java.util.List;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Metadata.entityType(entity));
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.load(entity, pk);
    }

    /** The first matching record, or null; the select fields do not narrow the record. */
    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> r = Store.find(entity, filters, null);
        return r.isEmpty() ? null : r.get(0);
    }

    /**
     * This stub has no cache and reads the store each time, unlike the platform, which serves
     * repeat reads from its cache.
     */
    public static DynamicObject loadSingleFromCache(String entity, String selectFields, QFilter[] filters) {
        return loadSingle(entity, selectFields, filters);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return Store.find(entity, filters, orderBy).toArray(new DynamicObject[0]);
    }
}
