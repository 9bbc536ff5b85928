/*
 * Drives the board list's config button from start to finish. It seeds and opens the list through
 * LargeBoardListPluginTest.openList and grants the config permission. It then checks three things:
 * the modal edit form is filled from the selected board with its theme locked, closing the form
 * causes one list update, and no form opens once the selected board has been removed from the
 * store.
 */
package kd.tmc.tda.formplugin.anls.designer;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.ShowType;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.tmc.tda.TestData;

public class LargeBoardEditPluginTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void configFillsThePresetBoardAndRefreshesTheList() {
        BaseView list = LargeBoardListPluginTest.openList();
        // Without this grant the config button opens nothing, as
        // nothingOpensWithoutPermissionOrSelection in the list test shows.
        TestData.grant("tda_largeboard", LargeBoardListPluginTest.CONFIG, 0);
        Host.click(list, "configbtn");
        BaseView edit = list.getShownForms().get(0);
        assertEquals("LB01", edit.getFormShowParameter().getCustomParam("configtag"));
        assertEquals(ShowType.Modal, edit.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("资金看板", edit.getModel().getValue("name"));
        assertEquals("LB01", edit.getModel().getValue("parentbillno"));
        assertEquals("blue", edit.getModel().getValue("themename"));
        assertFalse(edit.isEnabled("themename"));
        Host.close(edit);
        // Closing the edit form is what produces the list refresh, counted here as one update.
        assertEquals(1, list.getUpdates().size());
        // the selected board was deleted after the list loaded: nothing opens
        Store.delete("tda_largeboard", Store.list("tda_largeboard").get(0).getPkValue());
        Host.click(list, "configbtn");
        assertEquals(1, list.getShownForms().size());
    }
}
