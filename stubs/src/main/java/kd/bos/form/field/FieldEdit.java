// Plain stand-in of the platform's field edit.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private LocaleString caption;
    private Boolean mustInput = Boolean.FALSE;

    public String getFieldKey() {
        return getKey();
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public Boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(Boolean mustInput) {
        this.mustInput = mustInput;
    }
}
