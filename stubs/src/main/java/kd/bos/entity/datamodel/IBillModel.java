// Plain stand-in of the platform's bill data model.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
    void load(Object pkValue);
}
