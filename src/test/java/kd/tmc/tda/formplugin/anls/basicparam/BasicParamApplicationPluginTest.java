/*
 * Tests the application-scenarios form. Its abroad condition field opens a condition editor over
 * bd_accountbanks, and its abroad button lists the accounts that match the stored filter. Setup
 * saves accounts A1 to A3, so with no condition nothing is listed, and an A1-or-A2 filter lists
 * two.
 */
package kd.tmc.tda.formplugin.anls.basicparam;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class BasicParamApplicationPluginTest {
    private BaseView form;

    @Before
    public void setUp() {
        TestData.reset();
        for (String n : new String[]{"A1", "A2", "A3"}) {
            TestData.save("bd_accountbanks", "number", n);
        }
        form = Host.open("tda_application_scenarios");
    }

    /**
     * Every click appends its form to the shown list, so the newest form is the last entry.
     */
    private BaseView last() {
        return form.getShownForms().get(form.getShownForms().size() - 1);
    }

    private int listed() {
        Host.click(form, "abroadbtn");
        return Host.listRows(last()).size();
    }

    @Test
    public void editsConditionAndListsItsAccounts() {
        assertEquals(0, listed());
        Host.click(form, "abroadapplycondition");
        BaseView editor = last();
        assertEquals("bd_accountbanks", editor.getFormShowParameter().getCustomParam("entitynumber"));
        // The description is padded to 51 characters, so it is stored as its first 40 characters
        // plus six dots.
        String desc = String.format("%51s", "A1 or A2");
        editor.returnDataToParent("{\"exprDesc\":\"" + desc + "\",\"filterRows\":[{\"fieldName\":\"number\","
                + "\"compareType\":\"=\",\"value\":\"A1\"},{\"fieldName\":\"number\",\"compareType\":\"=\","
                + "\"value\":\"A2\",\"logic\":\"or\"}]}");
        editor.close();
        assertEquals(desc.substring(0, 40) + "......", form.getModel().getValue("abroadapplycondition"));
        assertEquals(2, listed());
        // Clearing the description also nulls the hidden filter tag.
        Host.setValue(form, "abroadapplycondition", "");
        assertNull(form.getModel().getValue("abroadapplyconditiontag"));
        // 清空后仍可重新设置条件
        int shown = form.getShownForms().size();
        // The list size taken before the click is the index at which the newly opened editor
        // lands.
        Host.click(form, "abroadapplycondition");
        assertEquals("fcs_ctrlcondition", form.getShownForms().get(shown).getFormShowParameter().getFormId());
    }
}
