// Small working replacement of the treasury base library's market data service (reference rates).
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Gives a reference rate's dated rates up to endDate, starting at the last rate effective on or
 * before beginDate; rows without an effective date are skipped.
 */
public class MarketDataServiceHelper {

    /** 参考利率（bd_referrate 的利率行）：begin 当日适用的一条及 begin 至 end 间生效的各条，按生效日期排序 */
    public static Map<Date, BigDecimal> referRate(String referRateNumber, Date beginDate, Date endDate) {
        TreeMap<Date, BigDecimal> all = new TreeMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bd_referrate", "rates.effectdate,rates.rate",
                new QFilter[] {new QFilter("number", "=", referRateNumber)})) {
            Date date = row.getDate("rates.effectdate");
            if (date != null) {
                all.put(date, row.getBigDecimal("rates.rate"));
            }
        }
        Date from = all.floorKey(beginDate);
        return new TreeMap<>(all.subMap(from == null ? beginDate : from, true, endDate, true));
    }
}
