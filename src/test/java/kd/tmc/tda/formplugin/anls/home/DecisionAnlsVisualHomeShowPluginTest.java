/*
 * Tests the home show entry form. Without query permission on the resource visual home, it raises
 * a notice, opens nothing and stays open. With permission, a permitted view and a blue-theme user
 * set, it opens the home in a new browser page and closes itself.
 */
package kd.tmc.tda.formplugin.anls.home;

import static org.junit.Assert.*;

import org.junit.*;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class DecisionAnlsVisualHomeShowPluginTest {
    private static final String HOME = "tda_decisanlsresvisual";

    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void opensHomeOnlyWithQueryPermission() {
        BaseView v = Host.open("tda_decisanlshomeshow");
        assertTrue(v.getNotifications().get(0).startsWith("tip: 无“资源可视主题”"));
        assertTrue(v.getShownForms().isEmpty());
        assertFalse(v.isClosed());

        TestData.group();
        TestData.permitView(100);
        TestData.grant(HOME, TestData.QUERY, 10);
        TestData.userSet("orgview", 100L, "theme", "blue");
        v = Host.open("tda_decisanlshomeshow");
        FormShowParameter p = v.getShownForms().get(0).getFormShowParameter();
        // The form id is checked by prefix, since a blue user gets the _bl form, as in the res
        // home test.
        assertTrue(p.getFormId().startsWith(HOME));
        assertEquals(ShowType.NewBrowserPage, p.getOpenStyle().getShowType());
        assertTrue(v.isClosed());
    }
}
