/*
 * Backs the user default-settings edit page for analysis. When a new record is created, it
 * preselects the first organization view the current user is authorized for. After binding, it
 * stores the theme the record started with in the page cache. Before any operation, it copies the
 * id of the user's existing tda_userdefaultset record into an empty model id. After a successful
 * save, it returns the org view, the amount unit and a theme-change flag to the parent, then
 * closes. The org view F7 is limited to the user's authorized views.
 */
package kd.tmc.tda.formplugin.anls.home;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.TdaCommonHelper;

/**
 * 分析设置用户默认值编辑页插件类
 */
public class DecisionAnlsUserDefaultEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    public static final String SAVE = "save";

    public static final String ID = "id";

    @Override
    public void afterCreateNewData(EventObject e) {
        // Only the first row of the authorized org view dataset is used; if the user has none,
        // orgview is left unset.
        DataSet orgViewDataSet = TmcOrgDataHelper.getAuthorizedBankOrgViewDataSet(RequestContext.get().getCurrUserId());
        if (orgViewDataSet.hasNext()) {
            Row row = orgViewDataSet.next();
            Long orgViewId = row.getLong("id");
            getModel().setValue("orgview", orgViewId);
        }
        // The dataset is closed after at most one row has been read, whether or not a row existed.
        orgViewDataSet.close();
    }

    @Override
    public void afterBindData(EventObject e) {
        // 记录原始主题
        String oldTheme = (String) this.getModel().getValue("theme");
        // 更新页面缓存
        if( EmptyUtil.isNoEmpty(oldTheme) ) {
            // An empty starting theme is never cached, so a later read of "oldtheme" gets nothing,
            // and any non-empty theme chosen afterwards counts as a change.
            this.getPageCache().put("oldtheme",oldTheme);
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        AbstractOperate op = (AbstractOperate) args.getSource();
        // 保存操作
        if (SAVE.equalsIgnoreCase(op.getOperateKey())) {
            // 保存成功,返回父页面并关闭当前页面
            if (args.getOperationResult().isSuccess()) {
                Map<String, Object> returnData = new HashMap<>(16);
                returnData.put("orgview", getModel().getValue("orgview"));
                returnData.put("amountunit", getModel().getValue("amountunit"));

                // 判断主题是否更行
                String oldTheme = this.getPageCache().get("oldtheme");
                String newTheme = (String) this.getModel().getValue("theme");
                // For example, old "white" and new "blue" adds changeTheme="change". A new theme
                // that is empty adds no flag, even if the old one was set.
                if(EmptyUtil.isNoEmpty(newTheme) && !newTheme.equals(oldTheme)){
                    returnData.put("changeTheme","change");
                }

                // 给父页面返回值
                getView().returnDataToParent(returnData);
                // 关闭当前页面
                getView().close();
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The user's existing settings record is looked up by user id; nothing changes when the
        // user field is empty.
        super.beforeDoOperation(args);
        DynamicObject user = (DynamicObject)this.getModel().getValue("user");
        if (user != null) {
            QFilter filter = new QFilter("user.id", "=", user.getLong("id"));
            DynamicObject set = BusinessDataServiceHelper.loadSingleFromCache("tda_userdefaultset", "id, orgview,amountunit,user", filter.toArray());
            // The id is copied only while the model id is still empty, so an id that is already
            // present is never overwritten.
            if (set != null && EmptyUtil.isEmpty(this.getModel().getValue("id"))) {
                this.getModel().setValue("id",set.getLong("id"));
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        BasedataEdit orgView = getControl("orgview");
        // The F7 listener is registered here so that beforeF7Select can narrow the org view list.
        orgView.addBeforeF7SelectListener(this);
    }

    /**
     * 根据默认值设置，过滤该用户所拥有的组织视图
     * @param args
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        String propName = args.getProperty().getName();
        // The cast assumes the F7 opens as a list, because its list filter parameters are changed
        // below.
        ListShowParameter listShowParameter = (ListShowParameter) args.getFormShowParameter();
        if (StringUtils.equals("orgview", propName)) {
            List<Long> authOrgViewList = null;
            DataSet orgViewDataSet = TmcOrgDataHelper.getAuthorizedBankOrgViewDataSet(RequestContext.get().getCurrUserId());
            if (!orgViewDataSet.isEmpty()) {
                DynamicObjectCollection dyCollection = ORM.create().toPlainDynamicObjectCollection(orgViewDataSet);
                if (dyCollection != null) {
                    // The default function org view id is dropped unless the home plugin reports
                    // that the default org view is enabled.
                    authOrgViewList = dyCollection.stream().map(r -> r.getLong("id"))
                            .filter(r -> DecisionAnlsVisualResHomePlugin.isEnableDefaultOrgView() || !TdaCommonHelper.DEFAULT_FUN_ORG_VIEW_ID.equals(r))
                            .collect(Collectors.toList());
                }
            }
            orgViewDataSet.close();
            // If the user has no authorized views, authOrgViewList stays null, and that value is
            // what goes into the "in" filter.
            QFilter qFilter = new QFilter("id", "in", authOrgViewList);
            listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }
}
