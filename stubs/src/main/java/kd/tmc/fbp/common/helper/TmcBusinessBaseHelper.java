// Small working replacement of the treasury base library's base currency and exchange rate helper.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

import java.math.BigDecimal;
import java.util.Date;

public final class TmcBusinessBaseHelper {

    private TmcBusinessBaseHelper() {
    }

    /** The org's base currency, null when none. */
    public static DynamicObject getBaseCurrency(Long orgId) {
        DynamicObject org = Store.load("bos_org", orgId);
        return org == null ? null : org.getDynamicObject("basecurrency");
    }

    /** The latest bd_exrate rate from -> to effective on the date, null when none. */
    public static BigDecimal getExchangeRate(Long fromCurrencyId, Long toCurrencyId, long orgId, Date date) {
        DynamicObject best = null;
        for (DynamicObject r : Store.list("bd_exrate")) {
            if (r.getLong("orgcur.id") == fromCurrencyId && r.getLong("cur.id") == toCurrencyId
                    && !r.getDate("effdate").after(date)
                    && (best == null || r.getDate("effdate").after(best.getDate("effdate")))) {
                best = r;
            }
        }
        return best == null ? null : best.getBigDecimal("excval");
    }
}
