/*
 * Shared utilities for decision analysis: clamping a query date to today, expanding an
 * organization into its subtree within an organization view, and finding an exchange rate that
 * defaults to one.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 决策分析公共方法
 */
public class DecisionCommonHelper {

    /**
     * 修正查询日期：截到天，晚于今天的取今天
     */
    public static Date fixQueryDate(Date queryDate) {
        Date day = DateUtils.truncateDate(queryDate);
        Date today = DateUtils.truncateDate(new Date());
        // Both sides are truncated first, so any time on today's date still counts as today and is
        // not clamped.
        return day.after(today) ? today : day;
    }

    /**
     * 组织及其在组织视图中的全部下级组织 id（本组织在前）
     */
    public static List<Long> getSubOrgIds(long orgViewId, long orgId) {
        List<DynamicObject> rows = QueryServiceHelper.query("bos_orgview", "orgs.org.id,orgs.parentorg.id",
                new QFilter[]{new QFilter("id", "=", orgViewId)});
        List<Long> ids = new ArrayList<>();
        ids.add(orgId);
        // ids grows while it is scanned, giving a breadth-first walk: if org 1 has children 2 and
        // 3, and 2 has child 4, the result is [1, 2, 3, 4].
        for (int i = 0; i < ids.size(); i++) {
            for (DynamicObject row : rows) {
                long child = row.getLong("orgs.org.id");
                // The contains check stops repeats and loops in the hierarchy; an org with no
                // child rows in the view returns just itself.
                if (row.getLong("orgs.parentorg.id") == ids.get(i) && child != 0 && !ids.contains(child)) {
                    ids.add(child);
                }
            }
        }
        return ids;
    }

    /**
     * 币别 from 折算到 to 的汇率（组织视图根组织的汇率表，日期 date）；相同币别、无根组织或无汇率时为 1
     */
    public static BigDecimal getRate(long fromCurrencyId, long toCurrencyId, long orgViewId, Date date) {
        String rootOrgId = TmcOrgDataHelper.getOrgRootId(orgViewId);
        // A zero source currency, equal currencies or a view without a root org return one before
        // any rate lookup.
        if (fromCurrencyId == toCurrencyId || fromCurrencyId == 0 || EmptyUtil.isEmpty(rootOrgId)) {
            return BigDecimal.ONE;
        }
        BigDecimal rate = TmcBusinessBaseHelper.getExchangeRate(fromCurrencyId, toCurrencyId, Long.parseLong(rootOrgId), date);
        // A missing rate also yields one, so amounts are left unconverted rather than zeroed.
        return rate == null ? BigDecimal.ONE : rate;
    }
}
