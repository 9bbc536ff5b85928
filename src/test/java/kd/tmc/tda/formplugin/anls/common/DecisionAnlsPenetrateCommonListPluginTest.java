/*
 * Tests drill-through on report rows and the detail button. Helpers open a report with custom
 * params, feed it columns and rows through Host.search, and describe the last form it opened. A
 * group row's amount link opens the same report in a new tab for that row's org, carrying the
 * report's params and filter. Non-group rows and group rows without an org open nothing. The
 * detail button opens tda_treedetailcommonrpt.
 */
package kd.tmc.tda.formplugin.anls.common;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.*;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.CellStyleRule;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class DecisionAnlsPenetrateCommonListPluginTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    /**
     * Params alternate key and value, e.g. open("tda_bortermrpt", "isDebit", true) sets custom
     * param isDebit to true.
     */
    private static ReportView open(String formId, Object... params) {
        ReportShowParameter p = new ReportShowParameter();
        p.setFormId(formId);
        p.setCaption("汇总");
        for (int i = 0; i < params.length; i += 2) {
            p.getCustomParams().put((String) params[i], params[i + 1]);
        }
        return (ReportView) Host.open(p);
    }

    /**
     * Keys become report columns. Each row array holds field and value pairs set on a
     * DynamicObject of an ad-hoc type, so rows need not carry every column.
     */
    private static void search(ReportView v, String keys, Object[]... rows) {
        List<ReportColumn> cols = new ArrayList<>();
        for (String k : keys.split(",")) {
            cols.add(new ReportColumn());
            cols.get(cols.size() - 1).setFieldKey(k);
        }
        List<DynamicObject> list = new ArrayList<>();
        for (Object[] kv : rows) {
            list.add(new DynamicObject(new DynamicObjectType("row")));
            for (int i = 0; i < kv.length; i += 2) {
                list.get(list.size() - 1).set((String) kv[i], kv[i + 1]);
            }
        }
        Host.search(v, cols, list);
    }

    private static String shown(ReportView v, String... keys) {
        // Describes the newest shown form as its form id, caption and show type, followed by each
        // requested custom param. Absent params print as null.
        FormShowParameter p = v.getShownForms().get(v.getShownForms().size() - 1).getFormShowParameter();
        StringBuilder s = new StringBuilder(p.getFormId() + " " + p.getCaption() + " " + p.getOpenStyle().getShowType());
        for (String k : keys) {
            s.append(' ').append(p.getCustomParam(k));
        }
        return s.toString();
    }

    @Test
    public void groupRowDrillsIntoSameReportForItsOrg() {
        ReportView v = open("tda_ar_sumrpt");
        Host.setValue(v, "custsupptype", "cust");
        search(v, "orgname,amount", new Object[]{"isgroupnode", "1", "orgid", 5L, "amount", "1.00"});
        Host.clickLink(v, "reportlistap", "bankcate1", 0);
        // Clicking bankcate1 on the group row opens nothing, while amount reopens the report for
        // org 5.
        assertTrue(v.getShownForms().isEmpty());
        Host.clickLink(v, "reportlistap", "amount", 0);
        assertEquals("tda_ar_sumrpt 汇总 MainNewTabPage 5 true cust", shown(v, "orgid", "next", "custsupptype"));
        FilterInfo filter = (FilterInfo) SerializationUtils.deSerializeFromBase64(
                (String) v.getShownForms().get(0).getFormShowParameter().getCustomParam("filter"));
        // custsupptype travels both as a custom param and inside the Base64-serialized filter.
        assertEquals("cust", filter.getFilterItems("custsupptype").get(0).getValue());
        v = open("tda_bortermrpt", "isDebit", true, "comloanrange", "r1");
        search(v, "amount", new Object[]{"isgroupnode", "1", "orgid", 5L, "amount", "1.00"});
        Host.clickLink(v, "reportlistap", "amount", 0);
        // Params given on opening, here isDebit and comloanrange, pass unchanged to the drilled
        // report.
        assertEquals("tda_bortermrpt 汇总 MainNewTabPage 5 true r1", shown(v, "orgid", "isDebit", "comloanrange"));
    }

    @Test
    public void leafAndZeroOrgRowsOpenNothing() {
        ReportView v = open("tda_ar_sumrpt");
        search(v, "orgname,amount,bankcate1",
                new Object[]{"isgroupnode", "0", "orgid", 6L, "orgname", "A", "amount", "1.00", "bankcate1", "x"},
                new Object[]{"isgroupnode", "0", "orgid", 7L},
                new Object[]{"isgroupnode", "1", "orgname", "B"});
        // Row 0 is not a group, so its orgname and amount are marked non-link, while bankcate1 is
        // not.
        assertEquals("[orgname, amount]", v.getReportList().getNoLinkKeys(0).toString());
        Host.clickLink(v, "reportlistap", "amount", 1);
        // Row 1 is a non-group row without values and row 2 is a group without orgid; neither
        // click opens a form.
        Host.clickLink(v, "reportlistap", "orgname", 2);
        assertTrue(v.getShownForms().isEmpty());
    }

    private static String detail(String formId, Object... params) {
        // Clicks the detail button and strips the expected form id, so a different form would fail
        // the comparison. The fields after the show type are entity, next, home, orgid and isDebt.
        ReportView v = open(formId, params);
        Host.itemClick(v, "btn_showdetail");
        return shown(v, "entity", "next", "home", "orgid", "isDebt").replace("tda_treedetailcommonrpt ", "");
    }

    @Test
    public void showDetailOpensTreeDetailByPageKindAndEntity() {
        String ar = "null MainNewTabPage tda_ar_sumrpt ";
        // next is true unless home is set, in which case home is passed instead. orgid is passed
        // only when the report was given one.
        assertEquals(ar + "true null null null", detail("tda_ar_sumrpt"));
        assertEquals(ar + "true null 5 null", detail("tda_ar_sumrpt", "next", true, "orgid", "5"));
        assertEquals(ar + "null true null null", detail("tda_ar_sumrpt", "home", true));
        // For tda_interloanbycurrpt, lendType picks the entity and caption. org gives
        // tda_borrowbalancerpt with isDebt true, and bank gives tda_loanbalancerpt with isDebt
        // false.
        assertEquals("借款余额明细 MainNewTabPage tda_borrowbalancerpt true null null true",
                detail("tda_interloanbycurrpt", "lendType", "org"));
        assertEquals("贷款余额明细 MainNewTabPage tda_loanbalancerpt true null null false",
                detail("tda_interloanbycurrpt", "lendType", "bank"));
    }

    @Test
    public void emptyTipAndMergeOffsetStyles() {
        ReportView v = open("tda_ar_sumrpt", "isEmpty", true);
        search(v, "orgname,mixorgname,amount");
        // With isEmpty set, an empty search raises a tip notification.
        assertEquals("[tip: 无下级组织数据。]", v.getNotifications().toString());
        List<CellStyleRule> rules = v.getReportList().getCellStyleRules();
        assertEquals(6, rules.size());
        String red = "mixorgname = '合并抵消'";
        for (CellStyleRule r : rules) {
            if ("amount".equals(r.getFieldKey())) {
                // For amount, the red rule matches on mixorgname alone, while the other amount
                // rules also require one of the three zero spellings.
                assertEquals("red".equals(r.getForeColor()) ? red : red
                        + " and (amount ='0.00' or amount ='0.00 %' or amount ='0.00%')", r.getCondition());
            }
        }
        search(v, "amount");
        // Without a mixorgname column, no style rules are added.
        assertTrue(v.getReportList().getCellStyleRules().isEmpty());
    }
}
