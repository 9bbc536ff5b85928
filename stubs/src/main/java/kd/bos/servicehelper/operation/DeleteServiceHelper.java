// Plain stand-in of the platform's delete service: removes matching records from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject o : Store.find(entity, filters, null)) {
            Store.delete(entity, o.getPkValue());
            count++;
        }
        return count;
    }
}
