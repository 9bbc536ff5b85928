// Plain stand-in of the platform's host: it opens forms and passes a user's actions to the plugins.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OperationResult;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.report.ReportTaskResult;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.SearchEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;

public class Host {
    public static void signIn(long userId, long orgId) {
        RequestContext.get().setCurrUserId(userId);
        RequestContext.get().setOrgId(orgId);
    }

    public static BaseView open(FormShowParameter p) {
        return BaseView.open(p, null);
    }

    public static BaseView open(String formId) {
        return open(formId, null);
    }

    // a form with a report list opens as a report
    public static BaseView open(String formId, Object pk) {
        JSONObject meta = Metadata.form(formId);
        JSONObject controlDefs = meta == null ? null : meta.getJSONObject("controls");
        FormShowParameter p = controlDefs != null && controlDefs.containsValue("reportlist") ? new ReportShowParameter()
                : new FormShowParameter();
        if (pk != null) {
            BaseShowParameter b = new BaseShowParameter();
            b.setPkId(pk);
            b.setStatus(OperationStatus.EDIT);
            p = b;
        }
        p.setFormId(formId);
        return open(p);
    }

    public static void setValue(BaseView v, String key, Object value) {
        v.act(() -> v.getModel().setValue(key, value));
    }

    public static void setValue(BaseView v, String key, Object value, int row) {
        v.act(() -> {
            ((AbstractFormDataModel) v.getModel()).setEntryCurrentRowIndex(key, row);
            v.getModel().setValue(key, value, row);
        });
    }

    public static void click(BaseView v, String key) {
        v.act(() -> v.click(key));
    }

    public static void itemClick(BaseView v, String itemKey) {
        v.act(() -> v.itemClick(itemKey));
    }

    public static OperationResult doOperation(BaseView v, String opKey) {
        return v.doOperation(opKey);
    }

