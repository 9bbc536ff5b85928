/*
 * Tests the home-overview form plugin. With data reset, opening the form is refused with a licence
 * message. With a group, user settings and a query grant in place, the plugin fills the criteria
 * label and value and points the embedded frame at the board design.
 */
package kd.tmc.tda.formplugin.anls.home;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.*;

import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.IFrame;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class HomeOverviewPluginTest {
    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void licenceRefusesOpen() {
        try {
            Host.open("tda_newhome");
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("许可"));
        }
    }

    @Test
    public void behindCheckShowsDefaultCriteriaAndBoard() {
        TestData.group();
        TestData.userSet("orgview", 100L, "amountunit", "10000");
        TestData.grant("tda_decisanlsresvisual", TestData.QUERY, 10);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tda_newhome");
        BaseView v = new BaseView(p);
        HomeOverviewPlugin plugin = new HomeOverviewPlugin();
        v.addPlugin(plugin);
        // The view is built by hand and afterCreateNewData is called directly rather than through
        // Host.open, which the first test shows refuses this form under reset data.
        plugin.afterCreateNewData(new EventObject(v));
        assertEquals("资金概览", v.getModel().getValue("label"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The value joins the org-view name, today's date, the currency and the unit name for the
        // stored unit 10000.
        assertEquals("（总部 | " + today + " | CNY | 万元）", v.getModel().getValue("value"));
        String src = ((IFrame) v.getControl("iframeap")).getSrc();
        assertTrue(src.startsWith(".?formId=tda_rp_design_show&configtag=tda_anls_home&randomStr="));
    }
}
