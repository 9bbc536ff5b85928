/*
 * Base form plugin for the treasury decision-analysis home dashboards; subclasses supply the theme
 * combo items and the entity whose combo fields label the blue header. Before opening, the form is
 * swapped to its blue variant when the user's default setting asks for the blue theme. On
 * creation, the org view and amount unit come from the user's default-setting record, which is
 * created or corrected as needed, and are passed through the page cache to afterCreateNewData,
 * which fills the model, resolves the root org and loads the embedded board frames. Later field
 * changes, header clicks and the two modal pages' close callbacks write back into the model and
 * call reFresh. The page cache keys "orgview", "amountunit", "org", "coderefresh" and
 * "labelClicked" hold state between these events, and appCache records this page id per user in
 * the app cache.
 */
package kd.tmc.tda.formplugin.anls.home;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.qing.plugin.actionhandler.QingActionDispatcher;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.enums.DecisionAnlsVisualEnum;
import kd.tmc.tda.common.helper.TdaCommonHelper;

/**
 * 首页抽象类
 *
 */
public abstract class AbstractDecisionAnlsHomePlugin extends AbstractFormPlugin implements ListRowClickListener, TabSelectListener, BeforeF7SelectListener {

    /**
     * Used only by typeLinkEvent, to log reflection failures instead of rethrowing them.
     */
    private static final Log logger = LogFactory.getLog(AbstractDecisionAnlsHomePlugin.class);

    /**
     * Action id for the user default-setting page opened by showSetPage; closedCallBack matches on
     * it to read back org view, amount unit and theme change.
     */
    public static final String SET_CALL_BACK = "setCallBack";
    /**
     * Action id for the query-condition page opened by showQueryPage; closedCallBack matches on it
     * to read back all five query fields.
     */
    public static final String QUERY_CALL_BACK = "queryCallBack";

    private static final String BTN_SET = "btnset";
    private static final String LABEL_ORGVIEW = "labelorgview";
    private static final String LABEL_ORG = "labelorg";
    private static final String LABEL_QUERYDATE = "labelquerydate";
    private static final String LABEL_CURRENCY = "labelcurrency";
    private static final String LABEL_AMOUNTUNIT = "labelamountunit";

    /**
     * Form ids ending with this suffix are treated as blue-theme pages throughout: they get header
     * labels, blue board sources and the blue query-page mapping.
     */
    private static final String BLUE_SUFFIX = "_bl";

    private static final String topBackgroundImg = "/kingdee/tmc/images/pc/tda/bg/tda_blue_hometop_new.png";

    /**
     * Page cache key holding the title of the tab last chosen in the blue overview's tab
     * controller; read by propertyChanged and setBlueTopLabel to rebuild the header title.
     */
    private static final String CURRENT_LABEL_CLICKED = "labelClicked";


