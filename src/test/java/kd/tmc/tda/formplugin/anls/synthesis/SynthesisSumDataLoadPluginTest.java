/*
 * Tests the synthesis summary report. Bills saved per org, month and project feed nine project
 * rows with current-month, last-month, domestic, foreign, change-rate and budget columns, whose
 * captions name the months. The tests cover reuse of a stored month against recomputing from
 * bills, falling back to the latest month with data, and currency and unit conversion that leaves
 * ratios unchanged. Org view 100 and org 10 are used throughout, and org 11's bills count in org
 * 10's totals.
 */
package kd.tmc.tda.formplugin.anls.synthesis;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.TextEdit;
import kd.bos.mvc.base.BaseView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

// 行号即项目顺序：0 资金存量，3 有息负债，6 资产负债率
public class SynthesisSumDataLoadPluginTest {

    private static final String ENTRY = "synthesisentry";

    @Before
    public void setUp() {
        TestData.reset();
        TestData.group();
        bill("tda_synthesisanls", 10, "2024-02-10", "FD", "amount", 30000, "domesticamt", 20000, "foreignamt", 10000);
        bill("tda_synthesisanls", 11, "2024-02-20", "FD", "amount", 10000, "domesticamt", 10000);
        bill("tda_synthesisanls", 10, "2024-01-10", "FD", "amount", 20000);
        bill("tda_synthesisanls", 10, "2024-02-10", "ADR", "amount", "0.6");
        bill("tda_synthesisanls", 11, "2024-02-10", "ADR", "amount", "0.4");
        bill("tda_budgetbill", 10, "2024-02-10", "IDA", "budget", 20000, "relbudget", 10000);
    }

    /**
     * Saves one completed bill in currency 1 with a single entry row for the project; entry holds
     * field/value pairs that are set on that row in order.
     */
    private static void bill(String entity, long org, String date, String project, Object... entry) {
        DynamicObject b = BusinessDataServiceHelper.newDynamicObject(entity);
        b.set("billstatus", "C");
        b.set("org", org);
        b.set("currency", 1L);
        b.set("bizdate", date);
        DynamicObject row = b.getDynamicObjectCollection("entry").addNew();
        row.set("project", project);
        for (int i = 0; i < entry.length; i += 2) {
            row.set((String) entry[i], entry[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{b});
    }

    private static BaseView open(String date) {
        BaseView v = Host.open("tda_synthesisanlsrpt");
        Host.setValue(v, "orgview", 100L);
        Host.setValue(v, "org", 10L);
        Host.setValue(v, "querydate", date);
        Host.setValue(v, "currency", 1L);
        return v;
    }

    private static String caption(BaseView v, String key) {
        return ((TextEdit) v.getControl(key)).getCaption().toString();
    }

    @Test
    public void pageShowsTheProjectsOfTheMonth() {
        BaseView v = open("2024-03-15");
        IDataModel m = v.getModel();
        assertEquals(9, m.getEntryRowCount(ENTRY));
        assertEquals("资金存量", m.getValue("project", 0));
        // February fund stock is 30000 (org 10) + 10000 (org 11) = 40000, domestic is 20000 +
        // 10000 = 30000, and January is 20000, so the change is (40000 - 20000) / 20000 = 100%;
        // the fund row has no budget and shows --.
        assertEquals("40000.00 30000.00 20000.00 100.00% --", m.getValue("currmonthtotal", 0) + " "
                + m.getValue("currmonthdomestic", 0) + " " + m.getValue("lastmonthtotal", 0) + " "
                + m.getValue("changerate", 0) + " " + m.getValue("budget", 0));
        // The asset-liability row shows 50.00% for the two February ratios 0.6 and 0.4, which
        // matches their average rather than their sum.
        assertEquals("50.00%", m.getValue("currmonthtotal", 6));
        assertEquals("2024-02 2024-01", caption(v, "currmonthforeign") + " " + caption(v, "lastmonthtotal"));
        assertEquals("rgba(210, 234, 241, .2)", ((EntryGrid) v.getControl(ENTRY)).getRowBackcolors().get(1));
    }

    @Test
    public void storedMonthIsReusedOtherMonthsAreComputed() {
        BaseView v = open("2024-03-15");
        IDataModel m = v.getModel();
        bill("tda_synthesisanls", 10, "2024-02-25", "FD", "amount", 5000);
        bill("tda_synthesisanls", 10, "2024-03-05", "ADR", "amount", "0.3");
        Host.click(v, "btnrefresh");
        // The February 25 bill is not counted after refresh, so the stored February summary is
        // reused.
        assertEquals("40000.00", m.getValue("currmonthtotal", 0));
        // 4 月没有汇总（窗口内只有 3 月的）：按 3 月与 2 月的单据计算
        Host.setValue(v, "querydate", "2024-04-15");
        // February is now computed from bills, 40000 + 5000 = 45000, while March has no fund bills
        // (0.00) and its ratio 0.3 shows as 30.00%.
        assertEquals("0.00 45000.00 30.00%", m.getValue("currmonthtotal", 0) + " "
                + m.getValue("lastmonthtotal", 0) + " " + m.getValue("currmonthtotal", 6));
        assertEquals("2024-03", caption(v, "currmonthtotal"));
        // 5 月的资产负债率为 0：显示最近有数据的 4 月
        Host.setValue(v, "querydate", "2024-05-15");
        // The data month for May has no bills, so the caption and the ratio stay on March.
        assertEquals("2024-03 30.00%", caption(v, "currmonthtotal") + " " + m.getValue("currmonthtotal", 6));
        // 没有单据的月份：表格清空
        Host.setValue(v, "querydate", "2023-06-15");
        assertEquals(0, m.getEntryRowCount(ENTRY));
    }

    @Test
    public void amountsAreConvertedAndDividedByTheUnitRatiosAreNot() {
        BaseView v = open("2024-03-15");
        Host.setValue(v, "currency", 2L);
        Host.setValue(v, "amountunit", "10000");
        IDataModel m = v.getModel();
        // Amounts are converted and then divided by 10000: 40000 becomes 2.00, the 10000 foreign
        // part 0.50 and the 20000 budget 1.00, which means the currency switch halves them; the
        // 50.00% ratio and the 100.00% change rate are unchanged.
        assertEquals("2.00 0.50 1.00 50.00% 100.00%", m.getValue("currmonthtotal", 0) + " "
                + m.getValue("currmonthforeign", 0) + " " + m.getValue("budget", 3) + " "
                + m.getValue("currmonthtotal", 6) + " " + m.getValue("changerate", 0));
        // 清空金额单位：表格不变
        Host.setValue(v, "amountunit", null);
        assertEquals("2.00", m.getValue("currmonthtotal", 0));
    }
}
