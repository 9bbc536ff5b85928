/*
 * Tests the interest-calculation tool form. setUp saves an LPR reference rate with two effective
 * rates, an interest scheme and a repayment scheme, opens the form and fills in a 1,000,000 loan
 * running through 2025. The tests run the rate, repay and int operations in that order and check
 * the rate list, repayment rows, basis rows and interest bills with their detail entries. Expected
 * amounts follow from principal × rate × days / basis days.
 */
package kd.tmc.tda.formplugin.anls.tool;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.base.BaseView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class IntCallToolPluginTest {

    private BaseView v;
    private IDataModel m;

    private static Date date(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(s);
    }

    /** LPR 3.10% from 2024-12-20, 3.00% from 2025-07-01; half-yearly repayment scheme, quarterly interest scheme on the 21st */
    @Before
    public void setUp() throws Exception {
        TestData.reset();
        TestData.currency(1, "CNY");
        DynamicObject refer = BusinessDataServiceHelper.newDynamicObject("bd_referrate");
        refer.set("number", "LPR");
        String[] rates = {"2024-12-20", "3.10", "2025-07-01", "3.00"};
        for (int i = 0; i < 4; i += 2) {
            DynamicObject r = refer.getDynamicObjectCollection("rates").addNew();
            r.set("effectdate", date(rates[i]));
            r.set("rate", new BigDecimal(rates[i + 1]));
        }
        SaveServiceHelper.save(new DynamicObject[]{refer});
        // The repayment scheme's frequency 6 matches the two repayments, summing to the loan, that
        // are asserted below.
        TestData.save("bd_intscheme", "id", 11L, "frequency", "3", "payday", 21);
        TestData.save("bd_repayscheme", "id", 12L, "frequency", "6");
        v = Host.open("tda_intcalltool");
        m = v.getModel();
        Object[] kv = {"refer", refer.getPkValue(), "intscheme", 11L, "repayscheme", 12L, "currency", 1L,
            "amount", 1000000, "loandate", date("2025-01-01"), "intdate", date("2025-01-01"),
            "expiredate", date("2025-12-31"), "repayway", "debj", "round", "round", "basis", "actual365",
            "principlerule", "balance", "htrule", "head", "intcalmethod", "daily"};
        for (int i = 0; i < kv.length; i += 2) {
            Host.setValue(v, (String) kv[i], kv[i + 1]);
        }
    }

    private void run(String... ops) {
        for (String op : ops) {
            // The operation name is the failure message, so a failing step is identified.
            assertTrue(op, Host.doOperation(v, op).isSuccess());
        }
    }

    private BigDecimal get(String key, int row) {
        return (BigDecimal) m.getValue(key, row);
    }

    private DynamicObjectCollection detail(int row) {
        return m.getEntryEntity("intbill").get(row).getDynamicObjectCollection("detail");
    }

    private static void eq(String expected, BigDecimal actual) {
        // compareTo ignores scale, so 15500 matches 15500.00; the actual value serves as the
        // failure message.
        assertEquals(actual + "", 0, new BigDecimal(expected).compareTo(actual));
    }

    @Test
    public void rateRepayAndInterest() throws Exception {
        run("rate", "repay", "int");
        assertEquals(2, m.getEntryRowCount("ratelist"));
        assertEquals(date("2024-12-20"), m.getValue("effectdate", 0));
        eq("3", get("referrate", 1));
        eq("1000000", get("repayamt", 0).add(get("repayamt", 1)));
        assertEquals("实际天数/365", m.getValue("basis_t", 1));
        assertEquals(364, m.getValue("basis_tv", 1));
        assertEquals(360, m.getValue("basis_tv", 2));
        // one bill per period, each once; the second is split at the rate change and bears interest on 500,000
        assertEquals(2, m.getEntryRowCount("intbill"));
        // The first period at the older rate gives 1,000,000 × 3.10% × 180 / 365 = 15287.67.
        eq("15287.67", get("totalamt", 0));
        // allamt adds the 500,000 first repayment to the interest: 515287.67.
        eq("515287.67", detail(0).get(0).getBigDecimal("allamt"));
        eq("7563.02", get("totalamt", 1));
        assertEquals(2, detail(1).size());
        // The first segment is 500,000 × 3.10% × 1 / 365 = 42.47 for the single day before the
        // 2025-07-01 change; the second is 500,000 × 3.00% × 183 / 365 = 7520.55, and together
        // they make 7563.02.
        eq("42.47", detail(1).get(0).getBigDecimal("intamount"));
        eq("500000", detail(1).get(1).getBigDecimal("principle"));
        assertEquals(183, detail(1).get(1).getInt("days"));
    }

    @Test
    public void equalInstalmentAndEqualInterestWays() {
        Host.setValue(v, "repayway", "debx");
        run("rate", "repay");
        // Before int runs, the debx principal is still zero.
        eq("0", get("repayamt", 0));
        run("int");
        // debx: principals come from the interest calculation, rising, and repay the loan
        BigDecimal p0 = get("repayamt", 0);
        assertTrue(p0.signum() > 0 && p0.compareTo(get("repayamt", 1)) < 0);
        eq("1000000", p0.add(get("repayamt", 1)));
        // dbdx: interest stays on the loan amount after the first repayment
        Host.setValue(v, "repayway", "dbdx");
        run("repay", "int");
        // Interest runs on the full 1,000,000: 1 day at 3.10% plus 183 days at 3.00% gives 84.93 +
        // 15041.10 = 15126.03.
        eq("15126.03", get("totalamt", 1));
    }

    @Test
    public void thirty360WithHeadAndTail() {
        Host.setValue(v, "basis", "thirty360");
        Host.setValue(v, "htrule", "headtail");
        run("rate", "repay", "int");
        assertEquals(180, detail(0).get(0).getInt("days"));
        assertEquals(179, detail(0).get(0).getInt("basis_v"));
        // The total is 1,000,000 × 3.10% × 180 / 360 = 15500.
        eq("15500", get("totalamt", 0));
    }

    @Test
    public void emptyRepayWayFails() {
        Host.setValue(v, "repayway", null);
        try {
            Host.doOperation(v, "repay");
            fail();
        } catch (NullPointerException e) {
            // The operation throws before any repayment row is added.
            assertEquals(0, m.getEntryRowCount("repaybill"));
        }
    }
}
