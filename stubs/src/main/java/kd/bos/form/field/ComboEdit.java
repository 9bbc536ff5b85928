// Plain stand-in of the platform's combo field edit.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> items = new ArrayList<>();

    public List<ComboItem> getComboItems() {
        return items;
    }

    public void setComboItems(List<ComboItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }
}
