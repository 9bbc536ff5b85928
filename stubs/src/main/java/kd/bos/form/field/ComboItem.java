// Plain stand-in of the platform's combo item.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private String value;

    /**
     * The caption is dropped here, unlike the platform's item, which keeps it.
     */
    public void setCaption(LocaleString caption) {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
