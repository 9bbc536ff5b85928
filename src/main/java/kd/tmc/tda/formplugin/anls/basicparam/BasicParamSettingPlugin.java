/*
 * Runs a parameter-settings console made of a category tree on the left and tabs on the right. It
 * builds the tree from the enabled rows of tda_basic_param_tree. Clicking a leaf opens each of its
 * configured forms as a tab in tabap. Open tabs are tracked in a Base64-serialized
 * formId-to-pageId map in the page cache, and the current tab's data entity is written as JSON
 * into tda_param_basic, keyed by node id and entity name. Before a tree click, a tab switch or
 * closing, the code reads the child page's dataChange flag. If that flag is set, it shows a
 * Yes/No/Cancel confirm, and confirmCallBack routes the answer by callback id, using the shared
 * cache keys for the current, pending and to-close pages.
 */
package kd.tmc.tda.formplugin.anls.basicparam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Serves as the form plugin and also as the listener for tree node clicks and tab selection;
 * registerListener attaches it to both controls and to the toolbar.
 */
public class BasicParamSettingPlugin extends AbstractFormPlugin implements TreeNodeClickListener, TabSelectListener {

    /**
     * Holds the page id of the tab the user switched to while the old tab was dirty; saveData,
     * closeParameterForm and the tab confirm callback promote it into settingPageCache.
     */
    private static final String TEMP_PAGE_CACHE = "tempPageCache";

    private static final String BTN_SAVE = "btn_save";

    private static final String BTN_REFRESH = "btn_refresh";

    private static final String TREEVIEWAP = "treeviewap";

    //当前正在使用的参数设置界面的pageId
    private static final String SETTINGPAGECACHE = "settingPageCache";

    //即将关闭的页面
    private static final String CLOSE_PAGE_CACHE = "closePageCache";

    /**
     * Stores saved parameters, with one row per pair of tree node id and child entity name.
     */
    private static final String TABLE_TDA_PARAM_BASIC = "tda_param_basic";

    private static final String TABAP = "tabap";

    /**
     * Holds the whole tree as JSON, built once when the form opens, and re-parsed on each click so
     * the category table is not queried again.
     */
    private static final String TREENODECACHE = "treenodecache";

    /**
     * Holds the node whose forms are currently open; a repeat click on it is ignored, and Cancel
     * in the tree confirm returns focus to it.
     */
    private static final String FOCUSEDNODEID = "focusedNodeId";

    /**
     * Holds a Base64-serialized map from formId to pageId of the open tabs; it starts as an empty
     * map so every later read-modify-write finds a map.
     */
    private static final String PAGE_VIEWS = "page_views_cache";

    //即将打开的树节点id
    private static final String CURRENTNODEID = "currentNodeId";

    /**
     * Names the key in the child form's page cache where "true" marks unsaved edits; this plugin
     * only reads it, or resets it to "false" after save or discard.
     */
    private static final String DATACHANGE = "dataChange";

    /**
     * Once set to "true", beforeClosed skips its dirty check, so closing from the confirm callback
     * does not raise the dialog a second time.
     */
    private static final String ISCLOSED = "isClosed";

    /**
     * Callback ids tell confirmCallBack which of the three dialogs (tab switch, tree click, form
     * close) is being answered.
     */
    private static final String TABLECLICK_CONFIRM = "tableClick_confirm";

    private static final String TREECLICK_CONFIRM = "treeClick_confirm";

    private static final String DATACHANGE_CONFIRM = "dataChange_comfirm";

    private static final String TOOLBARAP = "toolbarap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Tree clicks, toolbar item clicks and tab switches all come back to this plugin's
        // handlers.
        TreeView tree = this.getControl(TREEVIEWAP);
        tree.addTreeNodeClickListener(this);
        this.addItemClickListeners(TOOLBARAP);
        Tab tab = this.getView().getControl(TABAP);
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // Builds the tree before caching it, so later clicks resolve nodes against this same
        // serialized structure.
        TreeNode root = buildRootNode();
        IPageCache pageCache = this.getPageCache();
        pageCache.put(TREENODECACHE, SerializationUtils.toJsonString(root));

