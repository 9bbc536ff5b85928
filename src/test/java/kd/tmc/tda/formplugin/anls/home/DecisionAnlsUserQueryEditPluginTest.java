/*
 * Tests the user query form opened from the home page. It copies the home's org view, org,
 * currency and amount unit, refills org when the view changes, and on next closes and returns its
 * choices. setUp adds the group data, org 12 and view 9 over orgs 11 and 12.
 */
package kd.tmc.tda.formplugin.anls.home;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class DecisionAnlsUserQueryEditPluginTest {
    @Before
    public void setUp() {
        TestData.reset();
        TestData.group();
        TestData.org(12, "HK", 2);
        TestData.orgView(9, "v9", 11, 12);
    }

    // opened from a home page (a plain view of the same fields) holding these criteria
    private BaseView open(Object orgView, Object org) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tda_userqueryset");
        BaseView home = new BaseView(p);
        home.getModel().setValue("orgview", orgView);
        home.getModel().setValue("org", org);
        home.getModel().setValue("currency", 1L);
        home.getModel().setValue("amountunit", "10000");
        p = new FormShowParameter();
        p.setFormId("tda_userqueryset");
        // The child is shown from the home view with parentFormId set; the values asserted below
        // are copied from the home's model.
        p.setCustomParam("parentFormId", "tda_decisanlsresvisual");
        home.showForm(p);
        return home.getShownForms().get(0);
    }

    private static Object id(Object o) {
        return ((DynamicObject) o).getPkValue();
    }

    @Test
    public void copiesCriteriaFollowsViewAndOrgThenReturns() {
        TestData.grant("tda_decisanlsresvisual", TestData.QUERY, 10);
        BaseView v = open(9L, 12L);
        assertEquals(12L, id(v.getModel().getValue("org")));
        assertEquals(1L, id(v.getModel().getValue("currency")));
        assertEquals("10000", v.getModel().getValue("amountunit"));
        // Changing to view 100 resets org to 10, the org given query rights at the start of this
        // test.
        Host.setValue(v, "orgview", 100L);
        assertEquals(10L, id(v.getModel().getValue("org")));
        Host.setValue(v, "org", 12L);
        Host.doOperation(v, "next");
        assertTrue(v.isClosed());
        Map<?, ?> r = (Map<?, ?>) v.getReturnData();
        assertEquals(100L, id(r.get("orgview")));
        // Currency comes back as 2, the value given with org 12 in setUp, not the 1 copied from
        // home.
        assertEquals(2L, id(r.get("currency")));
    }

    @Test
    public void orgF7NeedsViewAndOffersPermittedOrgs() {
        BaseView v = open(null, null);
        // Without an org view, the org F7 opens nothing and raises a notice.
        assertNull(Host.f7(v, "org"));
        assertTrue(v.getNotifications().get(0).startsWith("tip: 组织视图为空"));
        TestData.grant("tda_decisanlsresvisual", TestData.QUERY, 12);
        Host.setValue(v, "orgview", 9L);
        Host.f7(v, "org");
        List<DynamicObject> rows = Host.listRows(v.getShownForms().get(0));
        // View 9 holds orgs 11 and 12, but query rights cover 12 alone, so 12 is the one row
        // offered.
        assertEquals(1, rows.size());
        assertEquals(12L, rows.get(0).getPkValue());
    }
}
