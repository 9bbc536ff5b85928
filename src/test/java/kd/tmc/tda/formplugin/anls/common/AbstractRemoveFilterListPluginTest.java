/*
 * Checks which filter columns the three list forms keep after their plugins remove named ones.
 * Each list's scheme, fast and common filters are reduced to the probed columns and compared.
 * Common filters keep every probed column, and scheme filters keep only a few. The
 * tda_synthesisanls list also loses billno from its fast filter.
 */
package kd.tmc.tda.formplugin.anls.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.ListView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class AbstractRemoveFilterListPluginTest {

    /**
     * Only these columns are compared, so any other column a list offers doesn't affect the
     * result.
     */
    private static final List<String> PROBE = Arrays.asList("billno", "billstatus", "org.number", "creator.number",
            "creator.name", "modifier.number", "auditor.number", "auditor.name", "auditdate");

    @Before
    public void setUp() {
        TestData.reset();
    }

    // the probed columns a filter still offers
    private static String names(List<FilterColumn> columns) {
        return columns.stream().map(FilterColumn::getFieldName).filter(PROBE::contains).collect(Collectors.joining(","));
    }

    @Test
    public void listsRemoveTheNamedFilterColumns() {
        String all = String.join(",", PROBE);
        for (String entity : new String[]{"tda_budgetbill", "tda_liquidityind", "tda_synthesisanls"}) {
            FilterContainerInitArgs f = ((ListView) Host.open(ShowFormHelper.createShowListForm(entity, false)))
                    .getFilterContainer();
            boolean synthesis = "tda_synthesisanls".equals(entity);
            // Scheme filters keep just org.number and creator.name from the probe, plus billno for
            // the two lists other than tda_synthesisanls.
            assertEquals(entity, synthesis ? "org.number,creator.name" : "billno,org.number,creator.name",
                    names(f.getSchemeFilterColumns()));
            // "billno," is seven characters, so all.substring(7) is the probe without billno.
            assertEquals(entity, synthesis ? all.substring(7) : all, names(f.getFastFilterColumns()));
            assertEquals(entity, all, names(f.getCommonFilterColumns()));
        }
    }
}
