/*
 * Moves large-screen designer data between the designer control's JSON and stored board and chart
 * records. Loading reads the board and its enabled charts into the JSON shape. Saving first builds
 * the board with buildDesignConfigData or editDesignConfigData, then builds the charts with
 * buildDesignOptionData, which needs that board for its number; only saveAndEditDesignerData
 * writes to the database. CHART_FIELDS is the shared mapping between chart fields and JSON keys in
 * both directions.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.propertys.PeportDesignerVOProp;

/**
 * 大屏设计器数据：大屏为 tda_largeboard（billno = 大屏标识 configtag，pageconfig_tag 存页面配置 JSON），
 * 图表为 tda_diagram（configtag 指向所属大屏）。与设计器控件交换的 JSON：
 * {"invokeKey", "pageConfig": {...,"configtag"}, "itemList": [{"id","billno","name","configtext","optiontext",
 * "positiontext","type","pluginname","version","versiondescribe","ispublish"}]}
 */
public class ReportDesignControlHelper {

    private static final String BOARD = "tda_largeboard";
    private static final String DIAGRAM = "tda_diagram";
    /**
     * Fields ending in _tag appear in JSON without that suffix, for example configtext_tag as
     * configtext. toItems and apply both rely on this rule, so adding a field here adds it to
     * loading and saving at once.
     */
    private static final String[] CHART_FIELDS = {"billno", "name", "configtext_tag", "optiontext_tag",
            "positiontext_tag", "type", "pluginname", "version", "versiondescribe", "ispublish"};

    /**
     * 大屏的页面配置及其启用的图表；没有该大屏时为空对象
     */
    public static JSONObject buildDesignAllData(String configtag, String invokeKey) {
        JSONObject result = new JSONObject();
        DynamicObject board = loadBoard(configtag);
        // With no board, the result lacks even invokeKey and pageConfig.
        if (board == null) {
            return result;
        }
        String pageConfig = board.getString("pageconfig_tag");
        JSONObject page = EmptyUtil.isEmpty(pageConfig) ? new JSONObject() : JSON.parseObject(pageConfig);
        // configtag is written after parsing, so the returned page always carries the requested
        // tag, whatever was stored.
        page.put("configtag", configtag);
        result.put("invokeKey", invokeKey);
        result.put("pageConfig", page);
        // Only charts with enable "1" are listed, ordered by billno.
        result.put("itemList", toItems(TmcDataServiceHelper.load(DIAGRAM, "id", new QFilter[]{
                new QFilter("configtag", "=", configtag), new QFilter("enable", "=", "1")}, "billno")));
        return result;
    }

    /**
     * 页面配置（含 configtag）写入大屏，没有时新建
     */
    public static DynamicObject editDesignConfigData(JSONObject pageConfig) {
        String configtag = pageConfig.getString("configtag");
        DynamicObject board = loadBoard(configtag);
        // Nothing is saved here. A new board takes configtag as billno and takes its name from the
        // config, or configtag when the config has none; an existing board keeps its name.
        if (board == null) {
            board = BusinessDataServiceHelper.newDynamicObject(BOARD);
            board.set("billno", configtag);
            board.set("name", pageConfig.containsKey("name") ? pageConfig.getString("name") : configtag);
        }
        // The whole config, including configtag, is stored as text.
        board.set("pageconfig_tag", pageConfig.toJSONString());
        return board;
    }

    public static PeportDesignerVOProp buildJSONObjectForOption(JSONObject option) {
        return new PeportDesignerVOProp(option);
    }

    /**
     * 同版本：用设计器内容更新原图表
     */
    public static DynamicObject editBuildOptionData(DynamicObject chart, PeportDesignerVOProp designerVO) {
        // The chart is reloaded by primary key so every field is present before the update; the
        // result is returned unsaved.
        DynamicObject full = BusinessDataServiceHelper.loadSingle(chart.getPkValue(), DIAGRAM);
        apply(full, designerVO.getValues());
        return full;
    }

    /**
     * 新版本：复制原图表为新图表（新 id，编号为 billNo 或原编号），再写入设计器内容
     */
    public static DynamicObject createBuildOptionJSONObect(DynamicObject chart, PeportDesignerVOProp designerVO, String billNo) {
        DynamicObject full = BusinessDataServiceHelper.loadSingle(chart.getPkValue(), DIAGRAM);
        DynamicObject copy = BusinessDataServiceHelper.newDynamicObject(DIAGRAM);
        // The copy is a new object, so saving it creates a record with its own id; only the listed
        // fields plus configtag and enable are carried over.
        for (String field : CHART_FIELDS) {
            copy.set(field, full.get(field));
        }
        copy.set("configtag", full.get("configtag"));
        copy.set("enable", full.get("enable"));
        JSONObject values = (JSONObject) designerVO.getValues().clone();
        values.remove("id");
        apply(copy, values);
        // billNo is set after apply, so it overrides any billno in the designer values; when it is
        // null, the copy keeps the billno from the values or the source.
        if (billNo != null) {
            copy.set("billno", billNo);
        }
        return copy;
    }

    /**
     * 保存时的大屏：data.pageConfig
     */
    public static DynamicObject buildDesignConfigData(JSONObject data) {
        return editDesignConfigData(data.getJSONObject("pageConfig"));
    }

