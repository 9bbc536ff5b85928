// Plain stand-in of the platform's stored multilingual value (one language here).
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class OrmLocaleValue implements Serializable {

    private final String value;

    public OrmLocaleValue(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
