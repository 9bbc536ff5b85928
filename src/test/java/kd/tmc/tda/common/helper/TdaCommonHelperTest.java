/*
 * Checks the date-option helpers and how an organization is chosen for a view. The first test
 * fixes one mid-month date and compares the period strings each helper returns. The second grants
 * query permission on a view's organizations one at a time and checks which organization
 * getRootPermOrgIdByOrgView picks.
 */
package kd.tmc.tda.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.tmc.tda.TestData;

public class TdaCommonHelperTest {

    @Test
    public void periodOptionsPerType() {
        // The deprecated constructor counts years from 1900 and months from zero.
        Date d = new Date(124, 2, 15);
        assertEquals(Arrays.asList("2024-02", "2024-01"), CcrTermDateHelper.parseDate(d, "month").subList(0, 2));
        assertEquals("2023-Q4", InvestCostDateHelper.getDateFormatByType(d, "quarter").get(0));
        assertEquals(Arrays.asList("2024-Q1", "2023-Q4"), DraftBillCostDateHelper.parseDateIncludeCur(d, "quarter").subList(0, 2));
        List<String> days = AccountReceiveAndPayableHelper.getPaymentDays(d, 12, 2L);
        assertEquals(Arrays.asList("2024-03", "2025-02"), Arrays.asList(days.get(0), days.get(11)));
        // An empty period type yields no options at all.
        assertTrue(CcrTermDateHelper.parseDate(d, "").isEmpty());
    }

    @Test
    public void rootPermittedOrgFallsBackToTheFirstPermittedOrgOfTheView() {
        TestData.reset();
        TestData.org(10, "a", 0);
        TestData.org(11, "b", 0);
        TestData.orgView(2, "v", 10, 11);
        TestData.grant("tda_decisanlsresvisual", TestData.QUERY, 11);
        assertEquals(Long.valueOf(11), TdaCommonHelper.getRootPermOrgIdByOrgView(2L));
        TestData.grant("tda_decisanlsresvisual", TestData.QUERY, 10);
        assertEquals(Long.valueOf(10), TdaCommonHelper.getRootPermOrgIdByOrgView(2L));
        // View 3 was never saved, so it has no root and the result is null.
        assertNull(TdaCommonHelper.getRootPermOrgIdByOrgView(3L));
    }
}
