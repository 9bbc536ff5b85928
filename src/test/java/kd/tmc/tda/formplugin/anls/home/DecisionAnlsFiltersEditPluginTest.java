/*
 * Tests saving the decision analysis version form, which returns a map with the version number and
 * state to its caller. version seeds a finished version for org view 9, created a given number of
 * minutes ago. A new record gets a number beginning view9-, used as its name as well, and starts
 * loading. An unchanged date returns the record's own version and closes the form, and a changed
 * date either reuses a version with that date or clones a new one.
 */
package kd.tmc.tda.formplugin.anls.home;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.*;
import kd.tmc.tda.TestData;

public class DecisionAnlsFiltersEditPluginTest {
    private static final String FORM = "tda_decisanlsversion";
    /**
     * D2 is exactly 86400000 ms, one day, after D1.
     */
    private static final Date D1 = new Date(1700000000000L), D2 = new Date(1700086400000L);

    @Before
    public void setUp() {
        TestData.reset();
        TestData.orgView(9, "v9", 0);
    }

    private static Map<?, ?> save(BaseView v, Date day) {
        Host.setValue(v, "querydate", day);
        Host.doOperation(v, "save");
        return (Map<?, ?>) v.getReturnData();
    }

    private static Object version(Date day, String number, long minutesAgo) {
        return TestData.save(FORM, "orgview", 9L, "querydate", day, "number", number, "versionstate", "done",
                "createtime", new Date(System.currentTimeMillis() - minutesAgo * 60000)).getPkValue();
    }

    @Test
    public void newRecordIsNumberedAndLoading() {
        BaseView v = Host.open(FORM);
        Host.setValue(v, "orgview", 9L);
        Map<?, ?> r = save(v, D1);
        assertEquals("loading", r.get("state"));
        DynamicObject s = Store.list(FORM).get(0);
        assertTrue(s.getString("number").startsWith("view9-"));
        assertEquals(s.getString("number"), r.get("version"));
        assertEquals(s.getString("number"), s.getString("name"));
    }

    @Test
    public void unchangedReturnsOwnVersionAndCloses() {
        BaseView v = Host.open(FORM, version(D1, "v1", 0));
        Map<?, ?> r = save(v, D1);
        assertEquals("v1/done", r.get("version") + "/" + r.get("state"));
        assertTrue(v.isClosed());
        assertEquals(1, Store.list(FORM).size());
    }

    @Test
    public void changeReusesMatchingVersionElseClones() {
        // With updatetime 30, the D2 version created 45 minutes ago is reused and set back to
        // loading rather than returned as done.
        TestData.sysParam("updatetime", 30);
        Object a = version(D1, "v1", 0);
        Object b = version(D2, "v2", 45);
        Map<?, ?> r = save(Host.open(FORM, a), D2);
        assertEquals("v2/loading", r.get("version") + "/" + r.get("state"));
        assertEquals("loading", Store.load(FORM, b).getString("versionstate"));

        // No version has date 0, so a third record is cloned and returned while the original keeps
        // D1.
        r = save(Host.open(FORM, a), new Date(0));
        assertEquals("loading", r.get("state"));
        assertEquals(r.get("version"), Store.list(FORM).get(2).getString("number"));
        assertEquals(D1, Store.load(FORM, a).getDate("querydate"));
    }
}