        TreeView tree = this.getView().getControl(TREEVIEWAP);
        tree.addNode(root);

        // Save and refresh stay disabled until a leaf with a form has been opened.
        getView().setEnable(false, BTN_SAVE, BTN_REFRESH);
        // 打开界面后，页面缓存置为空对象
        pageCache.put(PAGE_VIEWS, SerializationUtils.serializeToBase64(new HashMap<>(4)));
    }

    /**
     * 树节点单击事件
     * @param evt - TreeNodeEvent
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String nodeId = (String) evt.getNodeId();
        String lastNodeId = this.getPageCache().get(FOCUSEDNODEID);
        // A click on the already focused node does nothing, so its open tabs are not closed and
        // reopened.
        if (!StringUtils.equals(nodeId, lastNodeId)){
            //脏数据检测
            IPageCache pageCache = this.getPageCache();
            IFormView parameterView = this.getView().getViewNoPlugin(pageCache.get(SETTINGPAGECACHE));
            // Only the current settings page is checked; other open tabs are closed below without
            // a dirty check.
            if (parameterView != null && Boolean.parseBoolean(parameterView.getPageCache().get(DATACHANGE))) {
                this.getView().showConfirm(getConfirmMsg(), MessageBoxOptions.YesNoCancel,
                        new ConfirmCallBackListener(TREECLICK_CONFIRM, this));
                // The target node is remembered so the TREECLICK_CONFIRM callback can open it once
                // the user answers; cancelling the event leaves the forms open until then.
                this.getPageCache().put(CURRENTNODEID,nodeId);
                evt.setCancel(true);
                return;
            }

            //关闭所有页面，并清空page_views中的页面信息
            batchCloseParamForm(this.getPageView().values());

            // The forms are closed first so the new node's forms are not skipped as already open
            // in the page-view map.
            doTreeNodeClick(nodeId);
            TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(TREENODECACHE), TreeNode.class);
            /* 给用户按钮状态变换的反馈 */
            TreeNode checkedNode = root.getTreeNode(nodeId,10);
            List<TreeNode> children = checkedNode.getChildren();
            if (CollectionUtils.isNotEmpty(children)){
                getView().setEnable(false, BTN_SAVE, BTN_REFRESH);
            }
        }
    }

    /**
     * Closes any page queued for closing, focuses the node, then opens each form listed in the
     * node's data that is not already open. The last form opened becomes the current settings
     * page. The treeNodeClick path and the confirm callback both reach it only after
     * batchCloseParamForm has emptied the map.
     */
    private void doTreeNodeClick(String nodeId){
        //关闭缓存中的参数设置表单
        this.closeParameterForm();

        TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(TREENODECACHE), TreeNode.class);
        // 叶子节点更换绑定页面
        TreeNode checkedNode = root.getTreeNode(nodeId,10);
        TreeView tree =this.getControl(TREEVIEWAP);
        tree.focusNode(checkedNode);

        if (checkedNode == null) {
            // An id that is not in the cached tree leaves nothing to open, so the buttons are only
            // disabled.
            getView().setEnable(false, BTN_SAVE, BTN_REFRESH);
        } else {
            this.getPageCache().put(FOCUSEDNODEID, nodeId);
            String formIdStr = (String) checkedNode.getData();
            if (formIdStr != null) {
                //避免左右树联动反复打开
                Map<String, String> pageView = this.getPageView();

                // Node data is a comma-separated list of form ids; for example "a,b" with neither
                // open opens two tabs, and settingPageCache ends on b's page id.
                List<String> formIdStrList = Arrays.asList(formIdStr.split(","));
                for (String formId : formIdStrList) {
                    // Forms already recorded in the page-view map are skipped, so they are not
                    // opened twice.
                    if (!pageView.containsKey(formId)) {

                        FormShowParameter showParameter = getFormShowParameter(nodeId, formId);
                        // 获取打印参数的标题
                        if (this.isContainPrintValue(formId)) {
                            showParameter.setCaption(ResManager.loadKDString("取值参数设置","BasicParamSettingPlugin_0",
                                    "tmc-tda-formplugin" , new Object[0]));
                        }
                        this.getView().showForm(showParameter);
                        //缓存已打开的表单pageId,避免重复打开
                        putPageView(formId, showParameter.getPageId());
                        getView().setEnable(true, BTN_SAVE, BTN_REFRESH);
                        // Each newly opened form overwrites this key, so after the loop it names
                        // the last form opened.
                        this.getPageCache().put(SETTINGPAGECACHE, showParameter.getPageId());
                    }
                }
            }
            // 分组节点没有参数表单，保存和刷新置灰（确认框回调后同样适用）
            if (CollectionUtils.isNotEmpty(checkedNode.getChildren())) {
                getView().setEnable(false, BTN_SAVE, BTN_REFRESH);
            }
        }
    }

    /**
     * 按钮点击事件
     * @param evt - ItemClickEvent
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Only the save button is handled here; the save goes through without a confirm or success
        // tip.
        if(BTN_SAVE.equals(key)){
            this.saveData();

        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        //关闭的时候做脏数据检测,防止出现连续弹框
        if (!Boolean.parseBoolean(this.getPageCache().get(ISCLOSED))) {
            IPageCache pageCache = this.getPageCache();
            IFormView parameterView = this.getView().getViewNoPlugin(pageCache.get(SETTINGPAGECACHE));
            if (parameterView!=null && Boolean.parseBoolean(parameterView.getPageCache().get(DATACHANGE))){
                this.getView().showConfirm(getConfirmMsg(), MessageBoxOptions.YesNoCancel,
                        new ConfirmCallBackListener(DATACHANGE_CONFIRM, this));
                // Cancelling the close keeps the form open while the dialog waits; answering
                // Cancel therefore leaves it open.
                e.setCancel(true);
            }
        }
    }

    /**
     * 弹窗返回事件
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String confirmId = messageBoxClosedEvent.getCallBackId();
        //添加并赋值ISCLOSED为true，避免出现后续连续弹框的问题
        if (DATACHANGE_CONFIRM.equals(confirmId)){
            // No discards the edits and closes; Yes saves first. Both set ISCLOSED before close()
            // so beforeClosed lets the close through.
            if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.No)) {
                this.getPageCache().put(ISCLOSED, "true");
                this.getView().close();
            }else if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
                this.saveData();
                showSaveSuccessTip();
                this.getPageCache().put(ISCLOSED, "true");
                this.getView().close();
            }

        }else if (TREECLICK_CONFIRM.equals(confirmId)){
            // This is the node stored by treeNodeClick before it cancelled the event.
            String currentNodeId = this.getPageCache().get(CURRENTNODEID);
            if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
                // The save runs before the tabs are closed, because saveData still needs the
                // current settings page view.
                this.saveData();
                showSaveSuccessTip();
                batchCloseParamForm(this.getPageView().values());
                doTreeNodeClick(currentNodeId);
            }else if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.No)) {
                //关闭所有页面，并清空page_views中的页面信息
                batchCloseParamForm(this.getPageView().values());
                doTreeNodeClick(currentNodeId);
            }else {
                // Cancel leaves the old forms open and moves the tree focus back to the node they
                // belong to.
                String lastNodeId = this.getPageCache().get(FOCUSEDNODEID);
                TreeNode leftRoot = SerializationUtils.fromJsonString(this.getPageCache().get(TREENODECACHE), TreeNode.class);
                TreeView tree =this.getControl(TREEVIEWAP);
                TreeNode treeNode = leftRoot.getTreeNode(lastNodeId);
                tree.focusNode(treeNode);
            }

        }else if (TABLECLICK_CONFIRM.equals(confirmId)){
            // Yes saves the old tab, which settingPageCache still names. For example, if tab A is
            // dirty and B is selected, then TEMP=B and CLOSE=A; saveData saves A and makes B
            // current. Removing CLOSE afterwards keeps A from being closed on the next tree click.
            if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)){
                this.saveData();
                showSaveSuccessTip();
                getView().getPageCache().remove(CLOSE_PAGE_CACHE);
                getView().getPageCache().remove(TEMP_PAGE_CACHE);
            }else if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.No)) {
                // No marks the old tab clean, refreshes it, and makes the newly selected tab
                // current.
                String settingPageCache = getView().getPageCache().get(SETTINGPAGECACHE);
                String tempPageCache = getView().getPageCache().get(TEMP_PAGE_CACHE);
                if (EmptyUtil.isNoEmpty(settingPageCache)){
                    IFormView viewNoPlugin = getView().getView(settingPageCache);
                    viewNoPlugin.getPageCache().put(DATACHANGE,"false");
                    viewNoPlugin.updateView();
                    if (EmptyUtil.isNoEmpty(tempPageCache)){
                        getView().getPageCache().put(SETTINGPAGECACHE,tempPageCache);
                        getView().getPageCache().remove(CLOSE_PAGE_CACHE);
                        getView().getPageCache().remove(TEMP_PAGE_CACHE);
                    }
                }
            }else {
                // Cancel switches back to the old tab; settingPageCache still names it, so only
                // the pending keys are cleared.
                String settingPageCache = getView().getPageCache().get(SETTINGPAGECACHE);
                if (EmptyUtil.isNoEmpty(settingPageCache)) {
                    Tab tab = this.getView().getControl(TABAP);
                    tab.activeTab(settingPageCache);
                    getView().getPageCache().remove(CLOSE_PAGE_CACHE);
                    getView().getPageCache().remove(TEMP_PAGE_CACHE);
                }
            }

        }
    }



    /**
     * Saves the form named by settingPageCache into tda_param_basic. Its view is fetched before a
     * pending tab in TEMP_PAGE_CACHE replaces settingPageCache, so the saved form is always the
     * previously current one. That page id is also queued in closePageCache for
     * closeParameterForm.
     */
    private void saveData(){
        //并把当前子页面的pageId传递给父界面
        IPageCache pageCache = this.getPageCache();
        String settingPageCache = pageCache.get(SETTINGPAGECACHE);
        pageCache.put(CLOSE_PAGE_CACHE,settingPageCache);
        IFormView parameterView = this.getView().getViewNoPlugin(settingPageCache);
        String tempPageCache = pageCache.get(TEMP_PAGE_CACHE);
        if (EmptyUtil.isNoEmpty(tempPageCache)){
            pageCache.put(SETTINGPAGECACHE,tempPageCache);
            pageCache.remove(TEMP_PAGE_CACHE);
        }

        if (parameterView != null){
            //保存后把页面的状态缓存dataChange设置为false
            parameterView.getPageCache().put(DATACHANGE,"false");
            IDataModel parameterModel = parameterView.getService(IDataModel.class);
            DynamicObject dataEntity = parameterModel.getDataEntity();
            String dataEntityName = parameterModel.getDataEntityType().getName();
            // The node id was attached as a custom parameter when the form was opened in
            // getFormShowParameter.
            String nodeId = (String) parameterView.getFormShowParameter().getCustomParam("nodeid");
            // Filtering by both node and entity name keeps the rows for several forms under one
            // node apart.
            QFilter qFilter = new QFilter("nodeid", "=" , nodeId).and("name","=", dataEntityName);
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(TABLE_TDA_PARAM_BASIC, "id,nodeid,params_tag,name,createtime,modifytime", qFilter.toArray());

            String jsonString = saveSrcBill(dataEntity);
            Date date = new Date();
            // An existing row only gets new params and modifytime; a new row also gets a generated
            // id, its keys and createtime.
            if (EmptyUtil.isNoEmpty(dynamicObject)){
                dynamicObject.set("params_tag",jsonString);
                dynamicObject.set("modifytime",date);
                TmcDataServiceHelper.save(new DynamicObject[]{dynamicObject});
            }else {
                DynamicObject dynamicObjectNew = BusinessDataServiceHelper.newDynamicObject(TABLE_TDA_PARAM_BASIC);
                dynamicObjectNew.set("id", DBServiceHelper.genGlobalLongId());
                dynamicObjectNew.set("params_tag",jsonString);
                dynamicObjectNew.set("modifytime",date);
                dynamicObjectNew.set("nodeid",nodeId);
                dynamicObjectNew.set("name",dataEntityName);
                dynamicObjectNew.set("createtime",date);
                TmcDataServiceHelper.save(new DynamicObject[]{dynamicObjectNew});
            }

        }
    }

    private FormShowParameter getFormShowParameter(String nodeId, String formId) {
        FormShowParameter showParameter = new FormShowParameter();
        // Opens the form as a new tab inside the tabap container, not as a separate window.
        showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        showParameter.getOpenStyle().setTargetKey(TABAP);
        showParameter.setFormId(formId);
        //传递前端要打开的key
        showParameter.setCustomParam("nodeid",nodeId);

        String pageId = showParameter.getPageId();
        // Also stores the pageId in the page cache directly under the formId key, apart from the
        // page-view map.
        this.getPageCache().put(formId,pageId);
        return showParameter;
    }


    /**
     * 关闭缓存中的参数设置界面
     */
    private void closeParameterForm(){
        // Acts only when saveData or tabSelected has queued a page. It sends a closeWindow action
        // to the client for that page and drops it from the page-view map, so the form can be
        // opened again. A pending tab is then promoted to current.
        String pageId = this.getPageCache().get(CLOSE_PAGE_CACHE);
        if(pageId != null) {
            Map<String,Object> arg = new HashMap<>(16);
            arg.put("pageId",pageId);
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            proxy.addAction("closeWindow",arg);
            this.getPageCache().remove(CLOSE_PAGE_CACHE);
            removePageViewByPageViewId(pageId);
            String tempPageCache = this.getPageCache().get(TEMP_PAGE_CACHE);
            if (EmptyUtil.isNoEmpty(tempPageCache)){
                this.getPageCache().put(SETTINGPAGECACHE,tempPageCache);
                this.getPageCache().remove(TEMP_PAGE_CACHE);
            }
        }
    }

    /**
     * 树组件数据填充，填入节点及配置的表单
     * @return treeNode
     */
    private TreeNode buildRootNode() {
        // Queries enabled rows ordered by number, copies each into a map of plain strings, and
        // takes the row with parent "0" as the root. With several such rows the last one in number
        // order wins; with none, headId stays empty, and only rows whose parent is an empty string
        // get attached.
        TreeNode treeNode = new TreeNode();
        treeNode.setParentid("");
        //定义一个list用来存放从数据库拿出的树节点数据
        List<Map<String, String>> treeList = new ArrayList<>(16);
        //定义一个树根节点id的变量
        String headId = "";

        QFilter qFilter = new QFilter("enable", "=", "1");
        DynamicObjectCollection categoryCollection = QueryServiceHelper.query("tda_basic_param_tree", "id,number,name,formid,parent",
                new QFilter[]{qFilter}, "number");

        for (DynamicObject dynamicObject : categoryCollection) {
            Map<String, String> memberMap = new HashMap<>(16);

            memberMap.put("id", dynamicObject.getString("id"));
            memberMap.put("number", dynamicObject.getString("number"));
            //多语言处理
            memberMap.put("name", ResManager.loadKDString(dynamicObject.getString("name"), "TdaParamSettingPlugin_" + dynamicObject.getString("id") , "tmc-tda-formplugin",new Object[0]));
            memberMap.put("formid", dynamicObject.getString("formid"));
            memberMap.put("parent", dynamicObject.getString("parent"));
            treeList.add(memberMap);

            //如果该对象的父节点为0说明为树的根节点将root的name和id赋值获知headId
            if ("0".equals(dynamicObject.getString("parent"))) {
                headId = dynamicObject.getString("id");
                treeNode.setId(headId);
                treeNode.setText(ResManager.loadKDString(dynamicObject.getString("name"), "TdaParamSettingPlugin_1", "tmc-tda-formplugin" , new Object[0]));
                treeNode.setIsOpened(true);
            }
        }
        setEntryNode(treeNode, treeList, headId);
        return treeNode;
    }

    /**
     * 将treeNodeList中的每一个元素转化为叶子节点根据list中的parent将每个节点粘串到合适的位置
     * @param root 根节点
     * @param rootNodeList 集合的集合 每个list里存放一个树节点
     * @param headId 根节点的id
     * @return
     */
    private TreeNode setEntryNode(TreeNode root, List<Map<String, String>> rootNodeList , String headId) {
        //用一个map存放list 这个map可以使我们通过headId快速的找到我们想要的list
        Map<String, List<Map<String, String>>> nodeMap = new HashMap<>(16);
        // Groups rows by parent id in one pass before building. For example, rows A(parent 0),
        // B(parent A) and C(parent A) give {0:[A], A:[B,C]}. Building from headId A then attaches
        // B and C, and A is not added again.
        Iterator<Map<String, String>> rootNodeIterator =  rootNodeList.iterator();
        while (rootNodeIterator.hasNext()) {
            Map<String, String> node = rootNodeIterator.next();
            String parentId = node.get("parent");
            List<Map<String, String>> nodeList = nodeMap.get(parentId);
            if (nodeList == null) {
                nodeList = new ArrayList<>();
                nodeMap.put(parentId, nodeList);
            }
            nodeList.add(node);
        }
        return createNode(root, nodeMap , headId);
    }

    /**
     * Attaches the children of headId depth-first, recursing into each child with its own id.
     * Children keep the query's number order, and a node with no map entry stays without children.
     */
    private TreeNode createNode(TreeNode root , Map<String, List<Map<String, String>>> nodeMap , String headId) {
        //通过headId获得该树的所有节点
        List<Map<String, String>> list = nodeMap.get(headId);
        if (list != null) {
            List<TreeNode> children = root.getChildren();
            if( children == null ) {
                children = new ArrayList<>(list.size());
                root.setChildren(children);
            }
            for (Map<String , String> map : list) {
                TreeNode entry = new TreeNode();
                entry.setParentid(headId);
                entry.setId(map.get("id"));
                entry.setText(map.get("name"));
                // 建立表单与节点的联系
                entry.setData(map.get("formid"));
                String entryHeadId = map.get("id");
                createNode(entry, nodeMap , entryHeadId);
                children.add(entry);
            }
        }
        return root;
    }



    /**
     * Serializes the entity with complex and collection properties but without entity state or
     * type information; saveData stores the resulting string in params_tag.
     */
    public String saveSrcBill(DynamicObject cacheObject){
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeDataEntityState(false);
        option.setIncludeComplexProperty(true);
        option.setIncludeCollectionProperty(true);
        option.setIncludeType(false);

        return DataEntitySerializer.serializerToString(cacheObject, option);
    }

    /**
     * 界面切换事件
     * @param tabSelectEvent
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // By the time this runs the tab has already changed. If the old tab is dirty, the new tab
        // is parked in TEMP_PAGE_CACHE and the old one in CLOSE_PAGE_CACHE until the confirm is
        // answered; otherwise the new tab becomes current at once.
        String currentTab = ((Tab) tabSelectEvent.getSource()).getCurrentTab();
        String oldTab = this.getView().getPageCache().get(SETTINGPAGECACHE);
        if (EmptyUtil.isNoEmpty(oldTab) && !oldTab.equals(currentTab) )
        {
            if (EmptyUtil.isNoEmpty(this.getView().getViewNoPlugin(oldTab))
                    && Boolean.parseBoolean(this.getView().getViewNoPlugin(oldTab).getPageCache().get(DATACHANGE))){
                //加入一个临时界面，目的是当打开老的界面而不是切换到新的界面后，不会弹出是否保存操作提示弹窗
                this.getView().getPageCache().put(TEMP_PAGE_CACHE,currentTab);
                this.getView().getPageCache().put(CLOSE_PAGE_CACHE,oldTab);
                this.getView().showConfirm(getConfirmMsg(), MessageBoxOptions.YesNoCancel,
                        new ConfirmCallBackListener(TABLECLICK_CONFIRM, this));
            }else {
                this.getView().getPageCache().put(SETTINGPAGECACHE,currentTab);
            }
        }else {
            this.getView().getPageCache().put(SETTINGPAGECACHE,currentTab);
        }
    }

    /**
     * 关闭所有打开的参数设置页面，通过客户端api实现
     * @param tabKeys
     */
    private void batchCloseParamForm(Collection<String> tabKeys) {
        // For every page id, closes the server-side view if one exists, then sends a single
        // closeWindow action carrying all the ids. It clears the map and the three page keys,
        // leaving no current, pending or queued page. Callers pass values of a freshly
        // deserialized map, so clearing the cached map does not disturb the loop.
        if (EmptyUtil.isEmpty(tabKeys)) {
            return;
        }
        List<Map<String,String>> needCloseTabs = new ArrayList<>(tabKeys.size());
        Iterator<String> tabKeyIterator =tabKeys.iterator();
        while (tabKeyIterator.hasNext()) {
            String tabKey =  tabKeyIterator.next();
            IFormView  formView = SessionManager.getCurrent().getViewNoPlugin(tabKey);
            if (formView != null) {
                formView.close();
            }
            needCloseTabs.add(Collections.singletonMap("pageId", tabKey));
        }
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.addAction("closeWindow", needCloseTabs);
        // 清空pageViews
        removeAllPageView();
        this.getPageCache().remove(SETTINGPAGECACHE);
        this.getPageCache().remove(TEMP_PAGE_CACHE);
        this.getPageCache().remove(CLOSE_PAGE_CACHE);

    }

    /**
     * 获取page的缓存信息,格式：formId,pageId
     *
     * @return pageCache
     */
    private Map<String,String> getPageView() {
        // Each call deserializes a fresh copy, so changes to it must be written back through
        // refreshPageViewCache.
        String pageViewCacheStr = this.getPageCache().get(PAGE_VIEWS);
        return (Map<String,String>)SerializationUtils.deSerializeFromBase64(pageViewCacheStr);
    }

    /**
     * 新增或修改pageCache
     *
     * @param key       formId
     * @param pageViewId pageId
     */
    private void putPageView(String key,String pageViewId) {
        refreshPageViewCache(key,pageViewId,"put");
    }

    /**
     * 移除全部pageCache
     */
    private void removeAllPageView() {
        refreshPageViewCache(null,null,"removeAll");
    }

    /**
     * 通过pageId移除页面
     * @param pageViewId
     */
    private void removePageViewByPageViewId(String pageViewId) {
        refreshPageViewCache(null,pageViewId,"removeByPageViewId");
    }
    /**
     * 刷新pageCache
     *
     * @param key       formId
     * @param refreshType
     */
    private void refreshPageViewCache(String key,String pageViewId, String refreshType) {
        // Reads the map, applies one change and writes the whole map back. An unknown refreshType
        // rewrites it unchanged.
        Map<String,String> pageViewMap = getPageView();
        switch (refreshType) {
            case "put":
                pageViewMap.put(key,pageViewId);
                break;
            case "remove":
                pageViewMap.remove(key);
                break;
            case "removeByPageViewId":
                // Removes every formId entry that points to that pageId.
                pageViewMap.values().removeIf(value -> value.equals(pageViewId));
                break;
            case "removeAll":
                pageViewMap.clear();
                break;
            default:
                break;
        }
        this.getPageCache().put(PAGE_VIEWS, SerializationUtils.serializeToBase64(pageViewMap));
    }

    /**
     * 获取参数表单中包含打印格式、打印模板值的表单id
     * @param formId formId
     * @return boolean
     */
    private boolean isContainPrintValue(String formId) {
        // Only these three form ids count as print forms for the caption check.
        Set<String> stringSet = new HashSet<>(Arrays.asList( "tda_acct_queryparamset",  "tda_finance_param" , "tda_security_param"));
        return stringSet.contains(formId);
    }

    private void showSaveSuccessTip() {
        // Called only from the confirm callbacks after their saves.
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。","TdaParamSettingPlugin_11", "tmc-tda-formplugin" , new Object[0]));
    }

    private String getConfirmMsg(){
        // Shared by all three dirty-data confirms, so the wording stays the same for tree clicks,
        // tab switches and closing.
        return ResManager.loadKDString("检测到您有更改内容，是否保存修改？若不保存，将丢失这些更改。", "TdaParamSettingPlugin_12", "tmc-tda-formplugin" , new Object[0]);
    }
}
