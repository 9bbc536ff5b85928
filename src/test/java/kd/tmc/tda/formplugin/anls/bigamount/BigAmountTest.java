/*
 * Tests the big-amount setting and how pay and bank-pay events fill the tda_bigamountsum summary.
 * The setting form shows the trade, rec or pay condition field by bigamountgetterway, and each is
 * edited through a condition editor on its own entity. Its list reopens the stored setting and
 * keeps enable only as a fast filter. Bill events change the summary only when the isopensettle
 * system parameter is on.
 */
package kd.tmc.tda.formplugin.anls.bigamount;

import static kd.tmc.tda.formplugin.anls.ccr.FundCcrSetTest.cond;
import static kd.tmc.tda.formplugin.anls.ccr.FundCcrSetTest.edit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.ListView;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.tmc.tda.TestData;

public class BigAmountTest {
    private static final String FORM = "tda_bigamountset";
    /**
     * Pay condition amount >= 1000000: P1 at 2000000 qualifies and P2 at 10 does not.
     */
    private static final String PAY = cond("付款金额 >= 1000000", "amount", ">=", "1000000");

    @Before
    public void setUp() {
        TestData.reset();
        TestData.save("cas_paybill", "id", 11L, "billno", "P1", "amount", 2000000);
        TestData.save("cas_paybill", "id", 12L, "billno", "P2", "amount", 10);
    }

    /**
     * Concatenates the billno of every summary row, giving an empty string when there are none.
     */
    private static String summary() {
        StringBuilder s = new StringBuilder();
        Store.list("tda_bigamountsum").forEach(o -> s.append(o.getString("billno")));
        return s.toString();
    }

    private static boolean has(List<FilterColumn> columns) {
        return columns.stream().anyMatch(c -> "enable".equals(c.getFieldName()));
    }

    private static void pay(String op) {
        Host.publish("cas_paybill", op, Arrays.asList("11", "12"));
    }

    @Test
    public void editLoadsStoredSettingAndSwitchesConditions() {
        DynamicObject set = TestData.save(FORM, "bigamountgetterway", "2");
        BaseView v = Host.open(FORM);
        // Opening the form loads the stored setting rather than a new record.
        assertEquals(set.getPkValue(), v.getModel().getDataEntity().getPkValue());
        assertFalse(v.isVisible("tradetextfielddes"));
        assertTrue(v.isVisible("paytextfielddes"));
        // Way 2 showed pay and hid trade; way 1 shows trade and hides both pay and rec.
        Host.setValue(v, "bigamountgetterway", "1");
        assertTrue(v.isVisible("tradetextfielddes"));
        assertFalse(v.isVisible("paytextfielddes") || v.isVisible("rectextfielddes"));
        String[][] cases = {{"trade", "bei_transdetail"}, {"rec", "cas_recbill"}, {"pay", "cas_paybill"}};
        for (String[] c : cases) {
            // The entity number padded with 50 spaces is longer than 40 characters. The shown
            // description is cut to 40 characters plus six dots, while the tag keeps the whole
            // JSON.
            String desc = c[1] + String.format("%50s", "");
            String json = cond(desc, "amount", ">", "1");
            assertEquals(c[1], edit(v, c[0] + "textfielddes", json).getCustomParam("entitynumber"));
            assertEquals(json, v.getModel().getValue(c[0] + "textfield_tag"));
            assertEquals(desc.substring(0, 40) + "......", v.getModel().getValue(c[0] + "textfielddes"));
        }
    }

    @Test
    public void listOpensModalAndDropsEnableFilter() {
        DynamicObject set = TestData.save(FORM, "bigamountgetterway", "2");
        ListView list = (ListView) Host.open(ShowFormHelper.createShowListForm(FORM, false));
        // New opens the stored setting in a modal window rather than a blank record.
        Host.doOperation(list, "new");
        BaseView v = list.getShownForms().get(0);
        assertEquals(ShowType.Modal, v.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(set.getPkValue(), v.getModel().getDataEntity().getPkValue());
        FilterContainerInitArgs f = list.getFilterContainer();
        assertFalse(has(f.getCommonFilterColumns()) || has(f.getSchemeFilterColumns()));
        assertTrue(has(f.getFastFilterColumns()));
    }

    @Test
    public void payEventsKeepSummaryOnlyWithSettleSwitch() {
        BaseView v = Host.open(FORM);
        Host.setValue(v, "bigamountgetterway", "2");
        edit(v, "paytextfielddes", PAY);
        Host.doOperation(v, "save");
        pay("pay");
        // With isopensettle off, paying leaves the summary empty even though P1 qualifies.
        assertEquals("", summary());

        TestData.sysParam("isopensettle", true);
        pay("pay");
        pay("syncbankbillstatus");
        // After pay and a status sync only P1 is in the summary; cancelpay then removes it.
        assertEquals("P1", summary());
        pay("cancelpay");
        assertEquals("", summary());
    }

    @Test
    public void bankPayStatusAuditTakesLatestSuccess() {
        TestData.sysParam("isopensettle", true);
        TestData.save(FORM, "bigamountgetterway", "2", "paytextfield_tag", PAY);
        // Bank pay bill 21 points back to pay bill 11, which is P1.
        TestData.save("bei_bankpaybill", "id", 21L, "sourcebillid", 11L, "srcbillno", "P1");
        // the latest successful audit counts
        String[][] bills = {{"31", "TS", "success"}, {"32", "TF", "success"}, {"33", "TS", "fail"}};
        for (String[] b : bills) {
            // The id's second digit becomes the audit day, so 33 is the latest audit and 31 the
            // earliest.
            DynamicObject u = TestData.save("bei_paybillupdatestatus", "id", Long.valueOf(b[0]),
                    "sourcetype", "bei_bankpaybill", "sourcebillid", 21L, "auditdate", "2024-01-0" + b[0].charAt(1));
            DynamicObject row = u.getDynamicObjectCollection("entrys").addNew();
            row.set("statusnew", b[1]);
            row.set("opstatus", b[2]);
            Store.save(u);
        }
        Host.publish("bei_bankpaybill", "syncstatus", Arrays.asList("21"));
        // A bank status sync puts the source bill P1 into the summary.
        assertEquals("P1", summary());
        Host.publish("bei_paybillupdatestatus", "audit", Arrays.asList("31", "32", "33"));
        // Of the three, 33 failed, so the latest success is 32 with status TF, and P1 leaves the
        // summary.
        assertEquals("", summary());
        Host.publish("bei_paybillupdatestatus", "audit", Arrays.asList("31", "33"));
        // Without 32, the latest success is 31 with status TS, and P1 returns.
        assertEquals("P1", summary());
    }
}
