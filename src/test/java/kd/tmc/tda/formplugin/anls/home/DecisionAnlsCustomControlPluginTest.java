/*
 * Checks that a chart click on the decision analysis chart form opens, in a new window, the report
 * named by the jumpformid entry of the click's key/value list. An empty payload opens nothing.
 */
package kd.tmc.tda.formplugin.anls.home;

import static org.junit.Assert.*;

import org.junit.*;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.base.BaseView;
import kd.bos.report.ReportShowParameter;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class DecisionAnlsCustomControlPluginTest {
    @Test
    public void chartClickOpensJumpReport() {
        TestData.reset();
        BaseView v = Host.open("tda_decisanlschart");
        Host.customEvent(v, "customchart", "chartclick", "");
        assertTrue(v.getShownForms().isEmpty());
        // The payload is a JSON list of key/value pairs; the target report comes from the
        // jumpformid pair.
        Host.customEvent(v, "customchart", "chartclick",
                "[{\"key\":\"title\",\"value\":\"x\"},{\"key\":\"jumpformid\",\"value\":\"tda_anlsjumprpt\"}]");
        FormShowParameter p = v.getShownForms().get(0).getFormShowParameter();
        assertTrue(p instanceof ReportShowParameter);
        assertEquals("tda_anlsjumprpt", p.getFormId());
        assertEquals(ShowType.NewWindow, p.getOpenStyle().getShowType());
    }
}
