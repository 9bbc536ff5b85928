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
        for (DynamicObject rate : Store.list("bd_exrate")) {
            if (rate.getLong("orgcur.id") == fromCurrencyId && rate.getLong("cur.id") == toCurrencyId
                    && !rate.getDate("effdate").after(date)
                    && (best == null || rate.getDate("effdate").after(best.getDate("effdate")))) {
                best = rate;
            }
        }
        return best == null ? null : best.getBigDecimal("excval");
    }
}
