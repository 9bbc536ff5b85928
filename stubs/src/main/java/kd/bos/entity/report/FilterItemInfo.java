// Plain stand-in of the platform's report filter item.
package kd.bos.entity.report;

import java.io.Serializable;

public class FilterItemInfo implements Serializable {
    private final Object value;

    public FilterItemInfo(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
