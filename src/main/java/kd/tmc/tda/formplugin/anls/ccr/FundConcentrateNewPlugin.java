/*
 * Seeds each new fund concentration bill with four entry rows, one per statistical type, each with
 * an account operation and a view link label.
 */
package kd.tmc.tda.formplugin.anls.ccr;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;

/**
 * 资金集中列表新增插件
 *
 */
public class FundConcentrateNewPlugin extends AbstractBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entry");
        // Runs for i = 1 to 4: type 2 gets account operation addact, while types 1, 3 and 4 get
        // delact.
        for (int i = 1; i < 5; i++) {
            DynamicObject entry = entryEntity.addNew();
            entry.set("statisticaltype", i);
            if (i == 2) {
                entry.set("accountop", "addact");
            }  else {
                entry.set("accountop", "delact");
            }
            // Each row shows a localized label in viewbtn, the field whose link click
            // FundCcrSetAcctViewPlugin handles.
            entry.set("viewbtn", ResManager.getLocaleString("查看", "FundConcentrateNewPlugin_0", "tmc-tda-formplugin"));
        }
    }
}
