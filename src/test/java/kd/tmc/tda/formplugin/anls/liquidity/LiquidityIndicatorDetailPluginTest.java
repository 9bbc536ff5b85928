/*
 * Tests the liquidity indicator report forms against saved period-end indicator bills: the data
 * month shown for a query date, which rows are kept, the red marking of indicators that fell
 * against the month before, currency and unit conversion, and how the _bl and _new variants
 * differ. Each test opens a form through open, which sets org view, org, query date and currency
 * in that order, then reads the model, the grid and the period label.
 */
package kd.tmc.tda.formplugin.anls.liquidity;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class LiquidityIndicatorDetailPluginTest {

    private static final String ENTRY = "liquityentity";

    // 子公司 1 月、2 月的期末指标单（2 月速动比率、流动比率变差），总部 2 月的单据指标全为 0（空行）
    @Before
    public void setUp() {
        TestData.reset();
        TestData.group();
        bill(11, "2024-01-31", "quickratio", 2, "flowratio", 3);
        bill(11, "2024-02-29", "quickratio", "1.5", "flowratio", 2, "assetsdebtrate", "55.555", "duethreemonthamt", 20000);
        bill(10, "2024-02-29");
    }

    /**
     * Appends the eight fixed key/value items (completed status, org, currency 1, business date)
     * after the caller's indicator pairs; Arrays.copyOf pads the array with eight nulls, which
     * arraycopy then fills.
     */
    private static void bill(long org, String date, Object... values) {
        Object[] kv = Arrays.copyOf(values, values.length + 8);
        System.arraycopy(new Object[]{"billstatus", "C", "org", org, "currency", 1L, "bizdate", date}, 0,
                kv, values.length, 8);
        TestData.save("tda_liquidityind", kv);
    }

    private static BaseView open(String formId, long org) {
        BaseView v = Host.open(formId);
        Host.setValue(v, "orgview", 100L);
        Host.setValue(v, "org", org);
        // With this query date the shown period is 2024-02, the latest month before March that has
        // bills.
        Host.setValue(v, "querydate", "2024-03-15");
        Host.setValue(v, "currency", 1L);
        return v;
    }

    private static String period(BaseView v) {
        return ((Label) v.getControl("realdatetext")).getText();
    }

    @Test
    public void pageShowsTheIndicatorsOfTheDataMonth() {
        BaseView v = open("tda_liquidityindrpt", 11L);
        IDataModel m = v.getModel();
        assertEquals(1, m.getEntryRowCount(ENTRY));
        // 55.555 is shown rounded to two places with a percent sign, while the quick ratio and the
        // amount get two decimals.
        assertEquals("子公司 55.56% 1.50 20000.00", m.getValue("orgname", 0) + " " + m.getValue("assetsdebtrate", 0)
                + " " + m.getValue("quickratio", 0) + " " + m.getValue("duethreemonthamt", 0));
        assertEquals("会计期间：2024-02", period(v));
        Host.click(v, "inddetail");
        assertEquals("tda_liquidity_inddet", v.getShownForms().get(0).getFormShowParameter().getFormId());
    }

    @Test
    public void emptyRowsAreDroppedAndStylesFollowTheKeptRows() {
        BaseView v = open("tda_liquidityindrpt", 10L);
        // Querying org 10 still yields the subsidiary's row at index 0, because the headquarters'
        // all-zero February row is dropped.
        assertEquals("子公司", v.getModel().getValue("orgname", 0));
        EntryGrid g = v.getControl(ENTRY);
        StringBuilder red = new StringBuilder();
        for (CellStyle s : g.getCellStyles()) {
            red.append(s.getFieldKey()).append(' ').append(s.getRow()).append(' ').append(s.getForeColor()).append(';');
        }
        // Both ratios are red in row 0 because February's 1.5 and 2 are below January's 2 and 3.
        assertEquals("quickratio 0 rgba(255, 0, 0, 1);flowratio 0 rgba(255, 0, 0, 1);", red.toString());
        assertEquals(Collections.singletonMap(0, "rgba(210, 234, 241, .2)"), g.getRowBackcolors());
    }

    @Test
    public void amountIsConvertedAndVariantsFollowTheFormId() {
        BaseView v = open("tda_liquidityindrpt_bl", 11L);
        Host.setValue(v, "currency", 2L);
        Host.setValue(v, "amountunit", "10000");
        // With unit 10000, 20000 alone would give 2.00, so the expected 1.00 means the currency
        // switch halves the amount; the quick ratio stays 1.50 whatever the currency and unit.
        assertEquals("1.00 1.50", v.getModel().getValue("duethreemonthamt", 0) + " "
                + v.getModel().getValue("quickratio", 0));
        // The _bl variant uses a dark row background, where the plain form uses a light one.
        assertEquals("rgba(0, 59, 97, .9)", ((EntryGrid) v.getControl(ENTRY)).getRowBackcolors().get(0));
        // 本位币为 USD 的另一视图：不沿用上一视图的汇率
        TestData.org(12, "海外", 2);
        TestData.orgView(99, "海外", 12);
        bill(12, "2024-02-29", "duethreemonthamt", 20000);
        Host.setValue(v, "orgview", 99L);
        Host.setValue(v, "org", 12L);
        // The org 12 bill in the other view yields the same 1.00 as above.
        assertEquals("1.00", v.getModel().getValue("duethreemonthamt", 0).toString());
        BaseView n = open("tda_liquidityindrpt_new", 11L);
        // The _new variant shows no rows for the same org and date, yet it still sets the period
        // label.
        assertEquals(0, n.getModel().getEntryRowCount(ENTRY));
        assertEquals("会计期间：2024-02", period(n));
    }

    @Test
    public void periodIsTheLatestMonthWithBillsBeforeTheQueryMonth() {
        BaseView v = open("tda_liquidityindrpt", 11L);
        Host.setValue(v, "querydate", "2024-05-15");
        // A query two months after the last bills still lands on 2024-02.
        assertEquals("会计期间：2024-02 1", period(v) + " " + v.getModel().getEntryRowCount(ENTRY));
        // 1 月没有更早的单据：没有变差的指标
        List<CellStyle> styles = ((EntryGrid) v.getControl(ENTRY)).getCellStyles();
        int before = styles.size();
        Host.setValue(v, "querydate", "2024-02-15");
        assertEquals("会计期间：2024-01 2.00", period(v) + " " + v.getModel().getValue("quickratio", 0));
        assertEquals(before, styles.size());
        Host.setValue(v, "querydate", "2023-12-15");
        // With no bills before December 2023, the label shows the month before the query and the
        // grid is empty.
        assertEquals("会计期间：2023-11 0", period(v) + " " + v.getModel().getEntryRowCount(ENTRY));
    }
}
