// Plain stand-in of the platform's parameter of a list to show.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private String billFormId;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    // the entity whose records the list shows
    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
