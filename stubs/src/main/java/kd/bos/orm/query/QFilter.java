// Plain stand-in of the platform's query filter, evaluated in memory; and/or change the filter in place.
package kd.bos.orm.query;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QFilter implements Serializable {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[]{Boolean.TRUE, other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        nests.add(new Object[]{Boolean.FALSE, new QFilter(property, cp, value)});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a DynamicObject (or a row map) passes; the joined filters apply left to right. */
    public boolean test(Object row) {
        boolean result = testOwnCondition(row);
        for (Object[] n : nests) {
            boolean joined = ((QFilter) n[1]).test(row);
            result = (Boolean) n[0] ? result && joined : result || joined;
        }
        return result;
    }

    private boolean testOwnCondition(Object row) {
        List<Object> vals = new ArrayList<>();
        collect(row, property, vals);
        Collection<?> set = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
        for (Object v : vals) {
            if (match(v, set)) {
                return !cp.startsWith("not") && !"!=".equals(cp) && !"<>".equals(cp);
            }
        }
        return cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp);
    }

    /** For negated operators this answers the positive question (=, in, like). */
    private boolean match(Object v, Collection<?> set) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return Store.compare(v, value) == 0;
            case "in":
            case "not in":
                return set.stream().anyMatch(x -> x != null && Store.compare(v, x) == 0);
            case ">":
                return v != null && Store.compare(v, value) > 0;
            case ">=":
                return v != null && Store.compare(v, value) >= 0;
            case "<":
                return v != null && Store.compare(v, value) < 0;
            case "<=":
                return v != null && Store.compare(v, value) <= 0;
            case "like":
            case "not like":
            case "ftlike":
                String text = Store.text(v);
                // The % signs are stripped and the rest is searched as one substring, unlike SQL
                // LIKE, where % is a wildcard at its own place: "ab%cd" matches "abXcd" in SQL,
                // but here it looks for "abcd", so "abXcd" fails.
                return text != null && text.contains(String.valueOf(value).replace("%", ""));
            default:
                // Any operator outside this list fails here with IllegalArgumentException.
                throw new IllegalArgumentException("operator " + cp);
        }
    }

    private static void collect(Object o, String path, List<Object> out) {
        if (o instanceof Collection) {
            for (Object x : (Collection<?>) o) {
                collect(x, path, out);
            }
            return;
        }
        if (o instanceof Map) {
            out.add(((Map<?, ?>) o).get(path));
            return;
        }
        DynamicObject d = (DynamicObject) o;
        Object v = d.get(path);
        int dot = path.indexOf('.');
        if (v == null && dot > 0 && d.get(path.substring(0, dot)) instanceof Collection) {
            collect(d.get(path.substring(0, dot)), path.substring(dot + 1), out);
        } else {
            out.add(v);
        }
    }
}
