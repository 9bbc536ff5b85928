/*
 * Fills a generic basic parameter form with stored values when it opens and keeps fields from
 * being left empty. On new data, the helper builds an object for this form's entity, and each of
 * its properties is copied into the model by name as a string. On each property change, the page
 * cache is flagged when the helper says the change counts, and an emptied field is set to its
 * default.
 */
package kd.tmc.tda.formplugin.anls.basicparam;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.BasicParamSetFormDataHelper;

public class BasicGenericParamSetFormPlugin extends AbstractFormPlugin {
    //动碎定义来源-交易明细
    public static final String TRANSDETAIL = "transdetail";
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        DynamicObject dynamicObject= BasicParamSetFormDataHelper.buildBasicParamSetForm(this.getView().getEntityId(), 0);
        if(EmptyUtil.isNoEmpty(dynamicObject)){
            DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
            for(IDataEntityProperty dataEntityProperty:properties){
                this.getModel().setValue(dataEntityProperty.getName(),dynamicObject.getString(dataEntityProperty.getName()));
            }
        }
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // The flag is stored as the string "true" under the cache key dataChange.
        if(BasicParamSetFormDataHelper.getPageCacheChangeDataTrue(e)){
            this.getView().getPageCache().put("dataChange","true");
        }
        // Example: clearing dormantrange puts transdetail back; any other field that is emptied is
        // set to null by getDefaultValue.
        if(EmptyUtil.isEmpty(e.getChangeSet()[0].getNewValue())) {
            this.getModel().setValue(e.getProperty().getName(), getDefaultValue(e.getProperty().getName()));
        }
    }

    private String getDefaultValue(String key) {
        switch (key) {
            case "dormantrange":
                return TRANSDETAIL;
            default:
                return null;
        }
    }
}
