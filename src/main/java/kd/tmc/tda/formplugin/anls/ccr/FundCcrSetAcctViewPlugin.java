/*
 * Opens a modal list of the bank accounts that match the applying condition stored on an entry
 * row, from a link in that row. registerListener hooks the entry grid's hyperlink clicks.
 * hyperLinkClick then turns the row's condition tag into a filter on bd_accountbanks through
 * CtrlConditionHelper and shows the list with that filter.
 */
package kd.tmc.tda.formplugin.anls.ccr;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.tda.common.helper.CtrlConditionHelper;

public class FundCcrSetAcctViewPlugin extends AbstractBillPlugIn implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = this.getView().getControl("entry");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        if("viewbtn".equals(event.getFieldName())) {
            int rowIndex = event.getRowIndex();
            // The row comes from the event's index, so the condition of the row whose link was
            // clicked is used.
            DynamicObject rowData = getModel().getEntryEntity("entry").get(rowIndex);

            String applyCondition = rowData.getString("applycondition_tag");

            QFilter qFilter = CtrlConditionHelper.getFilterFromTag("bd_accountbanks",applyCondition);
            // When the tag yields no filter, an id = null condition is used, so the list is still
            // opened with a condition on id instead of none.
            if (qFilter == null) {
                qFilter = new QFilter("id","=", null);
            }
            ListShowParameter listShow = ShowFormHelper.createShowListForm("bd_accountbanks", false);
            listShow.getOpenStyle().setShowType(ShowType.Modal);
            // The form id is set to bos_list after the helper has built the list parameter for
            // bd_accountbanks.
            listShow.setFormId("bos_list");
            listShow.setCaption(ResManager.loadKDString("适用条件银行账户列表","FundCcrSetAcctViewPlugin_0","tmc-tda-formplugin", new Object[0]));
            listShow.getListFilterParameter().setFilter(qFilter);
            getView().showForm(listShow);

        }
    }
}
