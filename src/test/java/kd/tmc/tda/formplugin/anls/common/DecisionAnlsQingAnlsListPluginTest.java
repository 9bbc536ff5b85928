/*
 * Tests the tda_anlsqingrpt report plugin, which fills its query fields from a parent report page.
 * Opening the report through Host throws KDBizException, so searched() builds the view and plugin
 * directly. Values set on the parent tda_ar_sumrpt end up in the report's model. A search with a
 * querydate marks the query as a hand search; without one it stops with a required-field tip.
 */
package kd.tmc.tda.formplugin.anls.common;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportShowParameter;
import kd.bos.standin.Host;
import kd.tmc.fbp.common.helper.SnapDataHelper;
import kd.tmc.tda.TestData;

public class DecisionAnlsQingAnlsListPluginTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    // behind the licence check: made by hand under a parent with these values, then searched
    private static ReportView searched(Object... parentValues) {
        // Currency 1, org 5 and org view 9 exist so that the parent's fields can take these ids.
        TestData.currency(1L, "CNY");
        TestData.org(5L, "A", 1L);
        TestData.orgView(9L, "V", 5L);
        BaseView parent = Host.open("tda_ar_sumrpt");
        for (int i = 0; i < parentValues.length; i += 2) {
            Host.setValue(parent, (String) parentValues[i], parentValues[i + 1]);
        }
        ReportShowParameter p = new ReportShowParameter();
        p.setFormId("tda_anlsqingrpt");
        ReportView v = new ReportView(p);
        DecisionAnlsQingAnlsListPlugin pl = new DecisionAnlsQingAnlsListPlugin();
        v.addPlugin(pl);
        // The parent page id goes into the page cache before the plugin registers, so the query
        // can take the parent's values.
        v.getPageCache().put(SnapDataHelper.PARENT_PAGE_ID, parent.getPageId());
        pl.registerListener(new EventObject(v));
        pl.initDefaultQueryParam(pl.getQueryParam());
        Host.search(v, Collections.emptyList(), Collections.emptyList());
        return v;
    }

    @Test(expected = KDBizException.class)
    public void licenceRefusesOpen() {
        Host.open("tda_anlsqingrpt");
    }

    @Test
    public void takesParentValuesAndMarksHandSearch() {
        // org, currency and amountunit land in the model, while custsupptype and a search of hand
        // reach the query's custom params.
        ReportView v = searched("orgview", 9L, "org", 5L, "currency", 1L, "querydate", new Date(),
                "amountunit", "10000", "custsupptype", "cust");
        IDataModel m = v.getModel();
        assertEquals("5 1 10000", ((DynamicObject) m.getValue("org")).getLong("id") + " "
                + ((DynamicObject) m.getValue("currency")).getLong("id") + " " + m.getValue("amountunit"));
        Map<String, Object> q = v.getQueryParam().getCustomParam();
        assertEquals("hand cust", q.get("search") + " " + q.get("custsupptype"));
    }

    @Test
    public void queryWithoutDateStopsWithTip() {
        ReportView v = searched("orgview", 9L, "currency", 1L);
        // Without querydate the search stops with a required-field tip, and search stays unset.
        assertEquals("[tip: 请填写必录项：querydate。]", v.getNotifications().toString());
        assertNull(v.getQueryParam().getCustomParam().get("search"));
    }
}
