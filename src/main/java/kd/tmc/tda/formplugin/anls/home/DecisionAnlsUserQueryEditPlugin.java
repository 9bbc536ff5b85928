/*
 * Implements the dimension query dialog that the home pages share. It starts from the parent
 * page's org view, org, query date, currency and amount unit. Both F7s go through beforeF7Select,
 * which branches on the property name: org views are limited to authorized ones, and orgs require
 * an org view and are limited by cached permissions. Picking an org view resets org to that view's
 * root permission org, and picking an org resets currency to that org's base currency. A
 * successful "next" operation sends the five values back to the parent and closes the dialog.
 */
package kd.tmc.tda.formplugin.anls.home;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.TdaCommonHelper;

/**
 * 用户多维度分析表统计的维度查询页，所有首页共用
 */
public class DecisionAnlsUserQueryEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static final String NEXT = "next";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit orgview = this.getView().getControl("orgview");
        // One listener instance serves both the orgview and org fields; beforeF7Select tells them
        // apart by property name.
        orgview.addBeforeF7SelectListener(this);

        BasedataEdit org = this.getView().getControl("org");
        org.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 从父页面带入查询条件
        this.getModel().setValue("orgview", this.getView().getParentView().getModel().getValue("orgview"));
        // The parent view is read directly, so this dialog expects to be opened from a page whose
        // model has these five fields.
        this.getModel().setValue("org", this.getView().getParentView().getModel().getValue("org"));
        this.getModel().setValue("querydate", this.getView().getParentView().getModel().getValue("querydate"));
        this.getModel().setValue("currency", this.getView().getParentView().getModel().getValue("currency"));
        this.getModel().setValue("amountunit", this.getView().getParentView().getModel().getValue("amountunit"));
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        String propName = args.getProperty().getName();
        ListShowParameter listShowParameter = (ListShowParameter) args.getFormShowParameter();
        if (StringUtils.equals("orgview", propName)) {
            List<Long> authOrgViewList = null;
            DataSet orgViewDataSet = TmcOrgDataHelper.getAuthorizedBankOrgViewDataSet(RequestContext.get().getCurrUserId());
            if (!orgViewDataSet.isEmpty()) {
                DynamicObjectCollection dyCollection = ORM.create().toPlainDynamicObjectCollection(orgViewDataSet);
                if (dyCollection != null) {
                    // This is the same authorized-view filter as the defaults page, except that
                    // the default-org-view flag is read from AbstractDecisionAnlsHomePlugin.
                    authOrgViewList = dyCollection.stream().map(r -> r.getLong("id"))
                            .filter(r -> AbstractDecisionAnlsHomePlugin.isEnableDefaultOrgView() || !TdaCommonHelper.DEFAULT_FUN_ORG_VIEW_ID.equals(r))
                            .collect(Collectors.toList());
                }
            }
            orgViewDataSet.close();
            QFilter qFilter = new QFilter("id", "in", authOrgViewList);
            listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        } else if (StringUtils.equals("org", propName)) {
            DynamicObject orgView = (DynamicObject) getModel().getValue("orgview");
            // Org selection depends on the chosen org view, so the F7 is cancelled with a tip
            // until an org view exists.
            if (EmptyUtil.isEmpty(orgView)) {
                this.getView().showTipNotification(ResManager.loadKDString("组织视图为空，请先选择组织视图。", "DecisionAnlsUserQueryEditPlugin_0", "tmc-tda-formplugin", new Object[0]));
                args.setCancel(true);
            } else {
                // The org view's number is passed to the list page as the custom parameter
                // "orgViewSchemeNumber".
                listShowParameter.setCustomParam("orgViewSchemeNumber", orgView.getString("number"));
                String appId = getView().getFormShowParameter().getAppId();
                String parentFormId = (String) getView().getFormShowParameter().getCustomParam("parentFormId");
                // Permitted orgs are fetched by current user, app id, the "parentFormId" custom
                // parameter and a fixed permission item id. An empty result adds no id filter at
                // all.
                List<Long> authorizedOrgId = TmcOrgDataHelper.getCacheUserPermission(RequestContext.get().getCurrUserId(), appId, parentFormId, "47150e89000000ac");
                if (EmptyUtil.isNoEmpty(authorizedOrgId)) {
                    QFilter qFilter = new QFilter("id", "in", authorizedOrgId);
                    listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
                }

            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        if ("orgview".equals(property)) {
            DynamicObject orgview = (DynamicObject) getModel().getValue("orgview");
            if (EmptyUtil.isNoEmpty(orgview)) {
                Long orgViewId = orgview.getLong("id");
                // Changing the org view replaces org with that view's root permission org. The
                // page cache "org" entry mirrors it and is set to null when no root org is found.
                Long orgId = TdaCommonHelper.getRootPermOrgIdByOrgView(orgViewId);
                getModel().setValue("org", orgId);
                if (EmptyUtil.isNoEmpty(orgId)) {
                    getPageCache().put("org", String.valueOf(orgId));
                } else {
                    getPageCache().put("org", null);
                }
            }
        } else if ("org".equals(property) && EmptyUtil.isNoEmpty(getModel().getValue("org"))) {
            // This branch runs only when org has a non-empty new value; clearing org leaves
            // currency unchanged.
            DynamicObject org = (DynamicObject) getModel().getValue("org");
            getModel().setValue("currency", getDefaultCurrencyByOrg(org.getLong("id")));
            // The currency field is updated and then explicitly refreshed on the view after the
            // model change.
            getView().updateView("currency");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Values are returned only when the operation key is exactly "next" and it succeeded;
        // otherwise the dialog stays open.
        if (NEXT.equals(operateKey) && args.getOperationResult().isSuccess()) {
            Map<String, Object> returnData = new HashMap<>(16);
            returnData.put("orgview", getModel().getValue("orgview"));
            returnData.put("org", getModel().getValue("org"));
            returnData.put("querydate", getModel().getValue("querydate"));
            returnData.put("currency", getModel().getValue("currency"));
            returnData.put("amountunit", getModel().getValue("amountunit"));
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

    /**
     * Returns the org's base currency id. It returns 0 when orgId is null or neither lookup
     * returns a currency, and that 0 is then written into the currency field.
     */
    private Long getDefaultCurrencyByOrg(Long orgId) {
        long currency = 0L;
        if (orgId != null) {
            DynamicObject standardCurrency = TmcBusinessBaseHelper.getBaseCurrency(orgId);
            DynamicObject baseCurrency;
            if (standardCurrency == null) {
                baseCurrency = TmcBusinessBaseHelper.getBaseCurrency(orgId);
            } else {
                baseCurrency = standardCurrency;
            }

            if (baseCurrency != null) {
                currency = baseCurrency.getLong("id");
            }
        }
        return currency;
    }

}
