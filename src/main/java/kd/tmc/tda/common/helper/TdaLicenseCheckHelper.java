/*
 * Takes a form's pre-open event and cancels it, with a localized message, when the license check
 * for the tda app fails for the current user. When the check passes, the event is left unchanged.
 */
package kd.tmc.tda.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.license.LicenseServiceHelper;

/**
 * 决策分析应用的许可检查
 */
public class TdaLicenseCheckHelper {

    /**
     * 当前用户没有 tda 应用许可时取消打开
     */
    public static void checkTdaLicense(PreOpenFormEventArgs e) {
        if (!LicenseServiceHelper.checkAppLicense("tda", RequestContext.get().getCurrUserId())) {
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("当前用户没有“决策分析”应用的许可，请联系管理员。",
                    "TdaLicenseCheckHelper_0", "tmc-tda-formplugin", new Object[0]));
        }
    }
}
