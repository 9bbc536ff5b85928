// Plain stand-in of the platform's show-form helper.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /**
     * isLookUp is ignored here, while the platform's helper opens a lookup list when it is true.
     */
    public static ListShowParameter createShowListForm(String formId, boolean isLookUp) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(formId);
        p.setFormId("bos_list");
        return p;
    }
}
