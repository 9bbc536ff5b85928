/*
 * Drives the basic-parameter shell. A tree built from tda_basic_param_tree rows opens the forms
 * named by a node's formid in tabs. btn_save stores the open form's values as a tda_param_basic
 * row. Leaving a dirty form by a node click, a tab switch or closing asks first: Cancel stays put,
 * No drops the edits and Yes saves before moving on.
 */
package kd.tmc.tda.formplugin.anls.basicparam;

import static kd.bos.form.MessageBoxResult.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.tmc.tda.TestData;
import kd.tmc.tda.common.helper.TdaParameterHelper;

public class BasicParamSettingPluginTest {
    private BaseView shell;
    private TreeView tree;

    @Before
    public void setUp() {
        TestData.reset();
        // Node ids run 1 to 5. Node 1 has parent 0 and no form, nodes 2 and 3 open one form each,
        // node 4 is disabled, and node 5 names two forms separated by a comma.
        String[] forms = {null, "tda_finance_param", "tda_acct_queryparamset", null,
                "tda_finance_param,tda_acct_queryparamset"};
        for (int i = 0; i < 5; i++) {
            TestData.save("tda_basic_param_tree", "id", i + 1, "number", "" + (5 - i),
                    "formid", forms[i], "parent", i == 0 ? "0" : "1", "enable", i == 3 ? "0" : "1");
        }
        shell = Host.open("tda_basic_param_set");
        tree = shell.getControl("treeviewap");
    }

    private BaseView open(String node) {
        Host.clickTreeNode(shell, "treeviewap", node);
        return last();
    }

    private BaseView last() {
        return shell.getShownForms().get(shell.getShownForms().size() - 1);
    }

    /**
     * Reads as the row count plus the first row's name. After two saves, "1 tda_finance_param"
     * shows that the second save updated the same row.
     */
    private String saved() {
        List<DynamicObject> rows = Store.list("tda_param_basic");
        return rows.size() + " " + rows.get(0).getString("name");
    }

    @Test
    public void buildsTreeOpensLeafAndSaves() {
        // Numbers fall as ids rise. The test expects id 5 first among three children, with
        // disabled node 4 missing, which fits children ordered by number.
        assertEquals("5", tree.getRoot().getChildren().get(0).getId());
        assertEquals(3, tree.getRoot().getChildren().size());
        // Saving stays off until a node with a form is opened.
        assertFalse(shell.isEnabled("btn_save"));
        BaseView form = open("2");
        assertTrue(shell.isEnabled("btn_save"));
        Host.setValue(form, "isfincompany", true);
        Host.itemClick(shell, "btn_save");
        assertTrue(TdaParameterHelper.getFinCompanyFlag());
        Host.setValue(form, "isfincompany", false);
        Host.itemClick(shell, "btn_save");
        assertEquals("1 tda_finance_param", saved());
        assertFalse(TdaParameterHelper.getFinCompanyFlag());
    }

    @Test
    public void nodeClickAsksFirstWhenDirty() {
        BaseView form = open("2");
        Host.setValue(form, "isfincompany", true);
        open("3");
        // Cancel keeps the dirty form and leaves the focus on node 2.
        Host.answer(shell, Cancel);
        assertEquals("2", tree.getFocusNode().getId());
        open("3");
        Host.answer(shell, No);
        // No closes the old form without storing anything and opens node 3's form.
        assertTrue(form.isClosed() && Store.list("tda_param_basic").isEmpty());
        Host.setValue(last(), "dormantrange", "balance");
        open("2");
        // Yes saves the node-3 form's edit before node 2 opens.
        Host.answer(shell, Yes);
        assertEquals("1 tda_acct_queryparamset", saved());
    }

    @Test
    public void tabSwitchAndCloseAskFirst() {
        BaseView acct = open("5");
        // Node 5 opens its two forms in listed order, so the first shown is the finance form and
        // the last is the query form.
        BaseView fin = shell.getShownForms().get(0);
        Host.setValue(acct, "dormantrange", "balance");
        Host.selectTab(shell, "tabap", fin.getPageId());
        Host.answer(shell, No);
        // Answering No to the tab switch discards the change flag.
        assertEquals("false", acct.getPageCache().get("dataChange"));
        // back on the first tab: its save, then its next edit is asked for on close
        Host.selectTab(shell, "tabap", acct.getPageId());
        Host.itemClick(shell, "btn_save");
        assertEquals("1 tda_acct_queryparamset", saved());
        Host.setValue(acct, "dormantrange", "transdetail");
        Host.close(shell);
        assertFalse(shell.isClosed());
        // No closes the shell without saving, so the stored params_tag still holds balance rather
        // than the later transdetail edit.
        Host.answer(shell, No);
        assertTrue(shell.isClosed());
        assertTrue(Store.list("tda_param_basic").get(0).getString("params_tag").contains("balance"));
    }

    @Test
    public void closeAsksForTheOpenFormAndYesSaves() {
        Host.setValue(open("2"), "isfincompany", true);
        Host.close(shell);
        assertFalse(shell.isClosed());
        Host.answer(shell, Yes);
        assertTrue(shell.isClosed() && TdaParameterHelper.getFinCompanyFlag());
    }
}
