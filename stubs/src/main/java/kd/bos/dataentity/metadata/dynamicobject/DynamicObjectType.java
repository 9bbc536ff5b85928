// Plain stand-in of the platform's dynamic entity type (an entity or an entry row).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

import java.io.Serializable;

public class DynamicObjectType implements Serializable {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        for (IDataEntityProperty p : properties) {
            if (p.getName().equals(name)) {
                return (DynamicProperty) p;
            }
        }
        return null;
    }
}
