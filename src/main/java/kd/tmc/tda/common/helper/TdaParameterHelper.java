/*
 * Reads decision-analysis switches from two sources: the boolean flags come from the stored JSON
 * of the tda_finance_param parameter form, and the integer values come from the single
 * tda_sysparam record.
 */
package kd.tmc.tda.common.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 决策分析参数
 */
public class TdaParameterHelper {

    /** 取值参数设置表单 */
    private static final String FINANCE_PARAM = "tda_finance_param";

    /**
     * 是否含有资金公司
     */
    public static boolean getFinCompanyFlag() {
        return getFinanceFlag("isfincompany");
    }

    /**
     * 是否含有结售汇金融机构
     */
    public static boolean getFinSettleFinFlag() {
        return getFinanceFlag("issettlefin");
    }

    /**
     * 系统参数 tda_sysparam 的整数参数，未设置时为 0（单一参数记录，不分组织）
     */
    public static int getAppIntParameter(Long orgId, String key) {
        DynamicObject param = QueryServiceHelper.queryOne("tda_sysparam", key, null);
        // A missing record gives 0 rather than failing.
        return param == null ? 0 : param.getInt(key);
    }

    private static boolean getFinanceFlag(String key) {
        JSONObject params = BasicParamSetFormDataHelper.getStoredParams(FINANCE_PARAM);
        // No stored parameters, or a key absent from them, reads as false, because getBooleanValue
        // returns false for an absent key.
        return params != null && params.getBooleanValue(key);
    }
}