    /**
     * 
     * 自定义事件
     * 
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        // Only the "linkageJump" custom event is handed to the analytics action dispatcher; every
        // other custom event is left to the base class.
        if ("linkageJump".equals(e.getEventName())) {
            QingActionDispatcher.dispatch(e, this.getView());
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        DynamicObject defaultSet = TdaCommonHelper.getCurrentUserDefaultSet();
        String formId = e.getFormShowParameter().getFormId();
        // 如果用户设置主题颜色为蓝色，则使用蓝色样式
        if (EmptyUtil.isNoEmpty(defaultSet) && "blue".equals(defaultSet.getString("theme")) && !formId.endsWith(BLUE_SUFFIX)) {
            String blueFormId;
            if ("tda_resvisual_new".equals(formId)) {
                // 蓝色综合看板
                blueFormId = "tda_declsviewblue_new_bl";
            } else if ("tda_configtheme_new".equals(formId)) {
                // 蓝色简表配置看板
                blueFormId = "tda_configtheme_new_bl";
            } else {
                // Generic mapping: a form id "tda_x" opens as "tda_x_bl"; only the two ids above
                // have blue forms with other names.
                blueFormId = formId + BLUE_SUFFIX;
            }

            e.getFormShowParameter().setFormId(blueFormId);
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 加载监听事件
        this.addClickListeners(new String[] {BTN_SET, "btnrefresh", LABEL_ORGVIEW, LABEL_ORG, LABEL_QUERYDATE, LABEL_CURRENCY, LABEL_AMOUNTUNIT});
        // 加载监听事件
        this.addItemClickListeners(new String[] {BTN_SET, "btnrefresh", LABEL_ORGVIEW, LABEL_ORG, LABEL_QUERYDATE, LABEL_CURRENCY, LABEL_AMOUNTUNIT});
        // 加载标签页监听事件
        Tab mainTab = this.getView().getControl("tabap");
        // Selecting a tab on the main tab control only refreshes the app cache entry, through
        // tabSelected.
        mainTab.addTabSelectListener(this);

        // 为了组织视图、组织过滤
        BasedataEdit orgview = this.getView().getControl("orgview");
        // Both F7 fields route through beforeF7Select, which limits org views to the user's
        // authorized ones and limits orgs to the current org view.
        orgview.addBeforeF7SelectListener(this);
        BasedataEdit org = this.getView().getControl("org");
        org.addBeforeF7SelectListener(this);

        // 蓝色综合看板标题栏切换时，同步选中标签页并更新标题
        Tab tabController = this.getView().getControl("tabcontroller");
        // Only the blue overview has this controller; choosing one of its tabs activates the
        // matching "tabap" tab and retitles the header through configContainerLabel.
        if (tabController != null) {
            tabController.addTabSelectListener(tabSelectEvent -> {
                String tabKey = tabSelectEvent.getTabKey();
                configContainerLabel(tabKey);
            });
        }

    }

    /**
     * Resolves the starting org view and amount unit, saving or correcting the user's
     * default-setting record on the way, and leaves them in the page cache for afterCreateNewData;
     * the lookup is skipped while the "coderefresh" flag left by reFresh is present.
     */
    public void createNewData(BizDataEventArgs e) {
        // When the flag is present the page cache keeps the values it already holds, so the lookup
        // and any save below do not run again.
        if (!this.getPageCache().getAll().containsKey("coderefresh")) {
            // 如果修改主题后重新刷新，则不执行查询操作。
            DynamicObject set = TdaCommonHelper.getCurrentUserDefaultSet();
            String amountUnit = "100000000";// 默认金额单位为亿元
            Date date = new Date();
            long userId = RequestContext.get().getCurrUserId();
            // 默认查询条件
            long orgViewId;
            boolean isEnableDefaultOrgView = isEnableDefaultOrgView();
            // First visit: a default-setting record is created for the user, seeded with the first
            // authorized org view and the hundred-million amount unit.
            if (set == null) {// 如果用户设置为空，则添加
                // 保存用户信息
                DynamicObject userSetDy = TmcDataServiceHelper.newDynamicObject("tda_userdefaultset");
                userSetDy.set("user", userId);
                orgViewId = getDefaultOrgViewId(userId, isEnableDefaultOrgView);
                if (orgViewId == 0) {// 若用户无组织视图，则弹出配置界面
                    // 弹出设置界面。
                    showSetPage();
                    // Returning here skips the page cache writes and appCache, so
                    // afterCreateNewData finds no "orgview" and falls back to org view 0 while the
                    // setting page is open.
                    return;
                }
                userSetDy.set("orgview", orgViewId);
                userSetDy.set("amountunit", amountUnit);
                userSetDy.set("creator", userId);
                userSetDy.set("modifier", userId);
                userSetDy.set("createdate", date);
                userSetDy.set("modifydate", date);
                TmcDataServiceHelper.save(new DynamicObject[] {userSetDy});
            } else {
                orgViewId = set.getLong("orgview.id");
                amountUnit = set.getString("amountunit");
                // 不启用“全部”组织视图时，若用户配置的全部，需转换为用户第一个可用组织视图
                if (!isEnableDefaultOrgView && orgViewId == TdaCommonHelper.DEFAULT_FUN_ORG_VIEW_ID) {
                    orgViewId = getDefaultOrgViewId(userId, isEnableDefaultOrgView);
                    if (0 == orgViewId) {
                        throw new KDBizException(ResManager.loadKDString("无可用资金组织视图，请配置组织视图权限或启用默认资金组织视图。",
                                "DecisionAnlsVisualResHomePlugin_1", "tmc-tda-formplugin",
                                new Object[0]));
                    }
                    // 更新当前用户默认设置
                    set.set("modifydate", date);
                    set.set("orgview", orgViewId);
                    amountUnit = "100000000";// 默认金额单位为亿元
                    set.set("amountunit", amountUnit);
                    TmcDataServiceHelper.save(new DynamicObject[] {set});
                }
            }

            // 设置基础数据key
            this.getPageCache().put("orgview", String.valueOf(orgViewId));
            // 设置金额单位key
            this.getPageCache().put("amountunit", amountUnit);
            // 更新缓存
            appCache();
        }

        // The flag is consumed here whether or not the lookup ran, so only the next creation after
        // a reFresh is affected.
        this.getPageCache().remove("coderefresh");

        // The header image and the initial title key are set only for the two blue overview/config
        // forms; setBlueTopLabel later reads this title key.
        if ("tda_declsviewblue_new_bl".equals(this.getView().getFormShowParameter().getFormId())
                || "tda_configtheme_new_bl".equals(this.getView().getFormShowParameter().getFormId())) {
            // 蓝色简表页面头部也需要换背景图
            Container containerTop = this.getControl("hometop");
            containerTop.setBackgroundImg(topBackgroundImg);
            getPageCache().put(CURRENT_LABEL_CLICKED,
                    DecisionAnlsVisualEnum.LABEL_SYNTHESIS_NEW_BL.getName());
        }
    }

