/*
 * Edits application scenario parameters, including three conditions on bank accounts (position,
 * supported bank, cross-border), each shown in a field paired with a tag field that holds the
 * condition as JSON. Clicking a condition field opens a modal condition editor over the
 * bd_accountbanks properties. closedCallBack then stores the returned JSON in the tag field and a
 * short description in the visible field. Clicking the matching view button lists the bank
 * accounts that the stored condition selects. The close callback's action id is the condition
 * field key, which links the editor result back to its field. Edits mark the page as changed, and
 * emptying a condition field also clears its tag.
 */
package kd.tmc.tda.formplugin.anls.basicparam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.BasicParamSetFormDataHelper;
import kd.tmc.tda.common.helper.CtrlConditionHelper;

public class BasicParamApplicationPlugin extends AbstractBillPlugIn {
    //位置适用条件
    public static final String POSITION_APPLYCONDITION = "positionapplycondition";
    //支持银行适用条件
    public static final String BE_APPLYCONDITION = "bankapplycondition";
    //跨境适用条件
    public static final String ABROAD_APPLYCONDITION = "abroadapplycondition";
    //位置适用条件查看
    public static final String POSITION_VIEW_BTN = "positionbtn";
    //支持银行适用条件查看
    public static final String BE_VIEW_BTN = "bebtn";
    //跨境适用条件查看
    public static final String ABROAD_VIEW_BTN = "abroadbtn";

