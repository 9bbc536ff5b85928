// Plain stand-in of the platform's serializer options.
package kd.bos.dataentity.serialization;

/** The stand-in always writes values only, references and entries included: what the callers ask for. */
public class DataEntitySerializerOption {

    public void setIncludeDataEntityState(boolean include) {
    }

    public void setIncludeComplexProperty(boolean include) {
    }

    public void setIncludeCollectionProperty(boolean include) {
    }

    public void setIncludeType(boolean include) {
    }
}
