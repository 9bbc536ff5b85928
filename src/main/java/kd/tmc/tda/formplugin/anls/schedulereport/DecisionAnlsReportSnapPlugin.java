/*
 * Limits the snapshot schedule picker on the report snapshot form to schedules whose reporttype
 * equals the form's current report type.
 */
package kd.tmc.tda.formplugin.anls.schedulereport;

import java.util.EventObject;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class DecisionAnlsReportSnapPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Attaching the listener here makes beforeF7Select run each time the snapschedule picker
        // opens.
        BasedataEdit snapSchedule = this.getView().getControl("snapschedule");
        snapSchedule.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        switch (property) {
            case "snapschedule":
                // Read when the picker opens, so a later change to reporttype affects the next
                // list shown; the new QFilter is added to any filters already on the list.
                String reportType = (String) this.getModel().getValue("reporttype");
                showParameter.getListFilterParameter().getQFilters().add(new QFilter("reporttype", "=", reportType));
                break;
        }
    }
}
