// Plain stand-in of the platform's save service: inserts or updates in the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject o : objs) {
            Store.save(o);
        }
        return objs;
    }
}
