// Small working replacement of the treasury base library's amount conversion helper.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

public final class AmountTransHelper {

    private AmountTransHelper() {
    }

    /** The org view's base currency id: that of its root org, 0 when none. */
    public static Long getBaseCurrency(Long orgViewId) {
        String rootId = TmcOrgDataHelper.getOrgRootId(orgViewId);
        DynamicObject currency = rootId == null ? null : TmcBusinessBaseHelper.getBaseCurrency(Long.valueOf(rootId));
        return currency == null ? 0L : currency.getLong("id");
    }
}
