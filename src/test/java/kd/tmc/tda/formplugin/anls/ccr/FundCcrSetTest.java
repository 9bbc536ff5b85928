/*
 * Tests the tda_fundccrset form and provides the cond and edit helpers that other tests import. A
 * new setting starts with four entry rows. Each row's condition description opens an editor over
 * bd_accountbanks, whose JSON goes into that row's applycondition_tag, and the row's view link
 * lists the matching accounts. Org view choices are limited to permitted views, with view 8
 * offered only once isenabledefaultorgview is on.
 */
package kd.tmc.tda.formplugin.anls.ccr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class FundCcrSetTest {
    private static final String FORM = "tda_fundccrset";

    @Before
    public void setUp() {
        TestData.reset();
    }

    static BaseView last(BaseView v) {
        return v.getShownForms().get(v.getShownForms().size() - 1);
    }

    /**
     * Builds the condition editor's JSON from a description plus one filter row joined with and,
     * e.g. cond("A1", "number", "=", "A1").
     */
    public static String cond(String desc, String field, String op, String value) {
        return "{\"exprDesc\":\"" + desc + "\",\"filterRows\":[{\"fieldName\":\"" + field + "\",\"compareType\":\""
                + op + "\",\"value\":\"" + value + "\",\"logic\":\"and\"}]}";
    }

    // the condition editor opened by a click returns json
    public static FormShowParameter edit(BaseView v, String key, String json) {
        // Returns the JSON from the newest shown form and closes it. Its show parameters are
        // handed back so callers can check which editor opened.
        Host.click(v, key);
        BaseView c = last(v);
        c.returnDataToParent(json);
        Host.close(c);
        return c.getFormShowParameter();
    }

    static String ids(List<DynamicObject> rows) {
        // Primary keys become strings and are sorted as text, e.g. "[51]"; text order would put
        // "10" before "9".
        return rows.stream().map(o -> String.valueOf(o.getPkValue())).sorted().collect(Collectors.toList()).toString();
    }

    static String orgViews(BaseView v) {
        // Opens the orgview F7 and lists the ids it offers.
        Host.f7(v, "orgview");
        return ids(Host.listRows(last(v)));
    }

    @Test
    public void newSettingHasFourRows() {
        BaseView v = Host.open(FORM);
        IDataModel m = v.getModel();
        assertEquals(4, m.getEntryRowCount("entry"));
        for (int i = 0; i < 4; i++) {
            // Row i has statisticaltype i+1; only the second row has accountop addact, and the
            // rest have delact.
            assertEquals(i + 1, m.getValue("statisticaltype", i));
            assertEquals(i == 1 ? "addact" : "delact", m.getValue("accountop", i));
            assertEquals("查看", m.getValue("viewbtn", i));
        }
    }

    @Test
    public void conditionLandsInCurrentRowShortenedAndClears() {
        BaseView v = Host.open(FORM);
        IDataModel m = v.getModel();
        ((AbstractFormDataModel) m).setEntryCurrentRowIndex("entry", 2);
        // Fifty a's is the longest description kept whole. One more character gives 51, which is
        // stored as its first 40 characters plus six dots.
        String d50 = String.format("%50s", "").replace(' ', 'a');
        FormShowParameter p = edit(v, "applyconditiondesc", cond(d50, "number", "=", "A1"));
        assertEquals("fcs_ctrlcondition", p.getFormId());
        assertEquals("bd_accountbanks", p.getCustomParam("entitynumber"));
        assertTrue(((String) p.getCustomParam("treenodes")).contains("currency"));
        assertEquals(d50, m.getValue("applyconditiondesc", 2));
        String json = cond(d50 + "b", "number", "=", "A1");
        edit(v, "applyconditiondesc", json);
        assertEquals(json, m.getValue("applycondition_tag", 2));
        assertEquals(d50.substring(0, 40) + "......", m.getValue("applyconditiondesc", 2));
        // Only the current row, index 2, receives the condition.
        assertNull(m.getValue("applycondition_tag", 0));
        // A null return leaves the stored condition unchanged.
        edit(v, "applyconditiondesc", null);
        assertEquals(json, m.getValue("applycondition_tag", 2));

        Host.setValue(v, "applyconditiondesc", "", 2);
        // Clearing the description also nulls the tag and marks the tag field as updated in the
        // view.
        assertNull(m.getValue("applycondition_tag", 2));
        assertTrue(v.getUpdates().contains("applycondition_tag"));
    }

    @Test
    public void accountLinkListsAccountsOfRowCondition() {
        TestData.save("bd_accountbanks", "id", 51L, "number", "A1");
        TestData.save("bd_accountbanks", "id", 52L, "number", "A2");
        BaseView v = Host.open(FORM);
        v.getModel().setValue("applycondition_tag", cond("A1", "number", "=", "A1"), 1);
        // Row 1 is clicked first, so shown form 0 is row 1's list. Form 1 is row 0's list, which
        // has no condition and lists nothing.
        Host.clickLink(v, "entry", "viewbtn", 1);
        Host.clickLink(v, "entry", "viewbtn", 0);
        BaseView list = v.getShownForms().get(0);
        assertEquals("bos_list", list.getFormShowParameter().getFormId());
        assertEquals("[51]", ids(Host.listRows(list)));
        assertTrue(Host.listRows(v.getShownForms().get(1)).isEmpty());
    }

    @Test
    public void orgViewsOfUserOnlyAndView8WhenEnabled() {
        for (long id = 8; id <= 10; id++) {
            TestData.orgView(id, "v" + id, 0L);
            // Setting 100+n uses org view n; the user may use views 8 and 9 but not 10.
            TestData.save(FORM, "id", id + 100, "orgview", id);
        }
        TestData.permitView(8L);
        TestData.permitView(9L);
        BaseView v = Host.open(FORM);
        // Without the parameter, view 8 is left out even though it is permitted, in both the F7
        // and the list.
        assertEquals("[9]", orgViews(v));
        BaseView list = Host.open(ShowFormHelper.createShowListForm(FORM, false));
        assertEquals("[109]", ids(Host.listRows(list)));

        TestData.sysParam("isenabledefaultorgview", true);
        assertEquals("[8, 9]", orgViews(v));
        assertEquals("[108, 109]", ids(Host.listRows(list)));
    }
}
