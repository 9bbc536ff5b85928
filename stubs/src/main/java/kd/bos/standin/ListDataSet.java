// Plain stand-in of the platform's in-memory data set: rows of named values.
package kd.bos.standin;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListDataSet implements DataSet {

    private final List<? extends Map<String, Object>> rows;
    private int pos;
    private boolean closed;

    public ListDataSet(List<? extends Map<String, Object>> rows) {
        this.rows = rows;
    }

    public List<? extends Map<String, Object>> rows() {
        return rows;
    }

    /** "field op value", e.g. "id != 8"; the value may be quoted. */
    @Override
    public DataSet filter(String expr) {
        // Only one comparison is read here, split on whitespace into at most three parts, while
        // the platform's filter takes full expressions; fewer than three parts throw.
        String[] parts = expr.trim().split("\\s+", 3);
        QFilter f = new QFilter(parts[0], parts[1], parts[2].replaceAll("^['\"]|['\"]$", ""));
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> m : rows) {
            if (f.test(m)) {
                matching.add(m);
            }
        }
        return new ListDataSet(matching);
    }

    @Override
    public boolean hasNext() {
        if (closed) {
            throw new IllegalStateException("data set closed");
        }
        return pos < rows.size();
    }

    @Override
    public Row next() {
        Map<String, Object> m = rows.get(pos++);
        return new Row() {
            @Override
            public String getString(String field) {
                return Store.text(m.get(field));
            }

            @Override
            public long getLong(String field) {
                Long v = Store.toLong(m.get(field));
                return v == null ? 0L : v;
            }

            @Override
            public BigDecimal getBigDecimal(String field) {
                BigDecimal v = Store.toDecimal(m.get(field));
                return v == null ? BigDecimal.ZERO : v;
            }
        };
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public void close() {
        closed = true;
    }
}
