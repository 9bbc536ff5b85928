// Plain stand-in of the platform's list filter panel init event.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final List<FilterColumn> common = new ArrayList<>();
    private final List<FilterColumn> fast = new ArrayList<>();
    private final List<FilterColumn> scheme = new ArrayList<>();

    // every field is offered in each of the three filters
    public FilterContainerInitArgs(List<String> fieldNames) {
        for (String n : fieldNames) {
            common.add(new FilterColumn(n));
            fast.add(new FilterColumn(n));
            scheme.add(new FilterColumn(n));
        }
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return common;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fast;
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return scheme;
    }
}
