/*
 * Drives the decision analysis snapshot setting form. Choosing an organisation view fills org with
 * that view's root organisation. The org picker is then limited to organisations in that view, and
 * it is refused while no view is chosen. Before a click proceeds, the form checks that no other
 * setting already uses the same view with the same history flag.
 */
package kd.tmc.tda.formplugin.anls.snapset;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

public class DecisionAnlsSnapSetPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit org = this.getView().getControl("org");
        org.addBeforeF7SelectListener(this);
        BasedataEdit orgView = this.getView().getControl("orgview");
        orgView.addBeforeF7SelectListener(this);

        // Needed so that beforeClick fires for the btnok button.
        this.addClickListeners("btnok");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property = evt.getProperty().getName();
        DynamicObject orgView = (DynamicObject) this.getModel().getValue("orgview");
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        switch (property) {
            case "org":// 业务单元
                // Cancelling stops the picker from opening, and the break skips the filter step
                // below.
                if(orgView == null){
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择组织视图。", "DecisionAnlsSnapSetPlugin_1", "tmc-tda-formplugin", new Object[0]));
                    evt.setCancel(true);
                    break;
                }
                if (orgView != null) {
                    Long orgViewId = orgView.getLong("id");
                    List<Long> orgIds = TmcOrgDataHelper.getOrgIds(orgViewId);
                    // If the helper returns null or an empty list, no filter is added and the
                    // picker shows the unfiltered list.
                    if (orgIds != null && orgIds.size() > 0) { 
                        showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", orgIds));
                    }
                }
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        switch (property) {
            case "orgview":
                DynamicObject orgView = (DynamicObject) getModel().getValue("orgview");
                // Clearing the view leaves the current org value in place.
                if (orgView != null) {
                    Long orgViewId = orgView.getLong("id");
                    getModel().setValue("org", TmcOrgDataHelper.getOrgRootId(orgViewId));
                }
                break;
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);

        DynamicObject orgView = (DynamicObject) this.getModel().getValue("orgview");
        Boolean isHistory = (Boolean) this.getModel().getValue("ishistory");
        // The current record's id is excluded below so the record never matches itself.
        Long id = (Long) this.getModel().getValue("id");

        // Example: editing record 5 with view 100 and ishistory false is cancelled if record 7
        // also has view 100 and false. With no view chosen, the check is skipped and the click
        // goes ahead.
        if (orgView != null) {
            QFilter qFilter = new QFilter("orgview", "=", orgView.get("id"));
            qFilter.and("ishistory", "=", isHistory);
            qFilter.and("id", "!=", id);
            DynamicObject sameOrgViewSet = BusinessDataServiceHelper.loadSingle("tda_decisanlssnapset",
                    "name,id,number,orgview", new QFilter[]{qFilter});
            if (sameOrgViewSet != null) {
                this.getView().showTipNotification(ResManager.loadKDString("组织视图已存在，不能重复添加。", "DecisionAnlsSnapSetPlugin_2", "tmc-tda-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
        }
    }


}
