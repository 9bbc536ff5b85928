// Plain stand-in of the platform's list grid control.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private ListSelectedRow current;

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return current;
    }

    // a user's row selection
    public void setCurrentSelectedRowInfo(ListSelectedRow row) {
        current = row;
    }
}
