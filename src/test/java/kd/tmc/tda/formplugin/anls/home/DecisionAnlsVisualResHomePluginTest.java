/*
 * Tests the resource visual home page, and holds shared fixtures that the config theme test
 * reuses. seed creates a user, two currencies, orgs 10 to 12 and views 8, 2 and 3. It grants query
 * rights on orgs 10 and 11 and adds two enabled board sources keyed by control and theme. The
 * tests cover defaults saved on first open, org refills on view changes, settings and query pages
 * returning values, the date and term combos, and the blue theme forms with their title labels.
 */
package kd.tmc.tda.formplugin.anls.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EventObject;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.base.BaseView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.tmc.tda.TestData;

public class DecisionAnlsVisualResHomePluginTest {

    private static final String FORM = "tda_decisanlsresvisual";

    // 视图 8 全部(根 10)、2(根 11)、3(根 12)，有权组织 10、11
    static void seed() {
        TestData.save("bos_user", "id", TestData.USER, "name", "u");
        TestData.currency(1, "CNY");
        TestData.currency(2, "USD");
        TestData.org(10, "集团", 2);
        TestData.org(11, "华东", 1);
        TestData.org(12, "华南", 1);
        TestData.orgView(8, "全部", 10, 11, 12);
        TestData.orgView(2, "东区", 11);
        TestData.orgView(3, "南区", 12);
        for (long view : new long[]{8, 2, 3}) {
            TestData.permitView(view);
        }
        TestData.grant(FORM, TestData.QUERY, 10);
        TestData.grant(FORM, TestData.QUERY, 11);
        // The white board feeds iframesynthesis and the blue board iframecashanls, so which iframe
        // gets a src follows the user's theme.
        TestData.save("tda_qingboard", "enable", true, "theme", "white", "language", "zh_CN", "control", "iframesynthesis", "src", "q?id=1");
        TestData.save("tda_qingboard", "enable", true, "theme", "blue", "language", "zh_CN", "control", "iframecashanls", "src", "q?id=2");
    }

