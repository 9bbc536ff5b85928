/*
 * Exercises ReportDesignerControlPlugin through events fired on its custom control. Opening either
 * designer form through the host is refused by the licence check, so designer builds the view and
 * attaches the plugin directly. send fires one event and reads back whatever data the plugin left
 * on the control. chart seeds diagram rows under board tag LB01, and their enable and ispublish
 * flags decide which rows the events return.
 */
package kd.tmc.tda.formplugin.anls.designer;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.base.BaseView;
import kd.bos.report.ReportShowParameter;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.TestData;
import kd.tmc.tda.report.liquidity.qing.LiquidityIndicatorDetailQingDataListPlugin;

public class ReportDesignerControlPluginTest {
    /**
     * CHART names a real chart data plugin class, so selectoption and the click events can load
     * and run it.
     */
    static final String DIAGRAM = "tda_diagram", CHART = LiquidityIndicatorDetailQingDataListPlugin.class.getName();
    BaseView v;

    @Before
    public void setUp() {
        TestData.reset();
    }

    // 许可检查之后：自己建视图和插件
    void designer(String configtag) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tda_rp_design_show");
        p.setCustomParam("configtag", configtag);
        v = new BaseView(p);
        v.addPlugin(new ReportDesignerControlPlugin());
    }

    /**
     * Reads the control's data after the event, so an event that produces nothing shows up as
     * null.
     */
    JSONObject send(String event, String args) {
        Host.customEvent(v, "customcontrolap", event, args);
        return (JSONObject) ((CustomControl) v.getControl("customcontrolap")).getData();
    }

    /**
     * Each call adds one chart on board LB01 at version 1; enable is a string flag and publish an
     * int, so chart("1", 1) is enabled and published.
     */
    long chart(String enable, int publish) {
        return TestData.save(DIAGRAM, "name", "图", "configtag", "LB01", "enable", enable,
                "ispublish", publish, "version", "1", "pluginname", CHART).getLong("id");
    }

    @Test
    public void licenceRefusesTheOpen() {
        for (String form : new String[]{"tda_report_design", "tda_rp_design_show"}) {
            try {
                Host.open(form);
                fail(form);
            } catch (KDBizException e) {
                assertTrue(e.getMessage().contains("许可"));
            }
        }
    }

    @Test
    public void savedConfigIsSentOnInitAndSelectconfig() {
        // Both charts are published but only the first is enabled, and init returns an itemList of
        // size 1.
        chart("1", 1);
        chart("0", 1);
        designer("LB01");
        // The page config saved here is what init later returns as pageConfig, so bg comes back as
        // dark.
        send("saveconfig", "{configtag:'LB01',bg:'dark'}");
        JSONObject d = send("init", null);
        assertEquals("dark", d.getJSONObject("pageConfig").getString("bg"));
        assertEquals(1, d.getJSONArray("itemList").size());
        // selectconfig for the view's own tag returns the same payload as init; an unknown tag
        // returns a data key set to null plus a notice.
        assertEquals(d.toJSONString(), send("selectconfig", "LB01").toJSONString());
        d = send("selectconfig", "LB09");
        assertTrue(d.containsKey("data") && d.get("data") == null);
        assertTrue(v.getNotifications().get(0).contains("查询不到该大屏标识"));
    }

    @Test
    public void selectoptionRunsPublishedChartsWithHomeDefaultsUnderTheMutex() {
        TestData.currency(1, "CNY");
        TestData.org(10, "总部", 1);
        TestData.orgView(100, "视图", 10);
        TestData.grant("tda_decisanlsresvisual", TestData.QUERY, 10);
        TestData.save("bos_user", "id", TestData.USER);
        TestData.save("tda_userdefaultset", "user", TestData.USER, "orgview", 100L);
        TestData.save("tda_liquidityind", "org", 10L, "currency", 1L, "billstatus", "C",
                "bizdate", DateUtils.getFirstDateOfAnyMonth(new Date(), -1), "quickratio", new BigDecimal("1.5"));
        long id = chart("1", 1);
        // The home tag makes the chart run with the user's default org view, which is why the user
        // default set, org 10 and its indicator row are seeded above.
        designer("tda_anls_home");
        // The ids list a published chart followed by an unpublished one; the first item returned
        // is the published chart.
        String args = "{ids:['" + id + "','" + chart("1", 0) + "'],pluginname:'" + CHART + "'}";
        // While the lock keyed selectoption_ plus the chart id is held, the event yields no data;
        // after release the same args succeed.
        MutexServiceHelper.request("selectoption_" + id, DIAGRAM, "selectoption");
        assertNull(send("selectoption", args));
        MutexServiceHelper.release("selectoption_" + id, DIAGRAM, "selectoption");
        JSONObject item = send("selectoption", args).getJSONArray("itemList").getJSONObject(0);
        assertEquals(id, item.getLongValue("id"));
        JSONObject row = item.getJSONArray("data").getJSONObject(0);
        assertEquals("总部", row.getString("orgname"));
        assertEquals(new BigDecimal("1.5"), row.getBigDecimal("quickratio"));
    }

    @Test
    public void saveoptionUpdatesTheSameVersionAndAddsANewOne() {
        long id = chart("1", 1);
        designer("LB01");
        // Saving with the same version 1 updates the row in place. Saving with version 2 adds a
        // second row that keeps the new name and stores optiontext as JSON in optiontext_tag.
        send("saveoption", "{id:" + id + ",version:'1',name:'新名'}");
        send("saveoption", "{id:" + id + ",version:'2',optiontext:{a:1}}");
        List<DynamicObject> charts = Store.list(DIAGRAM);
        assertEquals(2, charts.size());
        assertEquals("1", charts.get(0).getString("version"));
        assertEquals("新名", charts.get(1).getString("name"));
        assertEquals("2", charts.get(1).getString("version"));
        assertEquals("{\"a\":1}", charts.get(1).getString("optiontext_tag"));
        assertTrue(v.getNotifications().get(1).contains("图表版本新增成功"));
    }

    @Test
    public void saveStoresBoardAndChartsAndDropsTheDeleteList() {
        long keep = chart("1", 1), gone = chart("1", 1);
        designer("LB01");
        // A save whose pageConfig has no configtag is refused with a notice and stores no board.
        send("save", "{pageConfig:{},itemList:[]}");
        assertTrue(v.getNotifications().get(0).contains("请输入大屏标识"));
        assertTrue(Store.list("tda_largeboard").isEmpty());
        // Items with an id are updated and items without one are created under the page's
        // configtag. Ids in deleteList are removed, which leaves 2 charts.
        send("save", "{pageConfig:{configtag:'LB02',name:'新看板'},itemList:[{id:" + keep + ",name:'改'},{name:'新图'}],"
                + "deleteList:[" + gone + "]}");
        assertEquals("新看板", Store.list("tda_largeboard").get(0).getString("name"));
        List<DynamicObject> charts = Store.list(DIAGRAM);
        assertEquals(2, charts.size());
        assertEquals("改", charts.get(0).getString("name"));
        assertEquals("新图", charts.get(1).getString("name"));
        assertEquals("LB02", charts.get(1).getString("configtag"));
        // _1 and _3 kept, _2 deleted: a new chart is numbered past the highest, _4
        long b2 = TestData.save(DIAGRAM, "billno", "LB02_2", "configtag", "LB02").getLong("id");
        long b3 = TestData.save(DIAGRAM, "billno", "LB02_3", "configtag", "LB02").getLong("id");
        // The first item is the chart created just above, which was numbered LB02_1.
        send("save", "{pageConfig:{configtag:'LB02'},itemList:[{id:" + charts.get(1).getPkValue() + "},{id:" + b3
                + "},{name:'又一图'}],deleteList:[" + b2 + "]}");
        charts = Store.list(DIAGRAM);
        assertEquals("LB02_1 LB02_3 LB02_4", charts.get(1).getString("billno") + " " + charts.get(2).getString("billno")
                + " " + charts.get(3).getString("billno"));
    }

    @Test
    public void chartClicksOpenTheChartsReport() {
        designer("LB01");
        // Both event forms carry the plugin class name, and each opens that chart's detail report
        // in a new main tab without a home param.
        send("clickcharts", "{pluginname:'" + CHART + "'}");
        send("invokeCustomEvent", "{content:{param:{pluginname:'" + CHART + "'}}}");
        assertEquals(2, v.getAskedForms().size());
        for (FormShowParameter p : v.getAskedForms()) {
            assertTrue(p instanceof ReportShowParameter);
            assertEquals("tda_liquidity_inddet", p.getFormId());
            assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
            assertNull(p.getCustomParam("home"));
        }
        // a class that is no chart plugin is refused before it is made
        send("clickcharts", "{pluginname:'" + NotAPlugin.class.getName() + "'}");
        send("invokeCustomEvent", "{content:{param:{pluginname:'" + NotAPlugin.class.getName() + "'}}}");
        assertEquals(0, NotAPlugin.made);
        assertEquals(2, v.getAskedForms().size());
    }

    /**
     * Counts constructor calls so the test can show that the plugin never instantiates a class
     * that is not a chart plugin.
     */
    public static class NotAPlugin {
        static int made;

        public NotAPlugin() {
            made++;
        }
    }
}
