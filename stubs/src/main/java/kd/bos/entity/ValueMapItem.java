// Plain stand-in of the platform's combo item: stored value and display name.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

import java.io.Serializable;

public class ValueMapItem implements Serializable {

    private final String value;
    private final LocaleString name;

    public ValueMapItem(String value, LocaleString name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public LocaleString getName() {
        return name;
    }
}