    /**
     * Formats the current time shifted by amount units of a Calendar field; for example, MONTH
     * with -1 gives last month as yyyy-MM.
     */
    static String now(String pattern, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /**
     * Reference fields come back as their id so tests can compare plain longs; other values pass
     * through unchanged.
     */
    static Object val(BaseView v, String key) {
        Object o = v.getModel().getValue(key);
        return o instanceof DynamicObject ? ((DynamicObject) o).getLong("id") : o;
    }

    /**
     * Returns the value of the combo's first option, used to see how a combo was rebuilt.
     */
    static String first(BaseView v, String combo) {
        return ((ComboEdit) v.getControl(combo)).getComboItems().get(0).getValue();
    }

    private static String text(BaseView v, String label) {
        return ((Label) v.getControl(label)).getText();
    }

    private static String src(BaseView v, String iframe) {
        return ((IFrame) v.getControl(iframe)).getSrc();
    }

    @Before
    public void setUp() {
        TestData.reset();
        seed();
    }

    @Test
    public void firstOpenSavesDefaultsAndFillsThePage() {
        BaseView v = Host.open(FORM);
        // Opening with no stored set saves one, at view 2 with unit 100000000; view 8 is not taken
        // while isenabledefaultorgview is off, as allOrgViewIsTakenOnlyWhenEnabled shows.
        DynamicObject set = Store.list("tda_userdefaultset").get(0);
        assertEquals(2L, set.getLong("orgview.id"));
        assertEquals("100000000", set.getString("amountunit"));
        assertEquals(11L, val(v, "org"));
        assertEquals("100000000", val(v, "amountunit"));
        // paymentday and term default to this month, and date to last month.
        assertEquals(now("yyyy-MM", Calendar.MONTH, 0), val(v, "paymentday"));
        assertEquals(now("yyyy-MM", Calendar.MONTH, -1), val(v, "date"));
        assertEquals(now("yyyy-MM", Calendar.MONTH, 0), val(v, "term"));
        // A randomStr parameter is appended to the board src, and the blue board's iframe stays
        // empty for this user, who has no theme set.
        assertTrue(src(v, "iframesynthesis").startsWith("q?id=1&randomStr="));
        assertNull(src(v, "iframecashanls"));
    }

    @Test
    public void orgViewChangeTakesRootPermittedOrgOrIsRefused() {
        BaseView v = Host.open(FORM);
        // View 8's root org 10 is permitted, so it is taken. View 3 holds only org 12, which has
        // no rights, so that change is refused with an error and org stays 10.
        Host.setValue(v, "orgview", 8L);
        assertEquals(10L, val(v, "org"));
        Host.setValue(v, "orgview", 3L);
        assertEquals("error: 当前组织视图下无可用组织，请分配组织权限。", v.getNotifications().get(0));
        assertEquals(10L, val(v, "org"));
    }

    @Test
    public void allOrgViewIsTakenOnlyWhenEnabled() {
        // With the parameter on, the first open picks org 10. Once it is off, the next open picks
        // org 11 and the stored default ends at view 2.
        DynamicObject param = TestData.sysParam("isenabledefaultorgview", true);
        assertEquals(10L, val(Host.open(FORM), "org"));
        param.set("isenabledefaultorgview", false);
        SaveServiceHelper.save(new DynamicObject[]{param});
        assertEquals(11L, val(Host.open(FORM), "org"));
        assertEquals(2L, Store.list("tda_userdefaultset").get(0).getLong("orgview.id"));
    }

    @Test
    public void userWithoutOrgViewGetsTheSettingsPage() {
        // Signing in as another user leaves no default set, so the hooks are called directly.
        // createNewData shows a new settings page, and afterCreateNewData throws the no-org error,
        // saving nothing.
        Host.signIn(2L, 0L);
        FormShowParameter p = new FormShowParameter();
        p.setFormId(FORM);
        BaseView v = new BaseView(p);
        DecisionAnlsVisualResHomePlugin plugin = new DecisionAnlsVisualResHomePlugin();
        v.addPlugin(plugin);
        plugin.createNewData(new BizDataEventArgs(v));
        BaseView set = v.getShownForms().get(0);
        assertEquals("tda_userdefaultset", set.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.ADDNEW, set.getStatus());
        try {
            plugin.afterCreateNewData(new EventObject(v));
            fail();
        } catch (KDBizException e) {
            assertEquals("当前组织视图下无可用组织，请分配组织权限。", e.getMessage());
        }
        assertTrue(Store.list("tda_userdefaultset").isEmpty());
    }

    @Test
    public void setAndQueryPagesReturnTheirDataToThePage() {
        BaseView v = Host.open(FORM);
        // The settings page opens in edit mode on the existing set. Saving view 8 sends back the
        // view, root org 10, that org's currency 2 and the unit.
        Host.click(v, "btnset");
        BaseView set = v.getShownForms().get(0);
        assertEquals(OperationStatus.EDIT, set.getStatus());
        Host.setValue(set, "orgview", 8L);
        Host.setValue(set, "amountunit", "10000");
        Host.doOperation(set, "save");
        assertEquals(Arrays.asList(8L, 10L, 2L, "10000"),
                Arrays.asList(val(v, "orgview"), val(v, "org"), val(v, "currency"), val(v, "amountunit")));

        // Clicking the org label opens the query page with this form as parentFormId; its next
        // action returns unit 1, which the page shows as 元.
        Host.click(v, "labelorg");
        BaseView query = v.getShownForms().get(1);
        assertEquals(FORM, query.getFormShowParameter().getCustomParam("parentFormId"));
        Host.setValue(query, "amountunit", "1");
        Host.doOperation(query, "next");
        assertEquals("1", val(v, "amountunit"));
        assertEquals("元", text(v, "labelamountunit"));
    }

    @Test
    public void typeAndLinkedCombosRebuildTheirOptions() {
        BaseView v = Host.open(FORM);
        // type switches the tab, customtype year rebuilds date options from last year but keeps
        // last month's value, and termtype day sets term to today.
        Host.setValue(v, "type", "cashanls");
        assertEquals("cashanls", ((Tab) v.getControl("tabap")).getCurrentTab());
        Host.setValue(v, "customtype", "year");
        assertEquals(now("yyyy", Calendar.YEAR, -1), first(v, "date"));
        assertEquals(now("yyyy-MM", Calendar.MONTH, -1), val(v, "date"));
        Host.setValue(v, "termtype", "day");
        assertEquals(now("yyyy-MM-dd", Calendar.DATE, 0), val(v, "term"));
        // An empty customtype clears both the date value and its options.
        Host.setValue(v, "customtype", "");
        assertEquals("", val(v, "date"));
        assertTrue(((ComboEdit) v.getControl("date")).getComboItems().isEmpty());
    }

    @Test
    public void blueUserGetsTheBlueFormsWithTitleLabels() {
        // A blue set switches to the _bl form, and the title joins the org name with the current
        // tab's title.
        TestData.save("tda_userdefaultset", "user", TestData.USER, "orgview", 2L, "amountunit", "10000", "theme", "blue");
        BaseView v = Host.open(FORM);
        assertEquals(FORM + "_bl", v.getFormShowParameter().getFormId());
        assertEquals("华东 - 综合分析", text(v, "labeltopname"));

        // tda_resvisual_new opens as its blue variant, and the labels show the view, org, today,
        // currency and 万元 for unit 10000.
        v = Host.open("tda_resvisual_new");
        assertEquals("tda_declsviewblue_new_bl", v.getFormShowParameter().getFormId());
        assertEquals(Arrays.asList("东区", "华东", now("yyyy-MM-dd", Calendar.DATE, 0), "CNY", "万元"),
                Arrays.asList(text(v, "labelorgview"), text(v, "labelorg"), text(v, "labelquerydate"),
                        text(v, "labelcurrency"), text(v, "labelamountunit")));
        assertTrue(src(v, "iframecashanls").startsWith("q?id=2&"));
        assertNull(src(v, "iframesynthesis"));
        // Selecting liquidity_bl in the tab controller moves tabap to liquidity and retitles the
        // page.
        Host.selectTab(v, "tabcontroller", "liquidity_bl");
        assertEquals("liquidity", ((Tab) v.getControl("tabap")).getCurrentTab());
        assertEquals("华东 - 流动性分析", text(v, "labeltopname"));
    }
}
