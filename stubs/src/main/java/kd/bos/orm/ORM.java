// Plain stand-in of the platform's ORM: turns a data set into plain rows.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.ListDataSet;

import java.util.Map;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType("row"));
        // Only a ListDataSet is accepted in this stub, and any other DataSet fails the cast,
        // unlike the platform's ORM.
        for (Map<String, Object> m : ((ListDataSet) ds).rows()) {
            DynamicObject r = rows.addNew();
            m.forEach(r::set);
        }
        return rows;
    }
}
