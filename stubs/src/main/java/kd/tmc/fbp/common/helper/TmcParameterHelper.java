// Small working replacement of the treasury base library's app parameter helper.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

import java.util.List;

public final class TmcParameterHelper {

    private TmcParameterHelper() {
    }

    /** The field "key" of the app's one parameter record (<app>_sysparam); false when there is none. */
    public static boolean getAppBoolParameter(String appId, long orgId, String key) {
        List<DynamicObject> params = Store.list(appId + "_sysparam");
        return !params.isEmpty() && params.get(0).getBoolean(key);
    }
}
