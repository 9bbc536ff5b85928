/*
 * Fills chart items with data for a designer layout. The query parameters become equality filters,
 * and each named plugin class is loaded and asked for a DataSet. Its rows are turned into JSON
 * objects, and every item whose pluginname matches receives that array. The passed jsonOption is
 * changed in place and returned.
 */
package kd.tmc.tda.mservice.design;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.snap.IDataSnapExecute;

/**
 * 图表取数：逐个运行图表取数插件（IDataSnapExecute，按类名创建），查询条件作为参数过滤条件传入，
 * 结果行放入 itemList 中 pluginname 为该插件的图表的 data。
 */
public class ReportDesignScheduleService {

    private static final Log logger = LogFactory.getLog(ReportDesignScheduleService.class);

    public JSONObject batchRunDesignSchedule(List<String> pluginClassNames, Map<String, Object> paramMap, JSONObject jsonOption) {
        // Entries with a null value are left out instead of becoming an equality test on null.
        QFilter[] filters = paramMap.entrySet().stream().filter(e -> e.getValue() != null)
                .map(e -> new QFilter(e.getKey(), "=", e.getValue())).toArray(QFilter[]::new);
        JSONArray items = jsonOption.getJSONArray("itemList");
        for (String name : pluginClassNames) {
            String pluginName = name.trim();
            try {
                // Static initializers do not run until the instance is created. A class that is
                // not an IDataSnapExecute fails the asSubclass cast and is logged like any other
                // failure.
                IDataSnapExecute plugin = Class.forName(pluginName, false, getClass().getClassLoader())
                        .asSubclass(IDataSnapExecute.class).newInstance();
                JSONArray data = new JSONArray();
                for (DynamicObject row : ORM.create().toPlainDynamicObjectCollection(plugin.data(pluginName, "", filters))) {
                    // Each row is serialized with the entity serializer and parsed back, so the
                    // item data holds plain JSON objects.
                    data.add(JSON.parseObject(DataEntitySerializer.serializerToString(row, new DataEntitySerializerOption())));
                }
                for (int i = 0; items != null && i < items.size(); i++) {
                    if (pluginName.equals(items.getJSONObject(i).getString("pluginname"))) {
                        // Items that share a plugin name all receive the same array instance.
                        items.getJSONObject(i).put("data", data);
                    }
                }
            } catch (Exception e) {
                // A failing plugin is logged and skipped. Its items keep whatever data they
                // already had, and the remaining plugins still run.
                logger.error("图表取数插件运行失败：" + pluginName, e);
            }
        }
        return jsonOption;
    }
}
