/*
 * Checks that the schedule F7 on the report-snapshot form lists only schedules whose report type
 * matches the form's, here S2 of type b out of the two saved.
 */
package kd.tmc.tda.formplugin.anls.schedulereport;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class DecisionAnlsReportSnapPluginTest {
    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void scheduleF7KeepsFormReportType() {
        TestData.save("tda_snapschedule", "number", "S1", "reporttype", "a");
        TestData.save("tda_snapschedule", "number", "S2", "reporttype", "b");
        BaseView form = Host.open("tda_reportsnap");
        Host.setValue(form, "reporttype", "b");
        // Host.f7 opens the picker as the form's first shown form, whose rows listRows then reads.
        Host.f7(form, "snapschedule");
        List<DynamicObject> rows = Host.listRows(form.getShownForms().get(0));
        assertEquals("1 S2", rows.size() + " " + rows.get(0).getString("number"));
    }
}
