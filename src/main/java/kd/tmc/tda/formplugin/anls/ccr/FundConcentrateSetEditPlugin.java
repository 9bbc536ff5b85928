/*
 * Edits a fund concentration setting in which each entry row carries an applying condition on bank
 * accounts, and the org view is picked from the user's authorized views. Clicking the condition
 * description opens the fcs_ctrlcondition form with the row's stored JSON and the bd_accountbanks
 * field tree. Its close callback, keyed by the same action id, stores the returned JSON in
 * applycondition_tag and a shortened text in applyconditiondesc. Clearing the description by hand
 * also clears the tag, keeping the two fields in step.
 */
package kd.tmc.tda.formplugin.anls.ccr;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.formplugin.anls.home.AbstractDecisionAnlsHomePlugin;

public class FundConcentrateSetEditPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * Id of the default fund org view, removed from the org view choices here and in
     * FundCcrSetListPlugin when the default org view is not enabled.
     */
    public static final Long DEFAULT_FUN_ORG_VIEW_ID =8L;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("applyconditiondesc");
        BasedataEdit orgview = this.getView().getControl("orgview");
        orgview.addBeforeF7SelectListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("applyconditiondesc".equals(key)) {

            int rowIndex = this.getModel().getEntryCurrentRowIndex("entry");
            // Null for a row that has no condition yet; passed to the condition form as its
            // starting formula.
            String json = (String) this.getModel().getValue("applycondition_tag", rowIndex);

            MainEntityType mainType = EntityMetadataCache.getDataEntityType("bd_accountbanks");
            PropTreeBuildOption option = new PropTreeBuildOption();
            option.setCurrentEntity("bd_accountbanks");
            // The property tree of bd_accountbanks, serialized to JSON, gives the condition form
            // the fields it can build conditions on.
            TreeNode billTreeNode = FormTreeBuilder.buildDynamicPropertyTree(mainType, option);
            String fldNodes = SerializationUtils.toJsonString(billTreeNode);

            showConditionForm(json, mainType.getName(), fldNodes);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        if ("orgview".equals(property)) {
            //过滤出当前操作用户有权限的资金组织视图
            DataSet authDs = TmcOrgDataHelper.getAuthorizedBankOrgViewDataSet(RequestContext.get().getCurrUserId());
            DataSet ds = authDs;
            if (!AbstractDecisionAnlsHomePlugin.isEnableDefaultOrgView()) {
                // The id is spliced into the DataSet filter expression; the filtered set is a new
                // DataSet, hence both sets are closed below.
                ds = ds.filter("id != " + DEFAULT_FUN_ORG_VIEW_ID);
            }

            Set<Long> ids = new HashSet<>(16);
            while (ds.hasNext()) {
                ids.add(ds.next().getLong("id"));
            }
            ds.close();
            authDs.close();
            // Added to the picker's list filters, so only authorized views can be chosen.
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", ids));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String sourceFldKey = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Matches the action id given to the CloseCallBack in showConditionForm, so only returns
        // from the condition form are handled here.
        if ("applyconditiondesc".equals(sourceFldKey)) {
            setApplyConditionInfo((String) returnData);
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        int rowIndex = this.getModel().getEntryCurrentRowIndex("entry");

        // When the user empties the description, the tag is cleared without firing another
        // property change, so a stored condition never outlives its description.
        if ("applyconditiondesc".equals(propName)){
            Object value = this.getModel().getValue(propName,rowIndex);
            if (EmptyUtil.isEmpty(value)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(),
                        "applycondition_tag", null, rowIndex);
            }
        }
    }

    /**
     * 弹出条件设置界面
     *
     * @param conditionJson
     * @param entityNumber
     */
    private void showConditionForm(String conditionJson, String entityNumber, String fieldNodes) {

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fcs_ctrlcondition");
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("onlyheadfield", "true");
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        showParameter.getCustomParams().put("hiddenexpression", "true");
        showParameter.setCloseCallBack(new CloseCallBack(this, "applyconditiondesc"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    private void setApplyConditionInfo(String returnData) {
        // A blank return leaves the row's condition and description as they were.
        if (StringUtils.isNotBlank(returnData)) {
            // The JSON is parsed only to get the expression description; the raw returned string
            // is what gets stored in the tag.
            CRCondition condition = SerializationUtils.fromJsonString(returnData, CRCondition.class);
            int row = this.getModel().getEntryCurrentRowIndex("entry");
            this.getModel().setValue("applycondition_tag", returnData, row);
            String desc = condition.getExprDesc();
            // Descriptions over 50 characters are cut to their first 40 plus six dots: a
            // 60-character text becomes 46 characters, while one of exactly 50 is kept whole.
            if (desc.length() > 50) {
                desc = desc.substring(0, 40) + "......";
            }
            this.getModel().setValue("applyconditiondesc", desc, row);
        }
    }
}
