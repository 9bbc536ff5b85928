/*
 * Checks the query-parameter and finance-parameter forms. An edit sets the page cache's dataChange
 * to "true", and a null dormantrange reads back as transdetail. A stored tda_param_basic row whose
 * name matches a form has its params_tag JSON loaded into that form's fields.
 */
package kd.tmc.tda.formplugin.anls.basicparam;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class BasicGenericParamSetFormPluginTest {
    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void editClearAndStoredValues() {
        BaseView form = Host.open("tda_acct_queryparamset");
        Host.setValue(form, "dormantrange", "balance");
        assertEquals("true", form.getPageCache().get("dataChange"));
        Host.setValue(form, "dormantrange", null);
        assertEquals("transdetail", form.getModel().getValue("dormantrange"));
        TestData.save("tda_param_basic", "name", "tda_finance_param", "params_tag", "{\"issettlefin\":true}");
        assertEquals(true, Host.open("tda_finance_param").getModel().getValue("issettlefin"));
    }
}
