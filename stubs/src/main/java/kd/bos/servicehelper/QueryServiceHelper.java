// Plain stand-in of the platform's query service: flat rows keyed by the selected names, one per entry row.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.ListDataSet;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.find(entity, filters, null).isEmpty();
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entity));
        for (Map<String, Object> m : rows(entity, selectFields, filters, orderBy)) {
            DynamicObject r = rows.addNew();
            m.forEach(r::set);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return new ListDataSet(rows(entity, selectFields, filters, orderBy));
    }

    private static List<Map<String, Object>> rows(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject o : Store.find(entity, filters, orderBy)) {
            List<String> keys = new ArrayList<>();
            String entry = null;
            // Each comma-separated name is kept as written, so an alias such as "number as code"
            // is not split out as the platform's query would split it.
            for (String k : selectFields.split(",")) {
                if (!k.trim().isEmpty()) {
                    keys.add(k.trim());
                }
            }
            for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
                boolean isEntry = "entry".equals(((DynamicProperty) p).getKind());
                if (selectFields.trim().isEmpty() && !isEntry) {
                    keys.add(p.getName());
                }
                for (String k : keys) {
                    if (isEntry && entry == null && k.startsWith(p.getName() + ".")) {
                        entry = p.getName();
                    }
                }
            }
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null) : o.getDynamicObjectCollection(entry);
            for (DynamicObject er : entryRows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : entryRows) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String k : keys) {
                    boolean inEntry = entry != null && k.startsWith(entry + ".");
                    Object v = !inEntry ? o.get(k) : er == null ? null : er.get(k.substring(entry.length() + 1));
                    m.put(k, Store.plain(v));
                }
                rows.add(m);
            }
        }
        return rows;
    }
}