    // the F7 list of a basedata field; it opens unless a listener cancels
    public static ListShowParameter f7(BaseView v, String fieldKey) {
        DynamicProperty prop = ((AbstractFormDataModel) v.getModel()).getProperty(fieldKey);
        ListShowParameter p = ShowFormHelper.createShowListForm(prop.getRefEntity(), true);
        BasedataEdit edit = v.getControl(fieldKey);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, prop, p);
        if (!v.act(() -> edit.beforeF7Select(e)) || e.isCancel()) {
            return null;
        }
        v.showForm(p);
        return p;
    }

    public static void selectTab(BaseView v, String tabKey, String pageKey) {
        v.act(() -> ((Tab) v.getControl(tabKey)).select(pageKey));
    }

    public static void clickLink(BaseView v, String controlKey, String fieldName, int row) {
        v.act(() -> {
            Control c = v.getControl(controlKey);
            if (c instanceof EntryGrid) {
                ((AbstractFormDataModel) v.getModel()).setEntryCurrentRowIndex(controlKey, row);
                ((EntryGrid) c).click(fieldName, row);
            } else {
                ((ReportList) c).click(fieldName, row);
            }
        });
    }

    public static void customEvent(BaseView v, String controlKey, String eventName, String args) {
        CustomEventArgs e = new CustomEventArgs(v, controlKey, eventName, args);
        v.act(() -> v.getPlugins().forEach(p -> p.customEvent(e)));
    }

    public static void clickTreeNode(BaseView v, String treeKey, String nodeId) {
        v.act(() -> ((TreeView) v.getControl(treeKey)).click(nodeId));
    }

    public static void answer(BaseView v, MessageBoxResult result) {
        v.act(() -> v.answer(result));
    }

    public static void close(BaseView v) {
        v.act(v::close);
    }

    // a report query whose data side returned these rows
    public static void search(ReportView v, List<ReportColumn> columns, List<DynamicObject> rows) {
        v.act(() -> {
            SearchEvent se = new SearchEvent(v);
            for (Control c : v.getControls()) {
                if (c instanceof ReportFilter) {
                    ((ReportFilter) c).search(se);
                }
            }
            List<AbstractReportFormPlugin> reportPlugins = new ArrayList<>();
            for (AbstractFormPlugin p : v.getPlugins()) {
                if (p instanceof AbstractReportFormPlugin) {
                    reportPlugins.add((AbstractReportFormPlugin) p);
                }
            }
            ReportQueryParam q = v.getQueryParam();
            for (AbstractReportFormPlugin p : reportPlugins) {
                if (!p.verifyQuery(q)) {
                    return;
                }
            }
            reportPlugins.forEach(p -> p.beforeQuery(q));
            CreateColumnEvent ce = new CreateColumnEvent(v, new ArrayList<>(columns));
            reportPlugins.forEach(p -> p.afterCreateColumn(ce));
            List<ReportColumn> leaves = new ArrayList<>();
            addLeaves(ce.getColumns(), leaves);
            ReportList list = v.getReportList();
            list.setResult(new ReportTaskResult(leaves, rows));
            for (int i = 0; i < rows.size(); i++) {
                for (ReportColumn c : leaves) {
                    PackageDataEvent pe = new PackageDataEvent(c, rows.get(i), rows.get(i).get(c.getFieldKey()));
                    reportPlugins.forEach(p -> p.packageData(pe));
                    list.addNoLink(i, pe.getNoLinkKey());
                }
            }
            List<CellStyleRule> rules = new ArrayList<>();
            reportPlugins.forEach(p -> p.setCellStyleRules(rules));
            list.setCellStyleRules(rules);
            reportPlugins.forEach(p -> p.afterQuery(q));
        });
    }

    private static void addLeaves(List<AbstractReportColumn> columns, List<ReportColumn> leaves) {
        for (AbstractReportColumn c : columns) {
            if (c instanceof ReportColumnGroup) {
                addLeaves(((ReportColumnGroup) c).getChildren(), leaves);
            } else {
                leaves.add((ReportColumn) c);
            }
        }
    }

    // the list's records under its filters and those its plugins add
    public static List<DynamicObject> listRows(BaseView listView) {
        ListShowParameter p = (ListShowParameter) listView.getFormShowParameter();
        SetFilterEvent e = new SetFilterEvent(listView);
        for (AbstractFormPlugin pl : listView.getPlugins()) {
            if (pl instanceof AbstractListPlugin) {
                ((AbstractListPlugin) pl).setFilter(e);
            }
        }
        List<QFilter> filters = new ArrayList<>(p.getListFilterParameter().getQFilters());
        if (p.getListFilterParameter().getFilter() != null) {
            filters.add(p.getListFilterParameter().getFilter());
        }
        filters.addAll(e.getQFilters());
        Set<String> ids = new HashSet<>();
        for (DynamicObject r : QueryServiceHelper.query(p.getBillFormId(), "id", filters.toArray(new QFilter[0]))) {
            ids.add(r.getString("id"));
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject o : Store.list(p.getBillFormId())) {
            if (ids.contains(String.valueOf(o.getPkValue()))) {
                rows.add(o);
            }
        }
        return rows;
    }

    // the event centre: plugins subscribed to entity.operation in META-INF/kd-event-subscriptions.properties
    public static Object publish(String entity, String operation, List<String> keys) {
        Object result = null;
        try {
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader()
                    .getResources("META-INF/kd-event-subscriptions.properties");
            while (urls.hasMoreElements()) {
                Properties subs = new Properties();
                try (InputStream in = urls.nextElement().openStream()) {
                    subs.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
                String classes = subs.getProperty(entity + "." + operation);
                for (String c : classes == null ? new String[0] : classes.split(",")) {
                    EntityEvent ev = new EntityEvent(entity, operation, keys);
                    result = ((IEventServicePlugin) Class.forName(c.trim()).getDeclaredConstructor().newInstance()).handleEvent(ev);
                }
            }
        } catch (IOException | ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        return result;
    }
}
