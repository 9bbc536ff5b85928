/*
 * Tests the system-parameter form. It loads the stored updatetime value, its clear-cache button
 * empties the data-set cache, and each cache button reports success.
 */
package kd.tmc.tda.formplugin.anls.param;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;
import kd.tmc.tda.common.cache.CacheManager;

public class TdaSysParamEditTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void loadsStoredRecordAndClearsCaches() {
        TestData.sysParam("updatetime", 30);
        CacheManager.getDataSetCache("k", () -> "old");
        BaseView form = Host.open("tda_sysparam");
        assertEquals(30, form.getModel().getValue("updatetime"));
        Host.click(form, "clearcachebtn");
        // The loader runs and returns new only because the earlier old entry under key k was
        // cleared.
        assertEquals("new", CacheManager.getDataSetCache("k", () -> "new"));
        Host.click(form, "clearorgcachebtn");
        // There is one success notification per button clicked.
        assertEquals("[success: success, success: success]", form.getNotifications().toString());
    }
}
