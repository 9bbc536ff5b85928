/*
 * Drives the aging band form through the host. The editing test checks that each band's start day
 * follows the previous row's end and that only the last row may be open-ended. The save test
 * checks that saving refreshes the aging summaries for roughly two years back. The refusal test
 * checks that a repeated type and stored records with broken bands are refused on save. Each test
 * starts from an empty store.
 */
package kd.tmc.tda.formplugin.anls.arap;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ShowFormHelper;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.TestData;

public class AccrualAgingEditPluginTest {

    private static final String LAST = "打开天以上开关的行必须是最后一行。";

    @Before
    public void setUp() {
        TestData.reset();
    }

    /** a new form of the type with rows {section, end day, open-ended} entered one by one */
    private static BaseView bands(String type, Object... rows) {
        BaseView v = Host.open("tda_accrualaging");
        Host.setValue(v, "type", type);
        for (int i = 0; i < rows.length; i++) {
            // Every third value starts a new entry row, and the values then fill section, end day
            // and open-ended, in that order, on row i/3.
            if (i % 3 == 0) {
                Host.doOperation(v, "newentry");
            }
            Host.setValue(v, new String[]{"e_section", "e_endday", "e_isdaymore"}[i % 3], rows[i], i / 3);
        }
        return v;
    }

    @Test
    public void editingJoinsTheBands() {
        BaseView v = bands("ar", "a", 30, false, "b", 90, false);
        IDataModel m = v.getModel();
        // Row 1 starts one day after row 0 ends, so an end of 30 gives a start of 31.
        assertEquals(31, m.getValue("e_startday", 1));
        Host.doOperation(v, "newentry");
        assertEquals(91, m.getValue("e_startday", 2));
        Host.setValue(v, "e_endday", 100, 1);
        assertEquals(101, m.getValue("e_startday", 2));
        // A start day that does not join the previous end is put back to 31 and reported as the
        // first notification.
        Host.setValue(v, "e_startday", 40, 1);
        assertEquals(31, m.getValue("e_startday", 1));
        // Making a middle row open-ended is refused with the last-row message. Making the last row
        // open-ended is allowed and clears its end day to 0.
        Host.setValue(v, "e_isdaymore", true, 1);
        Host.setValue(v, "e_isdaymore", false, 1);
        Host.setValue(v, "e_isdaymore", true, 2);
        assertEquals(0, m.getValue("e_endday", 2));
        // No row may follow an open-ended last row, so the new entry fails with the second
        // last-row message and the count stays at 3.
        assertFalse(Host.doOperation(v, "newentry").isSuccess());
        assertEquals(3, m.getEntryRowCount("entry"));
        assertEquals(Arrays.asList("error: 第2行，本行设置的起始天数应与上一行截止天数衔接。", "error: " + LAST,
                "error: " + LAST), v.getNotifications());
    }

    private static List<DynamicObject> sums(Date date) {
        return Store.find("tda_arapagingsum", new QFilter("bizdate", "=", date).toArray(), "section");
    }

    private static boolean refreshing() {
        // A thread named tda_arapaging_threadpool that is not WAITING means a refresh is still
        // running.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                "tda_arapaging_threadpool".equals(t.getName()) && t.getState() != Thread.State.WAITING);
    }

