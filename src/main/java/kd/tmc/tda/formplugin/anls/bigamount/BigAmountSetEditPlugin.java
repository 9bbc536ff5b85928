/*
 * Edit form for big-amount summary settings. Each of three clickable description fields opens a
 * modal condition editor built on the field tree of one entity: bank transaction detail, receipt
 * bill or payment bill. When the editor closes, the returned JSON condition is stored in a
 * matching "_tag" field and a shortened description is shown. The value of bigamountgetterway
 * decides which description fields are visible. A new form instead loads an existing settings
 * record from cache.
 */
package kd.tmc.tda.formplugin.anls.bigamount;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

/**
 * @Description 大额汇总设置编辑界面插件
 *
 */
public class BigAmountSetEditPlugin extends AbstractTmcBillEdit {

    /**
     * Keys of the three description controls. They serve as click keys here, and setTextVisible
     * shows or hides them.
     */
    private final static String TRADETEXTFIELDDES = "tradetextfielddes";
    private final static String RECTEXTFIELDDES = "rectextfielddes";
    private final static String PAYTEXTFIELDDES = "paytextfielddes";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without these listeners, click would not fire for the description fields.
        this.addClickListeners(new String[]{TRADETEXTFIELDDES, RECTEXTFIELDDES, PAYTEXTFIELDDES});
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Passing false makes bindData load an existing record into the model in place of the new
        // blank one.
        bindData(false);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Passing true only adjusts visibility from the cached value and leaves the loaded data as
        // it is.
        bindData(true);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Visibility is recomputed whenever the getter way changes, so the matching condition
        // fields appear at once.
        if ("bigamountgetterway".equals(propName)) {
            String value = (String) this.getModel().getValue("bigamountgetterway");
            setTextVisible(value);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String clickType = source.getKey();
        // The clicked control's key chooses the entity and tag field whose condition is edited.
        clickApplyCondition(clickType);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        Object returnData = event.getReturnData();
        // The action id is the callback id set in showConditionForm, the entity type's name,
        // matched here against the three entity numbers.
        switch (event.getActionId()) {
            case "bei_transdetail":
                setApplyConditionInfo((String) returnData, TRADETEXTFIELDDES, "tradetextfield_tag");
                break;
            case "cas_recbill":
                setApplyConditionInfo((String) returnData, RECTEXTFIELDDES, "rectextfield_tag");
                break;
            case "cas_paybill":
                setApplyConditionInfo((String) returnData, PAYTEXTFIELDDES, "paytextfield_tag");
                break;
            default:
        }
    }

    /**
     * 设置条件描述表达式参数说明
     *
     * @param returnData
     * @param textField
     * @param longTextField
     */
    private void setApplyConditionInfo(String returnData, String textField, String longTextField) {
        // A blank result leaves both stored fields unchanged.
        if (StringUtils.isNotBlank(returnData)) {
            CRCondition condition = SerializationUtils.fromJsonString(returnData, CRCondition.class);
            // The full JSON is kept in the tag field, so the editor can reopen it later from
            // clickApplyCondition.
            this.getModel().setValue(longTextField,returnData);
            String desc = condition.getExprDesc();
            // A description over 50 characters is cut to its first 40 plus "......"; a
            // 60-character description becomes 46 characters.
            if(desc.length()>50){
                desc = desc.substring(0,40)+ "......";
            }
            this.getModel().setValue(textField, desc);
        }
    }

    /**
     * 单击大额汇总选项,弹框编写条件
     *
     * @param clickType
     */
    private void clickApplyCondition(String clickType) {
        String entityNumber = "";
        String jsonTag = "";
        switch (clickType) {
            case TRADETEXTFIELDDES:
                entityNumber = "bei_transdetail";
                jsonTag = "tradetextfield_tag";
                break;
            case RECTEXTFIELDDES:
                entityNumber = "cas_recbill";
                jsonTag = "rectextfield_tag";
                break;
            case PAYTEXTFIELDDES:
                entityNumber = "cas_paybill";
                jsonTag = "paytextfield_tag";
                break;
            default:
        }
        // The stored condition JSON, possibly null, is passed so the editor opens on the current
        // condition.
        String json = (String) this.getModel().getValue(jsonTag);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        PropTreeBuildOption option = new PropTreeBuildOption();
        option.setCurrentEntity(entityNumber);
        // The entity's property tree is serialized to JSON and handed to the editor as its field
        // list.
        TreeNode billTreeNode = FormTreeBuilder.buildDynamicPropertyTree(mainType, option);
        String fldNodes = SerializationUtils.toJsonString(billTreeNode);
        showConditionForm(json, mainType.getName(), fldNodes);
    }

    /**
     * 弹出条件编辑界面
     *
     * @param conditionJson
     * @param entityNumber
     * @param fieldNodes
     */
    private void showConditionForm(String conditionJson, String entityNumber, String fieldNodes) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fcs_ctrlcondition");
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("onlyheadfield", "true");
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        showParameter.getCustomParams().put("hiddenexpression", "true");
        // The entity name becomes the callback action id that closedCallBack switches on.
        showParameter.setCloseCallBack(new CloseCallBack(this, entityNumber));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * 编辑界面加载数据
     *
     * @param isBindData
     */
    private void bindData(boolean isBindData) {
        // Reads every record of this form's entity from cache with only id and bigamountgetterway.
        Map<Object, DynamicObject> defaults = TmcDataServiceHelper.loadFromCache(this.getModel().getDataEntityType().getName(),
                "id, bigamountgetterway", null);
        if (!defaults.isEmpty()) {
            // Each cached record is loaded and applied in turn, so with several records the last
            // one iterated wins.
            for (DynamicObject defaultValue : defaults.values()) {
                if (!isBindData) {
                    IBillModel model = (IBillModel) this.getModel();
                    model.load(defaultValue.getPkValue());
                }
                String bigamountgetterway = defaultValue.getString("bigamountgetterway");
                setTextVisible(bigamountgetterway);
            }
        }
    }

    /**
     * 设置界面文本和大额取数条件显示
     *
     * @param bigamountgetterway
     */
    private void setTextVisible(String bigamountgetterway) {
        // Only "1" shows the transaction detail condition; any other value, null included, shows
        // the receipt and payment conditions.
        if ("1".equals(bigamountgetterway)) {
            getView().setVisible(true, TRADETEXTFIELDDES);
            getView().setVisible(false, RECTEXTFIELDDES, PAYTEXTFIELDDES);
        } else {
            getView().setVisible(false, TRADETEXTFIELDDES);
            getView().setVisible(true, RECTEXTFIELDDES, PAYTEXTFIELDDES);
        }
    }

}