    /**
     * 在新建数据后
     * 
     */
    @Override
    public void afterCreateNewData(EventObject e) {

        // 给模型赋默认基础数据
        // 组织视图key
        String orgViewId = this.getPageCache().get("orgview");
        // 金额单位key
        String amountUnit = this.getPageCache().get("amountunit");
        // Missing cache values, for example after the early return in createNewData, fall back to
        // the hundred-million unit and org view id 0.
        amountUnit = EmptyUtil.isEmpty(amountUnit) ? "100000000" : amountUnit;

        Long orgView = EmptyUtil.isEmpty(orgViewId) ? 0L : Long.valueOf(orgViewId);
        this.getModel().setValue("orgview", orgView);
        this.getModel().setValue("amountunit", amountUnit);

        // 组织
        Long orgId = TdaCommonHelper.getRootPermOrgIdByOrgView(orgView);
        // A view with no permitted root org stops form creation with a business exception before
        // any board is loaded.
        if (EmptyUtil.isEmpty(orgId)) {
            throw new KDBizException(ResManager.loadKDString("当前组织视图下无可用组织，请分配组织权限。",
                    "DecisionAnlsVisualResHomePlugin_2", "tmc-tda-formplugin",
                    new Object[0]));
        }
        this.getModel().setValue("org", orgId);
        // Stores the resolved root org id in the page cache, matching what setOrgInfo does when
        // the org view changes later.
        if (EmptyUtil.isNoEmpty(orgId)) {
            this.getPageCache().put("org", String.valueOf(orgId));
        } else {
            this.getPageCache().put("org", null);
        }

        // 主题简表
        initThemesComboItem(orgView);

        // 如果是蓝色资金风险看板，要设置左上角标签内容。
        if (this.getView().getFormShowParameter().getFormId().endsWith(BLUE_SUFFIX)) {

            // Blue forms show the query conditions as header labels, so they are filled once the
            // model holds org view, org and amount unit.
            setBlueTopLabel();

        }

        initQingBoardSrc();
    }

    /**
     * 通过抽象方法，获得子类model配置的实现方式。
     * 
     * @param orgViewId 组织视图id
     */
    protected abstract void initThemesComboItem(Long orgViewId);

