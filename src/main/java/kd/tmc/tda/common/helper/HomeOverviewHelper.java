/*
 * Supplies default query conditions for the overview pages from the current user's default
 * settings, and carries the home flag into drill-down reports. The no-argument getParamMap fills a
 * new map through the overload, which fails early when no organization can be resolved.
 */
package kd.tmc.tda.common.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.report.ReportShowParameter;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 资金概览（tda_newhome、看板 tda_anls_home）的默认查询条件
 */
public class HomeOverviewHelper {

    public static Map<String, Object> getParamMap() {
        Map<String, Object> paramMap = new HashMap<>(8);
        getParamMap(paramMap);
        return paramMap;
    }

    /**
     * 按当前用户默认设置写入 orgview、org（视图根组织）、querydate（今天）、currency（组织本位币）、amountunit
     */
    public static void getParamMap(Map<String, Object> paramMap) {
        DynamicObject set = TdaCommonHelper.getCurrentUserDefaultSet();
        DynamicObject orgView = set == null ? null : set.getDynamicObject("orgview");
        Long orgId = orgView == null ? null : TdaCommonHelper.getRootPermOrgIdByOrgView(orgView.getLong("id"));
        // orgId is null when there is no default setting, no orgview on it, or no permitted root
        // org in that view; all three cases raise the same business exception.
        if (orgId == null) {
            throw new KDBizException(ResManager.loadKDString("当前组织视图下无可用组织，请分配组织权限。",
                    "HomeOverviewHelper_0", "tmc-tda-formplugin", new Object[0]));
        }
        // set is known to be non-null here, since orgId could only be resolved from it.
        String amountUnit = set.getString("amountunit");
        paramMap.put("orgview", orgView);
        paramMap.put("org", TmcDataServiceHelper.loadSingle(orgId, "bos_org"));
        paramMap.put("querydate", DateUtils.getCurrentDate());
        paramMap.put("currency", TmcBusinessBaseHelper.getBaseCurrency(orgId));
        // A null or empty unit falls back to the fixed default string.
        paramMap.put("amountunit", amountUnit == null || amountUnit.isEmpty() ? "100000000" : amountUnit);
    }

    /**
     * 从首页打开的报表穿透时，下级报表同样带上首页标记
     */
    public static void hyperLinkClickFromHome(IFormView view, ReportShowParameter param) {
        // Any non-null home parameter on the current view is passed on as Boolean.TRUE; without
        // it, the child's params are left untouched.
        if (view.getFormShowParameter().getCustomParam("home") != null) {
            param.getCustomParams().put("home", Boolean.TRUE);
        }
    }
}
