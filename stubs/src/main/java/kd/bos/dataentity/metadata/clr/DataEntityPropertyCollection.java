// Plain stand-in of the platform's property list of an entity type.
package kd.bos.dataentity.metadata.clr;

import kd.bos.dataentity.metadata.IDataEntityProperty;

import java.util.ArrayList;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
}
