// Small working replacement of the treasury base library's operation service.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public final class TmcOperateServiceHelper {

    private TmcOperateServiceHelper() {
    }

    /** Runs the operation on the objects; the stand-in's entities have only "save". */
    public static void execOperate(String operationKey, String entity, DynamicObject[] objs, OperateOption option) {
        if ("save".equals(operationKey)) {
            TmcDataServiceHelper.save(objs);
        }
    }
}
