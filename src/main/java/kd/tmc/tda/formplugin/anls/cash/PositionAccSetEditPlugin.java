/*
 * Keeps the usage F7 list on this position account setting form from offering any usage that an
 * enabled restricted fund usage record already refers to. registerListener attaches the plugin to
 * the usage field, and beforeF7Select routes only that field to initFinUsageFilter.
 * getUsageNumberSet then queries the enabled records and collects their usage numbers, which are
 * excluded by number from the picker's list filters.
 */
package kd.tmc.tda.formplugin.anls.cash;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

/**
 * ClassName: PositionAccSetEditPlugin
 * Description:资金池头寸账户设置插件
 *
 */
public class PositionAccSetEditPlugin extends AbstractTmcBillEdit implements BeforeF7SelectListener{

    private static final String USAGE = "usage";
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The "usage" control must be a basedata F7 field. The listener registration has no null
        // check.
        BasedataEdit usageF7 = this.getControl(USAGE);
        usageF7.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propName = evt.getProperty().getName();
        // Other F7 fields pass through unchanged; only the usage picker gets the extra filter.
        if (USAGE.equals(propName)){
            initFinUsageFilter(evt);
        }
    }

    /**
     * 已在启用的受限资金用途中使用的用途，不再可选。
     */
    private void initFinUsageFilter(BeforeF7SelectEvent evt) {
        List<QFilter> filters = new ArrayList<>(2);
        ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
        Set<String > usageNumberSet = getUsageNumberSet();
        // Excludes by usage number, so each enabled restricted fund usage removes the usage with
        // that number from the choices.
        filters.add( new QFilter("number","not in",usageNumberSet));
        // Added to the list's existing filters rather than replacing them, so filters set
        // elsewhere still apply.
        showParameter.getListFilterParameter().getQFilters().addAll(filters);
    }

    private Set<String> getUsageNumberSet() {
        // Reads only enabled am_restrictedfundusage rows, so disabled ones do not block a usage;
        // several rows naming the same usage collapse into one entry of the set.
        DataSet positionUsageSet = QueryServiceHelper.queryDataSet("positionUsage"
                ,"am_restrictedfundusage", "usage.number, enable"
                , new QFilter[]{new QFilter("enable","=", BaseEnableEnum.ENABLE.getValue())}, null);
        Iterator<Row> rowIterator = positionUsageSet.iterator();
        Set<String> usageNumberSet = new HashSet<>(16);
        while (rowIterator.hasNext()){
            Row row = rowIterator.next();
            String  usageNumber = row.getString("usage.number");
            usageNumberSet.add(usageNumber);
        }
        positionUsageSet.close();
        return usageNumberSet;
    }
}
