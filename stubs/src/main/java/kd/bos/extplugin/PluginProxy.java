// Plain stand-in of the platform's extension-plugin proxy: classes registered in META-INF/kd-extplugins.properties.
package kd.bos.extplugin;

import kd.bos.standin.Metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PluginProxy<T> {

    private final List<T> plugins = new ArrayList<>();

    public static <T> PluginProxy<T> create(Class<T> type, String extPointName) {
        PluginProxy<T> p = new PluginProxy<>();
        for (String cls : Metadata.registry("META-INF/kd-extplugins.properties").getProperty(extPointName, "").split(",")) {
            if (!cls.trim().isEmpty()) {
                try {
                    p.plugins.add(type.cast(Class.forName(cls.trim()).newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return p;
    }

    /** One result per registered extension; empty when none is registered. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> r = new ArrayList<>();
        plugins.forEach(p -> r.add(call.apply(p)));
        return r;
    }
}