    /**
     * Tag fields holding each condition's JSON; getConditionTagKey maps each condition field to
     * its tag.
     */
    public static final String PAPPLYCONDITION_TAG = "positionapplyconditiontag";
    public static final String BAPPLYCONDITION_TAG = "bankapplyconditiontag";
    public static final String AAPPLYCONDITION_TAG = "abroadapplyconditiontag";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the three condition fields and the three view buttons, so click receives these
        // six keys.
        this.addClickListeners(new String[]{POSITION_APPLYCONDITION,BE_APPLYCONDITION,ABROAD_APPLYCONDITION,POSITION_VIEW_BTN,BE_VIEW_BTN,ABROAD_VIEW_BTN});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // jsonStr and chooseJson are set only for condition fields and jsonBtnView only for view
        // buttons, so at most one of the two branches below runs; an unknown key leaves all three
        // null and does nothing.
        String jsonStr=null;
        String jsonBtnView=null;
        String chooseJson=null;
        switch (key) {
            case POSITION_APPLYCONDITION:
                jsonStr = (String)this.getModel().getValue(PAPPLYCONDITION_TAG);
                chooseJson=POSITION_APPLYCONDITION;
                break;
            case BE_APPLYCONDITION:
                jsonStr = (String)this.getModel().getValue(BAPPLYCONDITION_TAG);
                chooseJson=BE_APPLYCONDITION;
                break;
            case ABROAD_APPLYCONDITION:
                jsonStr = (String)this.getModel().getValue(AAPPLYCONDITION_TAG);
                chooseJson=ABROAD_APPLYCONDITION;
                break;
            case POSITION_VIEW_BTN:
                jsonBtnView = (String)this.getModel().getValue(PAPPLYCONDITION_TAG);
                break;
            case BE_VIEW_BTN:
                jsonBtnView = (String)this.getModel().getValue(BAPPLYCONDITION_TAG);
                break;
            case ABROAD_VIEW_BTN:
                jsonBtnView = (String)this.getModel().getValue(AAPPLYCONDITION_TAG);
                break;
        }
        if(chooseJson!=null){
            // The editor is given the serialized property tree of bd_accountbanks, so conditions
            // are built from bank account fields.
            MainEntityType mainType = EntityMetadataCache.getDataEntityType("bd_accountbanks");
            PropTreeBuildOption option = new PropTreeBuildOption();
            option.setCurrentEntity("bd_accountbanks");
            TreeNode billTreeNode = FormTreeBuilder.buildDynamicPropertyTree(mainType, option);
            String fldNodes = SerializationUtils.toJsonString(billTreeNode);
            showConditionForm(jsonStr,mainType.getName(),fldNodes,chooseJson);
        }
        if(jsonBtnView!=null){
            getViewBtnContent(jsonBtnView);
        }
    }

    private void getViewBtnContent(String jsonBtnView) {
        // The stored condition JSON is turned into a list filter for bd_accountbanks; when the
        // helper gives none, an id = null filter is set, so the list still opens with a filter
        // applied.
        QFilter qFilter = CtrlConditionHelper.getFilterFromTag("bd_accountbanks",jsonBtnView);
        if(qFilter==null){
            qFilter=new QFilter("id","=",null);
        }
        ListShowParameter listShow = ShowFormHelper.createShowListForm("bd_accountbanks",false);
        listShow.getOpenStyle().setShowType(ShowType.Modal);
        listShow.setFormId("bos_list");
        listShow.setCaption(ResManager.loadKDString("适用条件银行账户列表","FundCcrSetAcctViewPlugin_0","tmc-tda-formplugin", new Object[0]));
        listShow.getListFilterParameter().setFilter(qFilter);
        this.getView().showForm(listShow);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Unlike the generic form, the helper is called with the fixed entity
        // tda_application_scenarios and 1, and each property of the result is copied into the
        // model by name as a string.
        DynamicObject dynamicObject= BasicParamSetFormDataHelper.buildBasicParamSetForm("tda_application_scenarios", 1);
        if(EmptyUtil.isNoEmpty(dynamicObject)){
            DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
            for(IDataEntityProperty dataEntityProperty:properties){
                this.getModel().setValue(dataEntityProperty.getName(),dynamicObject.getString(dataEntityProperty.getName()));
            }
        }
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String sourceFldKey = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Only callbacks from the three condition editors are handled, because the action id is
        // the field key passed in showConditionForm.
        if(isApplyConditionKey(sourceFldKey)){
            setApplyConditionInfo((String)returnData,sourceFldKey);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        ChangeData[] changeSet = e.getChangeSet();
        String keyTag = getConditionTagKey(e.getProperty().getName());
        // Only real changes count: a null new value, or one equal to the old value, does nothing.
        if(changeSet[0].getNewValue()!=null&&!changeSet[0].getNewValue().equals(changeSet[0].getOldValue())){
            this.getView().getPageCache().put("dataChange","true");
            // Example: clearing positionapplycondition also clears positionapplyconditiontag, so
            // no condition stays behind; fields without a tag get null from getConditionTagKey and
            // are skipped.
            if(EmptyUtil.isNoEmpty(keyTag)&&EmptyUtil.isEmpty(this.getModel().getValue(e.getProperty().getName()))){
                this.getModel().setValue(keyTag,null);
            }
        }
    }
    /**
     * 打开公共控件条件表达式编辑器
     */
    private void showConditionForm(String conditionJson,String entityNumber, String fieldNodes,String chooseJson) {
        // The editor receives the stored condition as formula, plus the entity number and its
        // field tree as treenodes; chooseJson becomes the callback action id, so closedCallBack
        // knows which field to fill.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fcs_ctrlcondition");

        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("onlyheadfield","true");
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        showParameter.getCustomParams().put("hiddenexpression","true");
        CloseCallBack closeCallBack = new CloseCallBack(this, chooseJson);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
    private void setApplyConditionInfo(String returnData,String sourceFldKey) {
        // A blank result leaves both fields unchanged.
        if(StringUtils.isNotBlank(returnData)){
            CRCondition condition = SerializationUtils.fromJsonString(returnData, CRCondition.class);
            // The full JSON is kept in the tag field, and the visible field gets only the
            // description.
            this.getModel().setValue(getConditionTagKey(sourceFldKey), returnData);
            String desc=condition.getExprDesc();
            // Descriptions up to 50 characters are kept whole; longer ones are cut to their first
            // 40 characters plus six dots, so 60 characters become 40 + "......".
            if(desc.length()>50){
                desc=desc.substring(0,40)+"......";
            }
            this.getModel().setValue(sourceFldKey,desc);
        }
    }

    private boolean isApplyConditionKey(String key) {
        // Membership test over the three condition field keys; a null key gives false.
        List<String> stringList = new ArrayList<String>(Arrays.asList(POSITION_APPLYCONDITION,BE_APPLYCONDITION,ABROAD_APPLYCONDITION));
        return stringList.contains(key);
    }

    /**
     * Maps a condition field key to its tag field key and returns null for any other key.
     */
    private String getConditionTagKey(String key) {
        switch (key) {
            case POSITION_APPLYCONDITION:
                return PAPPLYCONDITION_TAG;
            case BE_APPLYCONDITION:
                return BAPPLYCONDITION_TAG;
            case ABROAD_APPLYCONDITION:
                return AAPPLYCONDITION_TAG;
            default:
                return null;
        }
    }
}
