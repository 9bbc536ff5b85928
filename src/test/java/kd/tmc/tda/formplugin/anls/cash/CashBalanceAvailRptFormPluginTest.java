/*
 * Checks the finance-org button on the tda_cashbalanceavailrpt report: with org 5 in its filter,
 * it opens tda_cashfinandsettlerpt as a new main tab. The org id and a next flag go as custom
 * params. The filter travels as a Base64-serialized FilterInfo whose org field carries the same
 * id.
 */
package kd.tmc.tda.formplugin.anls.cash;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class CashBalanceAvailRptFormPluginTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void finOrgOpensFinAndSettleReportForFilterOrg() {
        TestData.currency(1L, "CNY");
        TestData.org(5L, "A", 1L);
        BaseView v = Host.open("tda_cashbalanceavailrpt");
        Host.setValue(v, "org", 5L);
        Host.itemClick(v, "btn_finorg");
        FormShowParameter p = v.getShownForms().get(0).getFormShowParameter();
        assertEquals("tda_cashfinandsettlerpt MainNewTabPage 5 true", p.getFormId() + " "
                + p.getOpenStyle().getShowType() + " " + p.getCustomParam("orgid") + " " + p.getCustomParam("next"));
        FilterInfo f = (FilterInfo) SerializationUtils.deSerializeFromBase64((String) p.getCustomParam("filter"));
        assertEquals(5L, f.getDynamicObject("org").getLong("id"));
    }
}
