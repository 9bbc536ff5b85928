/*
 * Checks which report columns survive a search in three finance debt reports, depending on the
 * finance-company and settlement flags. shown builds four plain columns plus group a with three
 * children and group b with four. It runs a search and returns the leaf field keys left in the
 * result, joined by spaces. With no stored parameters both flags behave as off.
 */
package kd.tmc.tda.formplugin.anls.finance;

import static org.junit.Assert.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.report.*;
import kd.bos.mvc.report.*;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class FinanceHideCompanyListPluginTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    private static ReportColumn col(String key, int children) {
        // A positive child count makes a ReportColumnGroup whose children are keyed key0, key1 and
        // so on, so col("a", 3) yields a0, a1 and a2.
        ReportColumn c = children > 0 ? new ReportColumnGroup() : new ReportColumn();
        c.setFieldKey(key);
        for (int i = 0; i < children; i++) {
            ((ReportColumnGroup) c).getChildren().add(col(key + i, 0));
        }
        return c;
    }

    // leaves shown after a search on c0..c3, group a (3 children), group b (4)
    private static String shown(String formId) {
        List<ReportColumn> cols = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            cols.add(col("c" + i, 0));
        }
        cols.add(col("a", 3));
        cols.add(col("b", 4));
        ReportView v = (ReportView) Host.open(formId);
        Host.search(v, cols, Collections.emptyList());
        ReportListModel m = (ReportListModel) v.getReportList().getReportModel();
        return m.getReportTaskResult().getReportColumnList().stream().map(ReportColumn::getFieldKey)
                .collect(Collectors.joining(" "));
    }

    @Test
    public void flagsOffHideFinanceAndSettleColumns() {
        // With both flags off, a2, b1 and b3 are hidden on this report.
        assertEquals("c0 c1 c2 c3 a0 a1 b0 b2", shown("tda_findebtsumrpt"));
    }

    @Test
    public void latestStoredParamsDecide() {
        // The row with the later modifytime decides. Company on and settle off bring back a2 and
        // b3, while b1 stays hidden.
        TestData.save("tda_param_basic", "name", "tda_finance_param", "modifytime", new Date(2),
                "params_tag", "{\"isfincompany\":true,\"issettlefin\":false}");
        TestData.save("tda_param_basic", "name", "tda_finance_param", "modifytime", new Date(1),
                "params_tag", "{\"isfincompany\":false,\"issettlefin\":true}");
        assertEquals("c0 c1 c2 c3 a0 a1 a2 b0 b2 b3", shown("tda_findebtsumrpt"));
    }

    @Test
    public void companyFlagOffOnOtherReports() {
        // The other reports hide different leaves: all of group a on the first, and a2 and b2 on
        // the second.
        assertEquals("c0 c1 c2 c3 b0 b1 b2 b3", shown("tda_interdebtbyfinprorpt"));
        assertEquals("c0 c1 c2 c3 a0 a1 b0 b1 b3", shown("tda_findebtbyregionrpt"));
    }
}
