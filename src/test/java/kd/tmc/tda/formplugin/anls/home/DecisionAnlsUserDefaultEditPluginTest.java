/*
 * Tests the user default settings form. Saving closes it and returns the chosen org view, the
 * amount unit and, when the theme changed, a changeTheme flag. setUp creates views 9 and 8, both
 * permitted, plus the signed-in user. The org view F7 lists view 8 only when
 * isenabledefaultorgview is on, and a user keeps one record that later saves update.
 */
package kd.tmc.tda.formplugin.anls.home;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.*;
import kd.tmc.tda.TestData;
import kd.tmc.tda.common.helper.TdaCommonHelper;

public class DecisionAnlsUserDefaultEditPluginTest {
    private static final String FORM = "tda_userdefaultset";

    @Before
    public void setUp() {
        TestData.reset();
        TestData.orgView(9, "v9", 0);
        TestData.orgView(8, "all", 0);
        TestData.permitView(9);
        TestData.permitView(8);
        TestData.save("bos_user", "id", TestData.USER);
    }

    /**
     * Every save must close the form; callers then read the returned map.
     */
    private static Map<?, ?> save(BaseView v) {
        Host.doOperation(v, "save");
        assertTrue(v.isClosed());
        return (Map<?, ?>) v.getReturnData();
    }

    private static BaseView open(String unit) {
        BaseView v = Host.open(FORM);
        Host.setValue(v, "amountunit", unit);
        return v;
    }

    @Test
    public void newSetTakesFirstViewAndReturnsChoice() {
        BaseView v = open("10000");
        Host.setValue(v, "theme", "blue");
        Map<?, ?> r = save(v);
        // No org view was picked, so the first view offered, 9, is taken.
        assertEquals(9L, ((DynamicObject) r.get("orgview")).getPkValue());
        assertEquals("10000", r.get("amountunit"));
        assertEquals("change", r.get("changeTheme"));
        // saved for the signed-in user, who did not pick himself
        assertEquals("10000", TdaCommonHelper.getCurrentUserDefaultSet().getString("amountunit"));
    }

    @Test
    public void orgViewF7HidesViewEightUnlessEnabled() {
        BaseView v = Host.open(FORM);
        assertEquals(Arrays.asList(9L), ids(v));
        TestData.sysParam("isenabledefaultorgview", true);
        assertEquals(Arrays.asList(9L, 8L), ids(v));
    }

    private static List<Object> ids(BaseView v) {
        Host.f7(v, "orgview");
        List<Object> ids = new ArrayList<>();
        // Reads the most recently shown F7, since ids is called twice on the same form.
        Host.listRows(v.getShownForms().get(v.getShownForms().size() - 1)).forEach(o -> ids.add(o.getPkValue()));
        return ids;
    }

    @Test
    public void secondSaveOfUserUpdatesItsRecordAndKeptThemeIsNoChange() {
        Object pk = TestData.userSet("orgview", 8L, "amountunit", "1", "theme", "blue").getPkValue();
        // Reopening the record with theme blue unchanged returns no changeTheme key. A later new
        // form still updates that same record, to unit 1000 and view 9.
        assertFalse(save(Host.open(FORM, pk)).containsKey("changeTheme"));
        save(open("1000"));
        List<DynamicObject> sets = Store.list(FORM);
        assertEquals(1, sets.size());
        assertEquals("1000/9", sets.get(0).getString("amountunit") + "/" + sets.get(0).getLong("orgview.id"));
    }
}
