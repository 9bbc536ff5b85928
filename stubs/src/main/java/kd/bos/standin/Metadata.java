// Plain stand-in of the platform's metadata: forms and entities read from metadata/<number>.json on the class path.
package kd.bos.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

public final class Metadata {

    private static final Map<String, Object> TYPES = new ConcurrentHashMap<>();

    private Metadata() {
    }

    public static JSONObject form(String number) {
        InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + number + ".json");
        if (in == null) {
            return null;
        }
        JSONObject json;
        try (Scanner sc = new Scanner(in, "UTF-8")) {
            json = JSON.parseObject(sc.useDelimiter("\\A").next(), Feature.OrderedField);
        }
        String ext = (String) json.remove("extends");
        JSONObject parent = ext == null ? null : form(ext);
        if (parent == null) {
            return json;
        }
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object parentValue = parent.get(e.getKey());
            if (parentValue instanceof JSONObject && ("fields".equals(e.getKey()) || "controls".equals(e.getKey()))) {
                ((JSONObject) parentValue).putAll((JSONObject) e.getValue());
            } else {
                parent.put(e.getKey(), e.getValue());
            }
        }
        return parent;
    }

    public static MainEntityType entityType(String number) {
        Object cached = TYPES.computeIfAbsent(number, n -> {
            JSONObject json = form(n);
            if (json == null) {
                return Boolean.FALSE;
            }
            MainEntityType type = new MainEntityType(n);
            fill(type, json.getJSONObject("fields"));
            return type;
        });
        return cached instanceof MainEntityType ? (MainEntityType) cached : null;
    }

    private static void fill(DynamicObjectType type, JSONObject fields) {
        type.getProperties().add(new DynamicProperty("id", "long", null, null));
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String key = e.getKey();
            JSONObject fieldDef = e.getValue() instanceof JSONObject ? (JSONObject) e.getValue()
                    : new JSONObject().fluentPut("type", e.getValue());
            String kind = fieldDef.getString("type");
            if (type.getProperty(key) != null) {
                continue;
            }
            if ("combo".equals(kind)) {
                List<ValueMapItem> items = new ArrayList<>();
                JSONObject comboItems = fieldDef.getJSONObject("items");
                if (comboItems != null) {
                    comboItems.forEach((v, n) -> items.add(new ValueMapItem(v, new LocaleString(String.valueOf(n)))));
                }
                type.getProperties().add(new ComboProp(key, items));
                continue;
            }
            DynamicObjectType item = null;
            if ("entry".equals(kind)) {
                item = new DynamicObjectType(key);
                fill(item, fieldDef.getJSONObject("fields"));
            } else if ("mulbasedata".equals(kind)) {
                item = new DynamicObjectType(key);
                item.getProperties().add(new DynamicProperty("fbasedataid", "basedata", fieldDef.getString("entity"), null));
            }
            type.getProperties().add(new DynamicProperty(key, kind, fieldDef.getString("entity"), item));
        }
    }

    /** All class-path files of that name merged (service and event registrations). */
    public static Properties registry(String resource) {
        Properties p = new Properties();
        try {
            Enumeration<URL> urls = Metadata.class.getClassLoader().getResources(resource);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    p.load(in);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }
}