    /**
     * 保存时的图表：itemList 中有 id 的更新原图表，没有的新建，都归属该大屏
     */
    public static DynamicObjectCollection buildDesignOptionData(JSONArray itemList, DynamicObject config) {
        // The collection is typed by a new chart object so it can hold chart objects even when
        // itemList is null.
        DynamicObjectCollection charts = new DynamicObjectCollection(
                BusinessDataServiceHelper.newDynamicObject(DIAGRAM).getDataEntityType());
        if (itemList == null) {
            return charts;
        }
        // 新图表编号接在该大屏已用的最大序号之后
        String prefix = config.getString("billno") + "_";
        int last = 0;
        for (DynamicObject old : TmcDataServiceHelper.load(DIAGRAM, "billno", new QFilter[]{
                new QFilter("configtag", "=", config.getString("billno"))})) {
            String no = old.getString("billno");
            if (no != null && no.startsWith(prefix)) {
                // Every existing billno with the prefix must end in an integer, or parseInt
                // throws. Example: board B with charts B_1 and B_3 gives last 3, so two new items
                // become B_4 and B_5.
                last = Math.max(last, Integer.parseInt(no.substring(prefix.length())));
            }
        }
        for (int i = 0; i < itemList.size(); i++) {
            JSONObject item = itemList.getJSONObject(i);
            long id = item.getLongValue("id");
            // An id of 0, which includes a missing id key, means a new chart.
            DynamicObject chart = id == 0 ? null : BusinessDataServiceHelper.loadSingle(id, DIAGRAM);
            if (chart == null) {
                chart = BusinessDataServiceHelper.newDynamicObject(DIAGRAM);
                // Default enable and version are set before apply, so a version in the item
                // replaces the default.
                chart.set("enable", "1");
                chart.set("version", "1");
                chart.set("billno", prefix + (++last));
            }
            apply(chart, item);
            // configtag is set after apply so every chart belongs to this board's billno.
            chart.set("configtag", config.getString("billno"));
            charts.add(chart);
        }
        return charts;
    }

    /**
     * 保存大屏和图表，删除 deleteList 中的图表（元素为 id 或带 id 的对象）
     */
    public static void saveAndEditDesignerData(DynamicObject config, DynamicObjectCollection options, JSONArray deleteList) {
        // Board and charts are saved before the delete, so an id that appears in both options and
        // deleteList ends up deleted.
        SaveServiceHelper.save(new DynamicObject[]{config});
        SaveServiceHelper.save(options.toArray(new DynamicObject[0]));
        if (EmptyUtil.isEmpty(deleteList)) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (Object item : deleteList) {
            // A non-object element is parsed from its string form, so numbers and numeric strings
            // are both accepted; anything else makes Long.valueOf throw.
            ids.add(item instanceof JSONObject ? ((JSONObject) item).getLong("id") : Long.valueOf(item.toString()));
        }
        DeleteServiceHelper.delete(DIAGRAM, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 按条件取图表放入 target.itemList；invokeKey 加上图表 id，作为防重复调用的键
     */
    public static JSONObject buildDesignForOption(JSONObject target, QFilter[] filters, String invokeKey, Boolean userConfigFlag) {
        // Sorting by id makes the key stable: invokeKey k with charts 11 and 12 becomes k_11_12,
        // and no match leaves k unchanged.
        DynamicObject[] charts = TmcDataServiceHelper.load(DIAGRAM, "id", filters, "id");
        StringBuilder key = new StringBuilder(invokeKey);
        for (DynamicObject chart : charts) {
            key.append('_').append(chart.getPkValue());
        }
        target.put("invokeKey", key.toString());
        // target is modified in place and also returned.
        target.put("itemList", toItems(charts));
        return target;
    }

    private static DynamicObject loadBoard(String configtag) {
        // Only these columns are loaded, so other board fields are not available on the returned
        // object.
        return BusinessDataServiceHelper.loadSingle(BOARD, "id,billno,name,pageconfig_tag",
                new QFilter[]{new QFilter("billno", "=", configtag)});
    }

    private static JSONArray toItems(DynamicObject[] charts) {
        JSONArray items = new JSONArray();
        for (DynamicObject chart : charts) {
            JSONObject item = new JSONObject();
            item.put("id", chart.getPkValue());
            for (String field : CHART_FIELDS) {
                // Values are put as stored, so the tagged fields come out as the text that apply
                // wrote.
                item.put(field.replace("_tag", ""), chart.get(field));
            }
            items.add(item);
        }
        return items;
    }

    /**
     * 设计器 JSON 中出现的键写入图表字段（JSON 对象按文本存）
     */
    private static void apply(DynamicObject chart, JSONObject values) {
        for (String field : CHART_FIELDS) {
            String key = field.replace("_tag", "");
            if (values.containsKey(key)) {
                Object value = values.get(key);
                // Only keys present in values are written. A JSONObject or JSONArray value is
                // stored as its JSON text, anything else as is, and absent keys leave the field
                // untouched.
                chart.set(field, value instanceof JSON ? ((JSON) value).toJSONString() : value);
            }
        }
    }
}
