// Plain stand-in of the platform's list view.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.base.BaseView;

public class ListView extends BaseView {
    private FilterContainerInitArgs filterContainer;

    public ListView(ListShowParameter p) {
        super(p);
        controls.putIfAbsent("billlistap", control("billlist", "billlistap"));
    }

    // the filter panel offers the entity's header fields, a basedata field by its number and name
    @Override
    protected void afterNewData() {
        List<String> names = new ArrayList<>();
        if (getModel() != null) {
            for (IDataEntityProperty p : getModel().getDataEntityType().getProperties()) {
                String kind = ((DynamicProperty) p).getKind();
                if ("basedata".equals(kind)) {
                    names.add(p.getName() + ".number");
                    names.add(p.getName() + ".name");
                } else if (!"entry".equals(kind)) {
                    names.add(p.getName());
                }
            }
        }
        filterContainer = new FilterContainerInitArgs(names);
        for (AbstractFormPlugin pl : getPlugins()) {
            if (pl instanceof AbstractListPlugin) {
                ((AbstractListPlugin) pl).filterContainerInit(filterContainer);
            }
        }
    }

    public FilterContainerInitArgs getFilterContainer() {
        return filterContainer;
    }

    // "new" and "modify" open the entity's form the way the list's own open style says
    @Override
    protected void execute(String key) {
        BillList list = getControl("billlistap");
        if ("new".equals(key) || "modify".equals(key) && list.getCurrentSelectedRowInfo() != null) {
            FormShowParameter own = getFormShowParameter();
            BaseShowParameter p = new BaseShowParameter();
            p.setFormId(((ListShowParameter) own).getBillFormId());
            p.getOpenStyle().setShowType(own.getOpenStyle().getShowType());
            if ("modify".equals(key)) {
                p.setPkId(list.getCurrentSelectedRowInfo().getPrimaryKeyValue());
                p.setStatus(OperationStatus.EDIT);
            }
            showForm(p);
        } else {
            super.execute(key);
        }
    }
}
