/*
 * Reads the isopensettle flag from the single tda_sysparam record, and a missing record counts as
 * settlement not enabled.
 */
package kd.tmc.tda.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 决策分析系统参数（tda_sysparam）
 */
public class SysParamHelper {

    /**
     * 是否启用结算
     */
    public static boolean isOpenSettle() {
        DynamicObject param = QueryServiceHelper.queryOne("tda_sysparam", "isopensettle", null);
        return param != null && param.getBoolean("isopensettle");
    }
}