    @Test
    public void saveRefreshesTwoYearsOfSummaries() throws Exception {
        // day is the month start used as the summary date, and old lies 23 months earlier, the
        // oldest month the save is expected to refresh.
        Date day = DateUtils.getFirstDateOfAnyMonth(new Date(), -1);
        Date old = DateUtils.getFirstDateOfAnyMonth(day, -23);
        TestData.currency(1, "CNY");
        TestData.org(100, "A", 1);
        for (int past : new int[]{10, 45, 200}) {
            // Each bill falls due past days before day and has an unsettled amount equal to past,
            // so each amount shows which band it should land in.
            Date due = new Date(day.getTime() - past * 86400000L);
            TestData.save("ar_finarbill", "org", 100L, "currency", 1L, "billstatus", "C", "duedate", due,
                    "bizdate", due, "unsettleamount", past);
        }
        // Summary rows at months -23, -24 and +1: the -23 row must be removed, and the other two
        // must remain.
        for (int mo : new int[]{-23, -24, 1}) {
            TestData.save("tda_arapagingsum", "bizdate", DateUtils.getFirstDateOfAnyMonth(day, mo), "section", "s" + mo);
        }
        BaseView v = bands("ar", "0-30", 30, false, "31-90", 90, false, "91+", 0, true);
        // two saves in a row: two refreshes at once still leave each band once
        assertTrue(Host.doOperation(v, "save").isSuccess());
        assertTrue(Host.doOperation(v, "save").isSuccess());
        // Waits up to about ten seconds, until the old month's row is gone and no refresh thread
        // is busy.
        for (int i = 0; i < 200 && (!sums(old).isEmpty() || refreshing()); i++) {
            Thread.sleep(50);
        }
        assertTrue(sums(old).isEmpty());
        // Only the rows for months -24 and +1 remain, which shows the refresh stays inside its
        // window.
        assertEquals(2, Store.find("tda_arapagingsum", new QFilter("section", "like", "s").toArray(), null).size());
        StringBuilder shown = new StringBuilder();
        sums(day).forEach(s -> shown.append(s.getString("org.id") + s.get("section") + "=" + s.get("amount") + ";"));
        // Each entry is the organization id, section and amount with no separators (100, then
        // 0-30=10, and so on), ordered by section.
        assertEquals("1000-30=10;10031-90=45;10091+=200;", shown.toString());
        BaseView list = Host.open(ShowFormHelper.createShowListForm("tda_accrualaging", false));
        assertTrue(list.getPlugins().get(0) instanceof AccrualAgingListPlugin);
        // Two saves of the same form left a single setting record.
        assertEquals(1, Host.listRows(list).size());
        assertTrue(Host.open("tda_arapagingsum").getPlugins().get(0) instanceof ArApAgingVisiblePlugin);
    }

    /** an edited stored record {start, end, open-ended} per row: the refusal its save shows */
    private static String refusal(String type, int... rows) {
        // The record is built and saved directly, so bands the form would reject can exist before
        // the form's save checks them.
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject("tda_accrualaging");
        o.set("type", type);
        for (int i = 0; i < rows.length; i += 3) {
            DynamicObject r = o.getDynamicObjectCollection("entry").addNew();
            r.set("e_startday", rows[i]);
            r.set("e_endday", rows[i + 1]);
            r.set("e_isdaymore", rows[i + 2] == 1);
            r.set("e_section", "s" + i);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
        BaseView v = Host.open("tda_accrualaging", o.getPkValue());
        assertFalse(Host.doOperation(v, "save").isSuccess());
        return v.getNotifications().get(0);
    }

    @Test
    public void saveRefusals() {
        TestData.save("tda_accrualaging", "type", "ap");
        BaseView dup = bands("ap", "a", 30, false);
        // A type that already has a record cannot be saved a second time.
        assertFalse(Host.doOperation(dup, "save").isSuccess());
        assertEquals("error: 已存在此账龄分组类型的数据，不能重复录入。", dup.getNotifications().get(0));
        // Row 2 has a start of 31 and an end of 31, so its end is not after its start.
        assertEquals("error: 第2行，截止天数应大于起始天数。", refusal("ar", 0, 30, 0, 31, 31, 0));
        // Row 2 starts at 40 after an end of 30, and the join check runs even with no type set.
        assertEquals("error: 第2行，本行设置的起始天数应与上一行截止天数衔接。", refusal(null, 0, 30, 0, 40, 90, 0));
        // Row 1 is open-ended, but another row follows it.
        assertEquals("error: " + LAST, refusal(null, 0, 0, 1, 1, 90, 0));
        // The refused duplicate left only the first ap record.
        assertEquals(1, Store.find("tda_accrualaging", new QFilter("type", "=", "ap").toArray(), null).size());
    }
}
