/*
 * Fills the bond period combo of the configuration theme home page from the query date and period
 * type. Theme init builds it with month as the default type; an area type change refreshes the
 * page, and a period type or period month change goes through the parent's linkage routine, which
 * receives this class's rebuild method name as a string.
 */
package kd.tmc.tda.formplugin.anls.home;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.CcrTermDateHelper;

public class DecisionAnlsConfigThemeHomePlugin extends AbstractDecisionAnlsHomePlugin {

    @Override
    protected void initThemesComboItem(Long orgView){
        // 初始化债券统计期限年月下拉框
        initCcrDateItem(true);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String property = e.getProperty().getName();
        switch (property) {
            case "ccrareatype"://债券投放地区类型
                reFresh(false);
                break;
            case "ccrtermtype"://债券统计期限类型
            case "ccrdate"://债券统计年月
                typeLinkEvent(property, "ccrtermtype", "ccrdate", "initCcrDateItem");
                break;
        }
    }

    @Override
    protected String getBlueEntityName() {
        return "tda_configtheme_bl";
    }

    /**
     * 初始化页面债券期限下拉框
     * @param init true 代表主动触发
     */
    protected void initCcrDateItem(boolean init) {
        // Rebuilds the ccrdate items on each call from the dates CcrTermDateHelper derives for the
        // query date and period type, using each date string as both caption and value.
        Date queryDate = (Date)this.getModel().getValue("querydate");
        String termType = (String)this.getModel().getValue("ccrtermtype");
        if(init && EmptyUtil.isEmpty(termType)){
            // 默认按月统计
            termType = "month";
        }
        List<String> dateList = CcrTermDateHelper.parseDate(queryDate,termType);
        ComboEdit comboEdit = this.getView().getControl("ccrdate");
        List<ComboItem> comboItemList = new ArrayList<>(dateList.size());
        for(String dateStr : dateList){
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(dateStr));
            comboItem.setValue(dateStr);
            comboItemList.add(comboItem);
        }
        comboEdit.setComboItems(comboItemList);
        // Writing the type back stores the month default chosen on init.
        this.getModel().setValue("ccrtermtype", termType);
        //设置初始值，或者选中月的时候，重置默认值
        if(init || "month".equals(termType)){
            // On init, or whenever the type is month, the first date is selected; for other types
            // a rebuild keeps the current ccrdate value.
            this.getModel().setValue("ccrdate", dateList.get(0));
        }
    }
}