    /**
     * Points each embedded frame at its configured analytics board: enabled "tda_qingboard" rows
     * for the current theme (blue on "_bl" forms, white otherwise) and the "zh_CN" language are
     * loaded, and each row's "control" names the frame that receives its "src".
     */
    private void initQingBoardSrc() {
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE);
        if (this.getView().getFormShowParameter().getFormId().endsWith(BLUE_SUFFIX)) {
            filter.and("theme", "=", "blue");
        } else {
            filter.and("theme", "=", "white");
        }
        filter.and("language", "=", "zh_CN");
        Map<Object, DynamicObject> boards = TmcDataServiceHelper.loadFromCache("tda_qingboard", "control,src", filter.toArray());
        for (DynamicObject board : boards.values()) {
            IFrame iFrame = this.getControl(board.getString("control"));
            // Rows whose control key has no frame on this form are skipped, so one board table can
            // serve several home forms.
            if (EmptyUtil.isNoEmpty(iFrame)) {
                // The random UUID parameter makes every assigned URL differ from the last one, so
                // each refresh sets a new address on the frame.
                iFrame.setSrc(board.getString("src") + "&randomStr=" + UUID.randomUUID());
            }
        }
    }

    /**
     * 获取租户默认是否启用统一组织视图
     */
    public static boolean isEnableDefaultOrgView() {
        // Reads the TDA application's boolean parameter "isenabledefaultorgview" for the current
        // request's org; when false, the all-org view with DEFAULT_FUN_ORG_VIEW_ID is hidden from
        // users.
        return TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TDA.getId(),
                RequestContext.get().getOrgId(), "isenabledefaultorgview");
    }

    /**
     * 获取用户第一个组织视图
     */
    private long getDefaultOrgViewId(long userId, boolean isEnableDefaultOrgView) {
        // Returns the id of the first authorized org view in data set order, or 0 when there is
        // none; callers treat 0 as "no usable org view".
        long orgViewId = 0L;
        DataSet authDataSet = TmcOrgDataHelper.getAuthorizedBankOrgViewDataSet(userId);
        DataSet orgViewDataSet = authDataSet;
        if (!isEnableDefaultOrgView) {// 不启用全部组织视图，处理全部组织视图
            orgViewDataSet = orgViewDataSet.filter("id != " + TdaCommonHelper.DEFAULT_FUN_ORG_VIEW_ID);
        }
        if (orgViewDataSet.hasNext()) {
            Row row = orgViewDataSet.next();
            orgViewId = row.getLong("id");
        }
        // Both data sets are closed because filter produces a second data set when the default
        // view is excluded; when no filter runs, both names refer to the same data set.
        orgViewDataSet.close();
        authDataSet.close();
        return orgViewId;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate op = (AbstractOperate)args.getSource();
        String key = op.getOperateKey();
        switch (key) {
            case "refresh":
                // 刷新按钮刷新缓存
                appCache();
                break;
            default:
                break;
        }
    }

    /**
     * 根据字段值变化来更新标题和布局
     * 
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        // 属性名称
        String property = e.getProperty().getName();
        // Changes to "org", "querydate", "currency" and "amountunit" all reload through
        // reFresh(true); "orgview" only updates "org" through setOrgInfo.
        switch (property) {
            case "orgview":
                // 更新组织视图 value 及其 key 到 pagecahce
                setOrgInfo();
                break;
            case "org":
                // 如果是蓝色资金风险看板，要设置左上角标签内容。
                // 组合资金风险
                if ("tda_decisanlsresvisual_bl".equals(this.getView().getFormShowParameter().getFormId())) {
                    // The combined risk page builds its title from org short name plus the "type"
                    // combo text, while the blue overview reuses the last tab title kept in the
                    // page cache.
                    setLabelTopName();
                } else if ("tda_declsviewblue_new_bl".equals(this.getView().getFormShowParameter().getFormId())) {
                    // 蓝色综合看板
                    String labelClicked = getPageCache().get(CURRENT_LABEL_CLICKED);
                    setLabelTopName(labelClicked);
                }
                reFresh(true);
                break;
            case "querydate":
            case "currency":
            case "amountunit":
                reFresh(true);
                break;
            default:
                break;
        }
    }

    /***
     * 
     * 根据组织视图信息查找组织信息并更新组织
     * 
     */
    private void setOrgInfo() {

        // 获取组织视图，先判断都获取不到的场景。
        DynamicObject orgview = (DynamicObject)this.getModel().getValue("orgview");
        // An empty org view, such as a cleared F7, changes nothing and leaves the current org in
        // place.
        if (EmptyUtil.isNoEmpty(orgview)) {
            // 获取组织视图id
            Long orgViewId = orgview.getLong("id");
            // 获取组织id
            Long orgId = TdaCommonHelper.getRootPermOrgIdByOrgView(orgViewId);
            // 如果获取不到以组织ID为属性的组织id
            if (!EmptyUtil.isNoEmpty(orgId)) {
                // The cached org is cleared before throwing, so the cache does not point at an org
                // from the previous view.
                this.getPageCache().put("org", null);
                throw new KDBizException(ResManager.loadKDString("当前组织视图下无可用组织，请分配组织权限。",
                        "DecisionAnlsVisualResHomePlugin_2", "tmc-tda-formplugin",
                        new Object[0]));
            }
            this.getPageCache().put("org", String.valueOf(orgId));
            // 更新组织
            this.getModel().setValue("org", orgId);
        }

    }

    /**
     * 根据控件ID执行对应的操作
     * 
     */
    @Override
    public void click(EventObject evt) {
        // 事件源
        Control source = (Control)evt.getSource();
        // Each header label opens the same query page, which edits all five query conditions
        // together.
        String proKey = source.getKey();
        switch (proKey) {
            case "btnrefresh":
                // 刷新按钮 -- 更新pagecache缓存并刷新页面
                reFresh(true);
                break;
            case BTN_SET:
                // 设置按钮 -- 打开组织视图配置页
                showSetPage();
                break;
            case LABEL_ORGVIEW:
            case LABEL_ORG:
            case LABEL_QUERYDATE:
            case LABEL_CURRENCY:
            case LABEL_AMOUNTUNIT:
                showQueryPage();
                break;
            default:
                break;
        }
    }

    /**
     * Tab controller keys must contain "_bl": the part before the last "_bl" is the "tabap" tab
     * key, e.g. "tabsynth_bl" activates "tabsynth", while a key without it makes substring(0, -1)
     * throw.
     */
    private void configContainerLabel(String proKey) {

        // tabapName 是标签页的key ; titleName 是标签页的名字
        String tabapName = proKey.substring(0, proKey.lastIndexOf(BLUE_SUFFIX));
        // 标签页控件
        Tab tab = this.getView().getControl("tabap");
        // 设置页面选中标签标题
        tab.activeTab(tabapName);
        // 给顶部设置标题
        String titleName = DecisionAnlsVisualEnum.getName(proKey);
        // 设置pagecache来获取当前点击的标签
        getPageCache().put(CURRENT_LABEL_CLICKED, titleName);

        // 蓝色简表页要有左上角标签。
        if ("tda_declsviewblue_new_bl".equals(this.getView().getFormShowParameter().getFormId())) {
            // Only the blue overview has this header title; the title also stays in the page cache
            // so later org changes can rebuild it.
            setLabelTopName(titleName);
        }

    }

    /**
     * 刷新pagecache缓存并刷新页面
     * <p>
     * 
     * @param needInitRPComItem 是否需要重新初始化下拉框
     * 
     */
    protected void reFresh(boolean needInitRPComItem) {

        // 组织视图
        DynamicObject orgview = (DynamicObject)this.getModel().getValue("orgview");

        // 业务组织
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");

        // 查询日期
        Date queryDate = (Date)this.getModel().getValue("querydate");

        // 币别
        DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");

        // 金额单位
        String amountUnit = (String)this.getModel().getValue("amountunit");

        // 先判断是否有值为空的情况，有则整个页面都不进行渲染。
        if (EmptyUtil.isAnyoneEmpty(orgview, org, queryDate, currency, amountUnit)) {
            // Any single empty condition skips the cache update, the combo reset and the board
            // reload, leaving the page as it was.
            return;
        }

        // 更新缓存
        appCache();
        // 刷新页面标签
        this.getPageCache().put("coderefresh", "true");


        /// 初始化布局
        if (needInitRPComItem) {
            // 初始化主题简表下拉项
            initThemesComboItem(orgview.getLong("id"));
        }

        // Board sources are reassigned with new random parameters, which is what reloads the
        // embedded boards.
        this.initQingBoardSrc();

    }

    /**
     * 类型联动事件
     * 
     * @param propertyChanged 变化的属性
     * @param typeTag 类型标签
     * @param linkTag 联动标签
     * @param methodName 方法名称
     */
    protected void typeLinkEvent(String propertyChanged, String typeTag, String linkTag, String methodName) {
        // Reflective call to a subclass method named methodName that takes one boolean;
        // getDeclaredMethod only finds methods declared on the runtime class itself, and any
        // lookup or invocation failure is logged and swallowed.
        try {
            // 属性为类型标签时设置联动标签列表数据
            if (propertyChanged.equals(typeTag)) {
                // Selecting a type repopulates the linked combo through the named method with
                // false; clearing the type empties the linked field and its combo items instead.
                String type = (String)this.getModel().getValue(typeTag);
                if (EmptyUtil.isNoEmpty(type)) {
                    Method method = this.getClass().getDeclaredMethod(methodName, boolean.class);
                    method.invoke(this, false);
                } else {
                    this.getModel().setValue(linkTag, "");
                    ComboEdit comboEdit = this.getView().getControl(linkTag);
                    comboEdit.setComboItems(null);
                }
            } else if (propertyChanged.equals(linkTag)) {
                // 属性为联动标签时刷新页面
                String date = (String)this.getModel().getValue(linkTag);
                // An emptied linked value causes a repopulate; a chosen one reloads the boards
                // without rebuilding the theme combo, since reFresh gets false.
                if (EmptyUtil.isEmpty(date)) {
                    Method method = this.getClass().getDeclaredMethod(methodName, boolean.class);
                    method.invoke(this, false);
                } else {
                    this.reFresh(false);
                }
            }
        } catch (Exception e) {
            logger.error("反射根据类型设置下拉框列表失败", e);
        }
    }

    /**
     * 
     * org、orgview的过滤条件
     * 
     * @param evt
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

        // 属性名称
        String property = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();

        switch (property) {
            case "orgview":
                // 过滤组织视图，只显示当前用户拥有权限的。
                DataSet authDs = TmcOrgDataHelper.getAuthorizedBankOrgViewDataSet(RequestContext.get().getCurrUserId());
                DataSet ds = authDs;
                if (!isEnableDefaultOrgView()) {// 删除全部组织视图
                    ds = ds.filter("id != " + TdaCommonHelper.DEFAULT_FUN_ORG_VIEW_ID);
                }
                Set<Long> ids = new HashSet<>(16);

                while (ds.hasNext()) {
                    ids.add(ds.next().getLong("id"));
                }
                // Closed in the same order as getDefaultOrgViewId, covering both the filtered and
                // the unfiltered data set.
                ds.close();
                authDs.close();
                // 给page set过滤条件
                showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", ids));
                break;
            case "org":
                // 先获取当前组织视图的编号
                DynamicObject orgView = (DynamicObject)this.getModel().getValue("orgview");
                // With an org view chosen, its number is passed to the org list as
                // "orgViewSchemeNumber"; otherwise the filter id = -1 is meant to return no rows.
                if (orgView != null) {
                    // 如果当前组织视图不为空，给页面添加一个自定义属性： 当前组织视图编号
                    showParameter.setCustomParam("orgViewSchemeNumber", orgView.getString("number"));
                } else {
                    // 如果当前组织视图为空，直接在页面配置里面添加过滤条件，来清空组织选项的查询结果。
                    showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "=", -1));
                }

                break;
            default:
                break;
        }
    }

    /**
     * 切换标签将触发的事件
     * 
     * @param tabSelectEvent
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Switching tabs renews this page's app cache entry.
        this.appCache();
    }

    private void appCache() {
        // Key is the current user id followed by "mainpageid", value is this page id, with timeout
        // 60000; each refresh, tab switch or callback overwrites it.
        AppCache.get("tda").put(RequestContext.get().getCurrUserId() + "mainpageid", this.getView().getPageId(), 60000);
    }

    /**
     * 打开设置页
     * 
     */
    private void showSetPage() {
        // The modal opens in edit mode on the user's existing default-setting record, or in
        // add-new mode when there is none, and returns through SET_CALL_BACK.
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tda_userdefaultset");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, SET_CALL_BACK));
        // 设置页能编辑
        DynamicObject defaultSet = TdaCommonHelper.getCurrentUserDefaultSet();
        if (EmptyUtil.isNoEmpty(defaultSet)) {
            Object id = defaultSet.getPkValue();
            // 已有设置时以编辑状态打开
            showParameter.setPkId(id);
            showParameter.setStatus(OperationStatus.EDIT);
        } else {
            // 设置无记录
            showParameter.setStatus(OperationStatus.ADDNEW);
        }
        this.getView().showForm(showParameter);
    }

    /**
     * 打开查询设置页
     */
    private void showQueryPage() {
        // The query page receives the non-blue form id as "parentFormId", so blue and white
        // variants of a dashboard share one set of query options; ids without a mapping pass
        // through unchanged.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tda_userqueryset");

        // 区分不同的主页标签
        String formId = this.getView().getFormShowParameter().getFormId();
        // 蓝色综合资金风险
        if ("tda_declsviewblue_new_bl".equals(formId)) {
            formId = "tda_resvisual_new";
        } else if ("tda_configtheme_new_bl".equals(formId)) {
            // 蓝色简表
            formId = "tda_configtheme_new";
        } else if ("tda_decisanlsresvisual_bl".equals(formId)) {
            // 组合资金风险
            formId = "tda_decisanlsresvisual";
        } else if ("tda_configtheme_bl".equals(formId)) {
            // 蓝色老简表
            formId = "tda_configtheme";
        }
        showParameter.setCustomParam("parentFormId", formId);

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, QUERY_CALL_BACK));
        this.getView().showForm(showParameter);

    }

    /**
     * 子页面关闭后，根据返回值更新缓存并刷新
     * 
     */
    public void closedCallBack(ClosedCallBackEvent evt) {
        // A null or empty return means the page was closed without a result, and the model is left
        // untouched.
        if (SET_CALL_BACK.equals(evt.getActionId())) {
            // 获取子页面的返回值，并判空
            Object returnData = evt.getReturnData();
            if (EmptyUtil.isNoEmpty(returnData)) {
                Map<String, Object> returnMap = (Map<String, Object>)returnData;
                // The set page returns the org view as an object; choosing it also resets org to
                // the view's root permitted org and currency to that org's default currency.
                if (returnMap.get("orgview") != null) {
                    // 更新模型组织视图
                    DynamicObject dynamicObject = (DynamicObject)returnMap.get("orgview");
                    // 获取组织视图id
                    Long orgViewId = dynamicObject.getLong("id");
                    this.getModel().setValue("orgview", orgViewId);
                    // 设置默认组织ID
                    Long defaultOrgId = TdaCommonHelper.getRootPermOrgIdByOrgView(orgViewId);
                    this.getModel().setValue("org", defaultOrgId);
                    // 设置默认币别
                    this.getModel().setValue("currency", TdaCommonHelper.getDefaultCurrencyByOrg(defaultOrgId));
                }

                if (returnMap.get("amountunit") != null) {
                    // 更新模型金额单位
                    this.getModel().setValue("amountunit", returnMap.get("amountunit"));
                }

                // Header labels are refreshed only on blue forms, after the org view, org and
                // currency above are set.
                if (this.getView().getFormShowParameter().getFormId().endsWith(BLUE_SUFFIX)) {
                    // 如果是蓝色资金风险看板，要设置左上角标签内容。
                    setBlueTopLabel();
                }

                // 切换主题后，提示需要刷新来生效。
                if (EmptyUtil.isNoEmpty(returnMap.get("changeTheme"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("主题色切换后，为确保新的主题颜色准确呈现，请退出当前页面后重新进入。",
                            "DecisionAnlsVisualResHomePlugin_3", "tmc-tda-formplugin",
                            new Object[0]));
                }

                // 更新缓存

                this.appCache();
            }
        } else if (QUERY_CALL_BACK.equals(evt.getActionId())) {
            // 获取子页面的返回值，并判空
            Object returnData = evt.getReturnData();
            if (EmptyUtil.isNoEmpty(returnData)) {
                Map<String, Object> returnMap = (Map<String, Object>)returnData;
                // org view and org are overwritten only when returned, while querydate, currency
                // and amountunit are set from the map even when absent, which writes null.
                if (returnMap.get("orgview") != null) {
                    // 更新模型组织视图
                    this.getModel().setValue("orgview", returnMap.get("orgview"));
                }
                if (returnMap.get("org") != null) {
                    // 更新模型业务组织
                    this.getModel().setValue("org", returnMap.get("org"));
                }
                // 更新模型查询日期
                this.getModel().setValue("querydate", returnMap.get("querydate"));
                // 更新模型币别
                this.getModel().setValue("currency", returnMap.get("currency"));
                // 更新模型金额单位
                this.getModel().setValue("amountunit", returnMap.get("amountunit"));

                // Unlike the set branch, this call runs without checking the blue suffix.
                setBlueTopLabel();

                // 更新服务端缓存
                this.appCache();
            }
        }
    }

    /**
     * Header title for the combined risk page: org short name plus the display name of the current
     * "type" combo value, e.g. "A - B"; a blank short name shows only the type name, and an
     * unmatched type gives an empty type name.
     */
    protected void setLabelTopName() {
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        String simpleName = org.getString("simplename");

        List<ValueMapItem> typeProperty = this.getEnumItemsByProperty("type");
        String typeName = "";
        for (ValueMapItem valueMapItem : typeProperty) {
            if (valueMapItem.getValue().equals(this.getModel().getValue("type"))) {
                typeName = String.valueOf(valueMapItem.getName());
                break;
            }
        }
        Label labelTopName = this.getView().getControl("labeltopname");

        if (StringUtils.isBlank(simpleName)) {
            labelTopName.setText(typeName);
        } else {
            labelTopName.setText(simpleName + " - " + typeName);
        }

    }

    /**
     * Same title format as the method above, but with the type text passed in, used for the blue
     * overview where the text is the tab title.
     */
    protected void setLabelTopName(String typeName) {
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        String simpleName = org.getString("simplename");
        Label labelTopName = this.getView().getControl("labeltopname");

        if (StringUtils.isBlank(simpleName)) {
            labelTopName.setText(typeName);
        } else {
            labelTopName.setText(simpleName + " - " + typeName);
        }
    }

    /**
     * 蓝色风险页专用
     */
    private void setBlueTopLabel() {

        // orgView, org and currency are dereferenced without null checks, so the model must
        // already hold all three.
        DynamicObject orgView = (DynamicObject)this.getModel().getValue("orgview");

        DynamicObject org = (DynamicObject)this.getModel().getValue("org");

        DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");

        Label labelOrgView = this.getView().getControl(LABEL_ORGVIEW);
        labelOrgView.setText(orgView.getString("name"));

        Label labelOrg = this.getView().getControl(LABEL_ORG);
        labelOrg.setText(org.getString("name"));

        // 蓝色综合看板时，考虑控件的显示不同，需要对标题做单独的处理、
        // 其它页面沿用原有方法。
        if ("tda_declsviewblue_new_bl".equals(this.getView().getFormShowParameter().getFormId())) {

            // 若是页面初始化就是综合看板，则取默认的标题显示，
            // 若是后期更换标题，则取最后点击的标签标题显示
            String labelClicked = getPageCache().get(CURRENT_LABEL_CLICKED);
            // Before any tab has been chosen the header shows the default synthesis title;
            // afterwards it shows the last chosen tab's title.
            if (labelClicked == null || "".equals(labelClicked)) {
                setLabelTopName(DecisionAnlsVisualEnum.LABEL_SYNTHESIS_NEW_BL.getName());
            } else {
                setLabelTopName(labelClicked);
            }

        } else {
            setLabelTopName();
        }

        Label labelBizDate = this.getView().getControl(LABEL_QUERYDATE);
        labelBizDate.setText(DateUtils.formatString((Date)this.getModel().getValue("querydate"), "yyyy-MM-dd"));


        Label labelCurrency = this.getView().getControl(LABEL_CURRENCY);
        labelCurrency.setText(currency.getString("name"));


        Label labelAmountUnit = this.getView().getControl(LABEL_AMOUNTUNIT);

        // The amount unit label text is the display name of the combo item whose value equals the
        // model value, e.g. "100000000" maps to that item's name in the blue entity's amount unit
        // combo.
        List<ValueMapItem> unitProperty = this.getEnumItemsByProperty("amountunit");

        if (!unitProperty.isEmpty()) {
            for (ValueMapItem valueMapItem : unitProperty) {
                if (valueMapItem.getValue().equals(this.getModel().getValue("amountunit"))) {
                    labelAmountUnit.setText(String.valueOf(valueMapItem.getName()));
                    return;
                }
            }
            // If the combo exists but no item matches, the label keeps its previous text; the
            // default text below is used only when the property has no items.
            return;
        }

        // 默认亿元。
        labelAmountUnit.setText(ResManager.loadKDString("亿元", "DecisionAnlsVisualResHomePlugin_0",
                "tmc-tda-formplugin", new Object[0]));

    }


    /**
     * 根据属性获得下拉值对象
     * 
     * @param property 属性名
     * @return 下拉项列表
     */
    public List<ValueMapItem> getEnumItemsByProperty(String property) {
        // The lookup uses the entity named by getBlueEntityName, so the blue header labels follow
        // that entity's combo definitions.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(getBlueEntityName());
        DynamicProperty propertyObj = dataEntityType.getProperty(property);

        // A missing property gives an empty list; callers then show the default amount unit text
        // or an empty type name.
        if (propertyObj == null) {
            return Collections.emptyList();
        }
        // An existing property is assumed to be a combo; a property of another type would fail
        // this cast.
        return ((ComboProp)propertyObj).getComboItems();
    }

    /**
     * 获取蓝色页面的 label 下拉项的实体名
     */
    protected abstract String getBlueEntityName();


}
