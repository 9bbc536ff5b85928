/*
 * Saves the filter conditions of a decision analysis drill version and hands a version number and
 * state back to the opening page. A new record is saved normally with a fresh version number; for
 * an existing record the save is cancelled and the code instead reuses the record, reuses a
 * matching stored version, or clones the form into a new version, then closes the form. Each path
 * ends in setReturnVal, which passes state, version, id, org view and query date to the parent.
 */
package kd.tmc.tda.formplugin.anls.home;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.tmc.fbp.common.helper.SnapDataHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.enums.SnapDataStateEnum;
import kd.tmc.tda.common.helper.TdaParameterHelper;

/**
 * @Description: 决策分析主题配置(钻取)过滤条件
 */
public class DecisionAnlsFiltersEditPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnset");
        this.addItemClickListeners("btnset");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate op=(AbstractOperate)args.getSource();
        if ("save".equalsIgnoreCase(op.getOperateKey())) {
            // An empty id means the record has never been saved; the version helper builds the
            // number from the org view, used as both number and name, and the save then goes
            // ahead.
            if(EmptyUtil.isEmpty(getModel().getValue("id"))){

                //创建版本
                DynamicObject orgView = (DynamicObject)this.getModel().getValue("orgview");
                String version = SnapDataHelper.createDecisAnlsVersion(orgView);
                this.getModel().setValue("number", version);
                this.getModel().setValue("name", version);
                this.getModel().setValue("org", RequestContext.get().getOrgId());
                this.getModel().setValue("modifier", RequestContext.get().getCurrUserId());
                this.getModel().setValue("modifytime", DateUtils.getCurrentTime());

                // A new version starts in the loading state.
                setReturnVal(SnapDataStateEnum.LOADING.getValue(),version);
            }else{
                //如有字段变化，重新生成版本数据，父页面不刷新，如无字段变化，取已有数据，父页面刷新
                checkIsGenNewVersion();
                // The save is cancelled: when a new version is needed it is written as a separate
                // record by generateNewSet, so the opened record itself is not saved from here.
                args.setCancel(true);
                this.getModel().setDataChanged(false);//关闭提示
                this.getView().invokeOperation("close");
            }
        }
    }

    private void setReturnVal(String state,String version){
        Map returnData = new HashMap();
        returnData.put("state", state);
        returnData.put("version", version);
        returnData.put("id", this.getModel().getValue("id"));
        returnData.put("orgview", this.getModel().getValue("orgview"));
        returnData.put("querydate", this.getModel().getValue("querydate"));
        this.getView().returnDataToParent(returnData);
    }

    /**
     * 如数据未变化，不新增版本
     * 如已存在相同的快照数据，不新增版本
     */
    private void checkIsGenNewVersion() {
        //编辑页面只有编辑、新增状态，且新增状态已立即保存
        //判断是否为重刷生成
        Boolean isUpdate = (Boolean)this.getModel().getValue("isupdate");
        // A refresh request (isupdate true) always creates a new version; otherwise one is created
        // only when a checked property changed and no other stored version has the same values.
        if(!isUpdate){//非重刷生成
            boolean isModify = false;
            Object id = this.getModel().getValue("id");
            DynamicObject set = TmcDataServiceHelper.loadSingleFromCache(id, "tda_decisanlsversion", SnapDataHelper.getCheckChangeProperty());
            String[] propertys = SnapDataHelper.getCheckChangeProperty().split(",");
            for (String property : propertys) {
                Object bdVal = set.get(property);
                Object newVal = this.getModel().getValue(property);
                // Stored and current values are compared as JSON strings, so the first property
                // whose serialized form differs marks the record as modified.
                if(!SerializationUtils.toJsonString(bdVal).equals(SerializationUtils.toJsonString(newVal))){
                    isModify = true;
                    break;
                }
            }
            if(isModify){
                //检查数据库遗留【初始化】的版本
                String bdVersion = getDBExistSet();
                if(EmptyUtil.isEmpty(bdVersion)){
                    generateNewSet();
                }
            }else{
                // Nothing changed: the parent gets the record's own number and state.
                String version = (String)this.getModel().getValue("number");
                String state = (String)this.getModel().getValue("versionstate");
                setReturnVal(state, version);
            }
        }else{
            generateNewSet();
        }
    }

    /**
     * 遍历数据库是否有初始化的版本
     */
    private String getDBExistSet(){
        Object id = this.getModel().getValue("id");
        // Looks for another version whose checked properties all equal the current values; base
        // data values are matched by primary key.
        QFilter filter = new QFilter("id","!=", id);
        String[] propertys = SnapDataHelper.getCheckChangeProperty().split(",");
        for (String property : propertys) {
            Object val = this.getModel().getValue(property);
            if(val instanceof DynamicObject){
                filter.and(new QFilter(property,"=", ((DynamicObject)val).getPkValue()));
            }else{
                filter.and(new QFilter(property,"=", val));
            }
        }
        DynamicObject set = TmcDataServiceHelper.loadSingle("tda_decisanlsversion", "number,versionstate,createtime,modifier,modifytime,enable,status", filter.toArray());

        if(EmptyUtil.isEmpty(set)){
            return null;//此过滤条件的数据未生成
        }
        //否则检查是否能使用此版本的数据，根据系统参数判断
        Long orgId = RequestContext.get().getOrgId();
        int updateTime = TdaParameterHelper.getAppIntParameter(orgId, "updatetime");
        //判断已生成的版本与当前打开时间是否存在超过参数时间的
        int diffTime = DateUtils.getDiffMinute(set.getDate("createtime"), DateUtils.getCurrentTime());
        if(updateTime > 0 && diffTime > updateTime){//超出更新时间，重刷生成
            set.set("modifier", RequestContext.get().getCurrUserId());
            set.set("modifytime", DateUtils.getCurrentTime());
            set.set("versionstate", SnapDataStateEnum.LOADING.getValue());
            TmcOperateServiceHelper.execOperate("save", "tda_decisanlsversion", new DynamicObject[]{set}, OperateOption.create());
        }
        // The parent receives the stored version's number and its state, which is loading if it
        // was just reset.
        if(EmptyUtil.isNoEmpty(set)){
            String version = set.getString("number");
            String state = set.getString("versionstate");
            setReturnVal(state, version);
            return version;
        }else{
            return null;
        }
    }

    /**
     *生成新的条件数据集,设置版本待生成，设置为返回值
     */
    private void generateNewSet(){
        // The clone takes every value of the form, then gets a new global id so saving it adds a
        // record instead of overwriting the opened one; creator, times and org are set to the
        // current user and org.
        DynamicObject newSet = TmcDataServiceHelper.clone(this.getModel().getDataEntity());
        newSet.set("versionstate", SnapDataStateEnum.LOADING.getValue());
        DynamicObject orgView = (DynamicObject)this.getModel().getValue("orgview");
        String version = SnapDataHelper.createDecisAnlsVersion(orgView);
        newSet.set("id", DBServiceHelper.genGlobalLongId());
        newSet.set("number", version);
        newSet.set("name", version);
        newSet.set("creator", RequestContext.get().getCurrUserId());
        newSet.set("createtime", DateUtils.getCurrentTime());
        newSet.set("modifier", RequestContext.get().getCurrUserId());
        newSet.set("modifytime", DateUtils.getCurrentTime());
        newSet.set("org", RequestContext.get().getOrgId());
        newSet.set("orgview", orgView.getPkValue());
        TmcOperateServiceHelper.execOperate("save", "tda_decisanlsversion", new DynamicObject[]{newSet}, OperateOption.create());
        setReturnVal(SnapDataStateEnum.LOADING.getValue(),version);

    }
}
