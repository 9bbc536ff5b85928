/*
 * Checks that the usage F7 on tda_positionaccset leaves out fund usages named by an enabled
 * am_restrictedfundusage record.
 */
package kd.tmc.tda.formplugin.anls.cash;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class PositionAccSetEditPluginTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void usageF7LeavesOutUsagesOfEnabledRestrictedRecords() {
        for (long id = 1; id <= 3; id++) {
            TestData.save("bd_fundusage", "id", id, "number", "U" + id);
        }
        // Usage 1 has two enabled records and is dropped once, usage 2 has only a disabled one and
        // stays, and usage 3 has none, giving U2U3.
        TestData.save("am_restrictedfundusage", "usage", 1L, "enable", "1");
        TestData.save("am_restrictedfundusage", "usage", 1L, "enable", "1");
        TestData.save("am_restrictedfundusage", "usage", 2L, "enable", "0");
        BaseView v = Host.open("tda_positionaccset");
        Host.f7(v, "usage");
        StringBuilder shown = new StringBuilder();
        Host.listRows(v.getShownForms().get(0)).forEach(o -> shown.append(o.getString("number")));
        assertEquals("U2U3", shown.toString());
    }
}
