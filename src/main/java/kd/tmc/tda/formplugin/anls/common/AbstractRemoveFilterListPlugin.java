/*
 * Removes filter columns from a list's filter panel. When the panel initializes, the base setup
 * runs first. Then each of the three column lists drops every column whose field name appears in
 * the list returned by the matching subclass hook. Only the scheme-filter hook must be
 * implemented, and the other two default to empty lists, which remove nothing.
 */
package kd.tmc.tda.formplugin.anls.common;

import java.util.Collections;
import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 列表插件：初始化过滤面板时移除指定字段（子字段用 creator.number 形式）的常用过滤、快速过滤和方案过滤列
 */
public abstract class AbstractRemoveFilterListPlugin extends AbstractListPlugin {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        remove(args.getCommonFilterColumns(), removeCommonFilterColumns());
        remove(args.getFastFilterColumns(), removeFastFilterColumns());
        remove(args.getSchemeFilterColumns(), removeSchemeFilterColumns());
    }

    private static void remove(List<FilterColumn> columns, List<String> fieldNames) {
        // Edits the panel's lists in place. Names must equal a column's field name exactly, and a
        // name with no matching column is ignored.
        columns.removeIf(column -> fieldNames.contains(column.getFieldName()));
    }

    public List<String> removeCommonFilterColumns() {
        return Collections.emptyList();
    }

    public List<String> removeFastFilterColumns() {
        return Collections.emptyList();
    }

    public abstract List<String> removeSchemeFilterColumns();
}
