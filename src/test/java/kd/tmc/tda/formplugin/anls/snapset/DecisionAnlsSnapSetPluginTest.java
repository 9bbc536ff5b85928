/*
 * Tests the snapshot-setting form. The org F7 needs an org view first and then lists only that
 * view's orgs, and choosing a view fills in its first member org. OK is refused when a non-history
 * setting for the view already exists.
 */
package kd.tmc.tda.formplugin.anls.snapset;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class DecisionAnlsSnapSetPluginTest {
    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void orgF7FollowsViewAndOkRefusesSecondSetting() {
        for (long id = 1; id <= 3; id++) {
            TestData.org(id, "o" + id, 0);
        }
        TestData.orgView(10, "v10", 1, 2);
        TestData.save("tda_decisanlssnapset", "orgview", 10L, "ishistory", false);
        BaseView form = Host.open("tda_decisanlssnapset");
        assertNull(Host.f7(form, "org"));
        assertEquals("[tip: 请先选择组织视图。]", form.getNotifications().toString());
        Host.setValue(form, "orgview", 10L);
        // Org 1 is the first member of view 10.
        assertEquals(1L, ((DynamicObject) form.getModel().getValue("org")).getPkValue());
        Host.f7(form, "org");
        assertEquals(2, Host.listRows(form.getShownForms().get(0)).size());
        Host.click(form, "btnok");
        // substring(5) drops the kind prefix, which is five characters like the tip: prefix shown
        // above.
        assertEquals("组织视图已存在，不能重复添加。", form.getNotifications().get(1).substring(5));
        Host.setValue(form, "ishistory", true);
        Host.click(form, "btnok");
        // Once marked as history, the setting passes OK without adding a notification.
        assertEquals(2, form.getNotifications().size());
    }
}
