// Plain stand-in of the platform's form view: the page, its model, controls and plugins, and what they asked of the client.
package kd.bos.mvc.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OperationResult;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.standin.Metadata;
import kd.bos.standin.Store;

public class BaseView implements IFormView {
    protected final Map<String, Control> controls = new LinkedHashMap<>();
    private final FormShowParameter param;
    private final String number;
    private final AbstractFormDataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, List<AbstractFormPlugin>> clickListeners = new HashMap<>();
    private final Set<AbstractFormPlugin> itemClickListeners = new LinkedHashSet<>();
    private final Map<String, String> cache = new HashMap<>();
    private final List<BaseView> shownForms = new ArrayList<>();
    private final List<FormShowParameter> askedForms = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> updates = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }

        @Override
        public Map<String, String> getAll() {
            return cache;
        }
    };
    private BaseView parent;
    private OperationStatus status;
    private ConfirmCallBackListener confirm;
    private Object returnData;
    private boolean closed;

    // a view with its model and controls from metadata, no plugins yet
    public BaseView(FormShowParameter p) {
        param = p;
        number = number(p);
        MainEntityType type = Metadata.entityType(number);
        model = type == null ? null : new AbstractFormDataModel(type, e -> plugins.forEach(pl -> pl.propertyChanged(e))) {
        };
        if (type != null) {
            addFields(type, null);
        }
        JSONObject meta = Metadata.form(number);
        JSONObject controlDefs = meta == null ? null : meta.getJSONObject("controls");
        if (controlDefs != null) {
            controlDefs.forEach((k, kind) -> controls.putIfAbsent(k, control((String) kind, k)));
        }
        // a header field's "default" in metadata is the new data's value ("today": the current date,
        // "currentuser": the signed-in user)
        JSONObject fieldDefs = meta == null || model == null ? null : meta.getJSONObject("fields");
        if (fieldDefs != null) {
            fieldDefs.forEach((k, d) -> {
                if (d instanceof JSONObject && ((JSONObject) d).containsKey("default")) {
                    Object defaultValue = ((JSONObject) d).get("default");
                    model.getDataEntity().set(k, "today".equals(defaultValue) ? new Date()
                            : "currentuser".equals(defaultValue) ? RequestContext.get().getCurrUserId() : defaultValue);
                }
            });
        }
        Object pk = p instanceof BaseShowParameter ? ((BaseShowParameter) p).getPkId() : null;
        status = p instanceof BaseShowParameter && ((BaseShowParameter) p).getStatus() != null
                ? ((BaseShowParameter) p).getStatus() : pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT;
    }

    private static String number(FormShowParameter p) {
        return p instanceof ListShowParameter ? ((ListShowParameter) p).getBillFormId() : p.getFormId();
    }

    private void addFields(DynamicObjectType t, EntryGrid grid) {
        for (IDataEntityProperty ip : t.getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            String kind = p.getKind();
            Control c = control("basedata".equals(kind) || "mulbasedata".equals(kind) ? "basedataedit"
                    : "entry".equals(kind) ? "entrygrid" : kind + "edit", p.getName());
            controls.put(p.getName(), c);
            if (grid != null) {
                grid.getControls().add(c);
            }
            if (c instanceof EntryGrid) {
                addFields(p.getItemType(), (EntryGrid) c);
            }
        }
    }

    protected static Control control(String kind, String key) {
        Control c;
        switch (kind) {
            case "tab": c = new Tab(); break;
            case "label": c = new Label(); break;
            case "iframe": c = new IFrame(); break;
            case "container": c = new Container(); break;
            case "treeview": c = new TreeView(); break;
            case "entrygrid": c = new EntryGrid(); break;
            case "basedataedit": c = new BasedataEdit(); break;
            case "comboedit": c = new ComboEdit(); break;
            case "textedit": c = new TextEdit(); break;
            case "decimaledit":
            case "integeredit": c = new DecimalEdit(); break;
            case "customcontrol": c = new CustomControl(); break;
            case "billlist": c = new BillList(); break;
            case "reportlist": c = new ReportList(); break;
            case "reportfilter": c = new ReportFilter(); break;
            default: c = kind.endsWith("edit") ? new FieldEdit() : new Control();
        }
        c.setKey(key);
        return c;
    }

    // the opening sequence; a form without metadata gives a bare view that only keeps its parameter
    public static BaseView open(FormShowParameter p, BaseView parent) {
        PreOpenFormEventArgs pe = new PreOpenFormEventArgs(p);
        for (AbstractFormPlugin pl : newPlugins(p)) {
            pl.preOpenForm(pe);
            if (pe.isCancel()) {
                throw new KDBizException(pe.getCancelMessage());
            }
        }
        BaseView v = p instanceof ListShowParameter ? new ListView((ListShowParameter) p)
                : p instanceof ReportShowParameter ? new ReportView(p) : new BaseView(p);
        v.parent = parent;
        newPlugins(p).forEach(v::addPlugin);
        SessionManager.getCurrent().put(v);
        try {
            v.start();
        } catch (RuntimeException ex) {
            SessionManager.getCurrent().remove(v.getPageId());
            throw ex;
        }
        return v;
    }

    private static List<AbstractFormPlugin> newPlugins(FormShowParameter p) {
        List<AbstractFormPlugin> list = new ArrayList<>();
        JSONObject meta = Metadata.form(number(p));
        JSONArray names = meta == null ? null : meta.getJSONArray(p instanceof ListShowParameter ? "listPlugins" : "plugins");
        for (Object n : names == null ? Collections.emptyList() : names) {
            try {
                list.add((AbstractFormPlugin) Class.forName((String) n).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return list;
    }

    private void start() {
        EventObject e = new EventObject(this);
        plugins.forEach(pl -> pl.registerListener(e));
        Object pk = param instanceof BaseShowParameter ? ((BaseShowParameter) param).getPkId() : null;
        if (pk != null && model != null) {
            model.load(pk);
        } else {
            BizDataEventArgs b = new BizDataEventArgs(this);
            plugins.forEach(pl -> pl.createNewData(b));
            plugins.forEach(pl -> pl.afterCreateNewData(e));
        }
        // a stored record (also one loaded in afterCreateNewData) is edited
        if (model != null && !"0".equals(String.valueOf(model.getDataEntity().getPkValue()))) {
            status = OperationStatus.EDIT;
        }
        afterNewData();
        plugins.forEach(pl -> pl.beforeBindData(e));
        plugins.forEach(pl -> pl.afterBindData(e));
    }

    protected void afterNewData() {
    }

    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void addClickListeners(AbstractFormPlugin plugin, String... keys) {
        for (String k : keys) {
            clickListeners.computeIfAbsent(k, x -> new ArrayList<>()).add(plugin);
        }
    }

    public void addItemClickListeners(AbstractFormPlugin plugin, String... keys) {
        // The keys are ignored, so in this stub every plugin registered here receives every
        // itemClick call, whereas on the platform a plugin hears only the item clicks of the
        // controls it registered for.
        itemClickListeners.add(plugin);
    }

    // runs a user's request; a KDBizException aborts it and shows its message
    public boolean act(Runnable request) {
        try {
            request.run();
            return true;
        } catch (KDBizException ex) {
            showErrorNotification(ex.getMessage());
            return false;
        }
    }

    public void click(String key) {
        Control c = controls.containsKey(key) ? controls.get(key) : control("button", key);
        List<AbstractFormPlugin> ls = clickListeners.getOrDefault(key, Collections.emptyList());
        BeforeClickEvent b = new BeforeClickEvent(c);
        ls.forEach(pl -> pl.beforeClick(b));
        if (!b.isCancel()) {
            EventObject e = new EventObject(c);
            ls.forEach(pl -> pl.click(e));
        }
    }

    public void itemClick(String itemKey) {
        ItemClickEvent e = new ItemClickEvent(controls.containsKey(itemKey) ? controls.get(itemKey) : this, itemKey);
        itemClickListeners.forEach(pl -> pl.itemClick(e));
    }

    public OperationResult doOperation(String key) {
        AbstractOperate op = new AbstractOperate(key) {
        };
        OperationResult r = new OperationResult();
        BeforeDoOperationEventArgs b = new BeforeDoOperationEventArgs(op);
        act(() -> {
            plugins.forEach(pl -> pl.beforeDoOperation(b));
            if (!b.isCancel()) {
                execute(key);
                r.setSuccess(true);
                AfterDoOperationEventArgs a = new AfterDoOperationEventArgs(op, key, r);
                plugins.forEach(pl -> pl.afterDoOperation(a));
            }
        });
        return r;
    }

    // what an operation does on the server; other keys only fire the events
    protected void execute(String key) {
        switch (key) {
            case "save":
                Store.save(model.getDataEntity());
                model.setDataChanged(false);
                status = OperationStatus.EDIT;
                break;
            case "newentry":
                for (IDataEntityProperty p : model.getDataEntityType().getProperties()) {
                    if ("entry".equals(((DynamicProperty) p).getKind())) {
                        model.createNewEntryRow(p.getName());
                        break;
                    }
                }
                break;
            case "refresh":
                model.load(model.getDataEntity().getPkValue());
                break;
            case "close":
                close();
                break;
            default:
        }
    }

    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener l = confirm;
        confirm = null;
        if (l != null) {
            l.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, l.getCallBackId(), result));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public Collection<Control> getControls() {
        return controls.values();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void showForm(FormShowParameter p) {
        askedForms.add(p);
        shownForms.add(open(p, this));
        OpenStyle s = p.getOpenStyle();
        if (s.getShowType() == ShowType.NewTabPage && controls.get(s.getTargetKey()) instanceof Tab) {
            ((Tab) controls.get(s.getTargetKey())).activeTab(p.getPageId());
        }
    }

    public List<BaseView> getShownForms() {
        return shownForms;
    }

    // every form asked for, also one whose opening was cancelled
    public List<FormShowParameter> getAskedForms() {
        return askedForms;
    }

    @Override
    public void showErrorNotification(String msg) {
        // In this stub the three notification methods only append to the notifications list, and
        // nothing reaches a client, whereas the platform shows the message on the user's page.
        notifications.add("error: " + msg);
    }

    @Override
    public void showTipNotification(String msg) {
        notifications.add("tip: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        notifications.add("success: " + msg);
    }

    // "kind: text" in the order shown
    public List<String> getNotifications() {
        return notifications;
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // No box is shown in this stub, unlike the platform, which shows a confirm box on the
        // client. The message and options are ignored, and only the last listener is kept until
        // answer() plays the user's choice back to it.
        confirm = listener;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) {
            enabled.put(k, enable);
        }
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String k : keys) {
            this.visible.put(k, visible);
        }
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getViewNoPlugin(pageId);
    }

    @Override
    public IFormView getView(String pageId) {
        // In this stub this gives exactly what getViewNoPlugin gives, whereas on the platform the
        // two calls differ in whether the view's plugins come with it.
        return getViewNoPlugin(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // In this stub any service type other than the two model types and the client proxy gives
        // null, whereas the platform serves further service types from a view.
        Object s = type == IDataModel.class || type == IBillModel.class ? model
                : type == IClientViewProxy.class ? (IClientViewProxy) this::addAction : null;
        return (T) s;
    }

    private void addAction(String name, Object param) {
        if ("closeWindow".equals(name)) {
            for (Object o : param instanceof Collection ? (Collection<?>) param : Collections.singleton(param)) {
                IFormView w = getView(String.valueOf(((Map<?, ?>) o).get("pageId")));
                if (w instanceof BaseView) {
                    ((BaseView) w).closeNow();
                }
            }
        }
    }

    @Override
    public void close() {
        if (!closed) {
            BeforeClosedEvent e = new BeforeClosedEvent(this);
            plugins.forEach(pl -> pl.beforeClosed(e));
            if (!e.isCancel()) {
                closeNow();
            }
        }
    }

    private void closeNow() {
        if (closed) {
            return;
        }
        closed = true;
        SessionManager.getCurrent().remove(getPageId());
        CloseCallBack cb = param.getCloseCallBack();
        if (cb != null) {
            cb.getPlugin().closedCallBack(new ClosedCallBackEvent(this, cb.getActionId(), returnData));
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void updateView() {
        // In this stub the update is only recorded in the updates list, and nothing is re-sent to
        // a client, unlike the platform.
        updates.add("");
    }

    @Override
    public void updateView(String key) {
        updates.add(key);
    }

    // keys re-sent to the client, "" for the whole view
    public List<String> getUpdates() {
        return updates;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public String getEntityId() {
        return number;
    }

    @Override
    public String getPageId() {
        return param.getPageId();
    }

    @Override
    public void invokeOperation(String operationKey) {
        doOperation(operationKey);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }
}
