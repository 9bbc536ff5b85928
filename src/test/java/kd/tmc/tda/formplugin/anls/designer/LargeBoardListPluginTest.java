/*
 * Tests the large-board list's toolbar buttons against one seeded board, LB01. openList saves the
 * board, opens its bill list and selects its row. The edit-form test calls it too, so both tests
 * depend on its seed values. Each test grants only the permissions it needs, because with nothing
 * granted the view, config and new buttons open nothing and raise no notice.
 */
package kd.tmc.tda.formplugin.anls.designer;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class LargeBoardListPluginTest {
    /**
     * CONFIG is the permission item that the config and design buttons require; its value is used
     * exactly as written.
     */
    static final String BOARD = "tda_largeboard", CONFIG = "4BAQ9C33V=R+";
    BaseView list;

    static BaseView openList() {
        long id = TestData.save(BOARD, "billno", "LB01", "name", "资金看板", "themename", "blue",
                "versionidentifier", "0").getLong("id");
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(BOARD);
        BaseView list = Host.open(p);
        ((BillList) list.getControl("billlistap")).setCurrentSelectedRowInfo(new ListSelectedRow(id, "LB01"));
        return list;
    }

    @Before
    public void setUp() {
        TestData.reset();
        list = openList();
    }

    @Test
    public void viewAndDesignOpenTheBoardInTabs() {
        TestData.grant(BOARD, TestData.QUERY, 0);
        TestData.grant(BOARD, CONFIG, 0);
        Host.click(list, "viewbtn");
        Host.click(list, "designbtn");
        String[] forms = {"tda_rp_design_show", "tda_report_design"};
        // Index 0 is the view button's request and index 1 the design button's, in click order;
        // both carry the board tag and the board name as caption.
        for (int i = 0; i < 2; i++) {
            FormShowParameter p = list.getAskedForms().get(i);
            assertEquals(forms[i], p.getFormId());
            assertEquals("LB01", p.getCustomParam("configtag"));
            assertEquals("资金看板", p.getCaption());
            assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
            // 设计器自身的许可检查拒绝打开
            assertTrue(list.getNotifications().get(i).contains("许可"));
        }
    }

    @Test
    public void nothingOpensWithoutPermissionOrSelection() {
        Host.click(list, "viewbtn");
        Host.click(list, "configbtn");
        Host.itemClick(list, "tblnew");
        TestData.grant(BOARD, TestData.QUERY, 0);
        ((BillList) list.getControl("billlistap")).setCurrentSelectedRowInfo(null);
        Host.click(list, "viewbtn");
        assertTrue(list.getAskedForms().isEmpty());
        assertTrue(list.getNotifications().isEmpty());
    }

    @Test
    public void newOpensAnEmptyBoardModal() {
        TestData.grant(BOARD, "47156aff000000ac", 0);
        Host.itemClick(list, "tblnew");
        BaseView edit = list.getShownForms().get(0);
        assertEquals(BOARD, edit.getEntityId());
        assertEquals(ShowType.Modal, edit.getFormShowParameter().getOpenStyle().getShowType());
        assertNull(edit.getModel().getValue("name"));
        assertTrue(edit.isEnabled("themename"));
    }
}
