/*
 * Backs the system parameter form. When a new form opens, it loads the existing tda_sysparam
 * record if there is one, so the form edits that record instead of starting a fresh one. Its two
 * buttons clear caches through helper calls and then show a success notification.
 */
package kd.tmc.tda.formplugin.anls.param;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.OrgCacheManager;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.tda.common.cache.CacheManager;

/**
 * 系统参数编辑页面
 */
public class TdaSysParamEdit extends AbstractBasePlugIn {

    private static final String CLEARCACHEBTN = "clearcachebtn";
    private static final String CLEAR_ORG_CACHE_BTN = "clearorgcachebtn";

    /**
     * Both button keys must be registered here, or click is never called for them.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(CLEARCACHEBTN, CLEAR_ORG_CACHE_BTN);
    }
    
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String clickKey = ((Control) evt.getSource()).getKey();
        if (CLEARCACHEBTN.equals(clickKey)) {
            // Clears the data set cache and the cache kept for the tda_decisanlsversion entity
            // type together.
            CacheManager.clearDataSetCache();
            TmcDataServiceHelper.removeCache(MetadataServiceHelper.getDataEntityType("tda_decisanlsversion"));
        }else if (CLEAR_ORG_CACHE_BTN.equals(clickKey)) {
            OrgCacheManager.clearOrgCache();
        }
        
        // Shown after every click that reaches this method, including keys that match neither
        // branch.
        this.getView().showSuccessNotification("success");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    	
        IBillModel model = (IBillModel) this.getModel();
        DynamicObjectCollection sysParamInits = QueryServiceHelper.query("tda_sysparam", "id", null);
        // Only the first row is used if several come back; with no rows, the blank new data stays.
        if (sysParamInits.size() > 0) {
            String id = sysParamInits.get(0).getString("id");
            DynamicObject sysParam = TmcDataServiceHelper.loadSingle(id, "tda_sysparam");
            model.load(sysParam.getPkValue());
        }
    }
}
