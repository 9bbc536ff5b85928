/*
 * Checks liquidity indicator data. isEmptyRow decides whether a result row counts as missing, and
 * getRealQueryDate finds the month whose approved indicator bills should be shown. INDICATORS and
 * WATCHED name the columns both checks depend on.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 流动性指标数据检查。数据月份：查询月之前、组织（含下级）有已审核期末指标单的最近月份。
 */
public class LiquidityDataCheckHelper {

    public static final String BILL_ENTITY = "tda_liquidityind";
    public static final String[] INDICATORS = {"assetsdebtrate", "intdebtrate", "quickratio", "flowratio",
            "intcoverratio", "duethreemonthamt", "fundduethreemthratio", "duethreemonthratio"};
    // 值越小越差的指标，对应 <指标>month 列
    public static final String[] WATCHED = {"intcoverratio", "quickratio", "flowratio", "fundduethreemthratio"};

    /**
     * 指标列有空值，或全部指标为 0 的行为空行
     */
    public static boolean isEmptyRow(Row row) {
        // Any null indicator ends the check at once; otherwise the row is empty only if every one
        // of the eight values is zero.
        boolean allZero = true;
        for (String field : INDICATORS) {
            BigDecimal value = row.getBigDecimal(field);
            if (value == null) {
                return true;
            }
            allZero &= value.signum() == 0;
        }
        // Month columns must be present but are not part of the all-zero test.
        for (String field : WATCHED) {
            if (row.getBigDecimal(field + "month") == null) {
                return true;
            }
        }
        return allZero;
    }

    /**
     * 实际查询日期：数据月份的下月月初（界面显示其上一个月为会计期间）；没有数据时为查询月月初
     */
    public static Date getRealQueryDate(Map<String, Object> paramMap) {
        // paramMap must carry querydate as a Date, and orgview and org as DynamicObjects; other
        // types fail with a cast error.
        Date monthStart = DateUtils.getFirstDateOfAnyMonth((Date) paramMap.get("querydate"), 0);
        long orgViewId = ((DynamicObject) paramMap.get("orgview")).getLong("id");
        long orgId = ((DynamicObject) paramMap.get("org")).getLong("id");
        // Only approved (C) bills of the org and its subtree dated before the query month count.
        QFilter filter = new QFilter("billstatus", "=", "C")
                .and("org.id", "in", DecisionCommonHelper.getSubOrgIds(orgViewId, orgId)).and("bizdate", "<", monthStart);
        List<DynamicObject> rows = QueryServiceHelper.query(BILL_ENTITY, "bizdate", new QFilter[]{filter}, "bizdate desc");
        // The newest bizdate wins: query month M with the latest bill in M-3 gives the first day
        // of M-2.
        return rows.isEmpty() ? monthStart : DateUtils.getFirstDateOfAnyMonth(rows.get(0).getDate("bizdate"), 1);
    }
}
