/*
 * Implements the resource visual theme page on top of AbstractDecisionAnlsHomePlugin. From the
 * query date it builds the option lists for the payment-day period, investment date and draft-bill
 * term combos. It also reacts to field changes by refreshing the data or rebuilding the linked
 * combo. Switching "type" activates the matching tab, and on the blue form it also resets the top
 * labels.
 */
package kd.tmc.tda.formplugin.anls.home;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Tab;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.AccountReceiveAndPayableHelper;
import kd.tmc.tda.common.helper.DraftBillCostDateHelper;
import kd.tmc.tda.common.helper.InvestCostDateHelper;

/**
 * 可视资源可视主题插件类
 */
public class DecisionAnlsVisualResHomePlugin extends AbstractDecisionAnlsHomePlugin {

    /*** 应收应付需要查询的统计期间数。比如：查询今天往后12个月的查询*/
    private static final int PERIOD_ONEYEAR = 12;

    private static final Log logger = LogFactory.getLog(DecisionAnlsVisualResHomePlugin.class);

    @Override
    protected void initThemesComboItem(Long orgView) {
        Date queryDate = (Date) getModel().getValue("querydate");
        initReceiveAndPayablebComItem(queryDate, PERIOD_ONEYEAR, orgView);
        // 初始化投资日期维度的查询
        initInvestDateItem(true);
        initDraftBillDateItem(true);
    }

    protected void initReceiveAndPayablebComItem(Date queryDate, int period, Long orgView) {
        // When the helper returns no payment days, the method returns early, leaving the
        // paymentday combo and custsupptype untouched.
        List<String> paymentdays = AccountReceiveAndPayableHelper.getPaymentDays(queryDate, period, orgView);
        if (EmptyUtil.isEmpty(paymentdays)) {
            return;
        }
        ComboEdit comboEdit = getView().getControl("paymentday");
        List<ComboItem> comboItemList = new ArrayList<>(paymentdays.size());
        for (String str : paymentdays) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(str));
            comboItem.setValue(str);
            comboItemList.add(comboItem);
        }
        // 动态设置对应的下拉集合
        comboEdit.setComboItems(comboItemList);
        // The first period becomes the selected payment day, and custsupptype is reset to
        // "allside" each time the list is rebuilt.
        getModel().setValue("paymentday", paymentdays.get(0));
        getModel().setValue("custsupptype", "allside");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // 执行父类公共方法
        super.propertyChanged(e);
        String property = e.getProperty().getName();
        // Filter-only fields call reFresh(false). Each type/value pair calls typeLinkEvent with
        // both field keys and the name of the method that rebuilds that pair's combo.
        switch (property) {
            case "custsupptype":
            case "paymentday":
            case "ensuretype":
                reFresh(false);
                break;
            case "comloanrange":
                reFresh(false);
                break;
            case "customtype":
                typeLinkEvent(property, "customtype", "date", "initInvestDateItem");
                break;
            case "date":
                typeLinkEvent(property, "customtype", "date", "initInvestDateItem");
                break;
            case "termtype":
                typeLinkEvent(property, "termtype", "term", "initDraftBillDateItem");
                break;
            case "term":
                typeLinkEvent(property, "termtype", "term", "initDraftBillDateItem");
                break;
            case "type":
                // The "type" value is used directly as the key of the tab to activate in "tabap".
                Tab mainTab = getView().getControl("tabap");
                // 切换选项卡
                mainTab.activeTab((String) getModel().getValue("type"));
                // 切换选项卡后，重新设置标签
               if("tda_decisanlsresvisual_bl".equals(getView().getFormShowParameter().getFormId())){
                   // Labels are reset only when the page is the blue entity form; the case then
                   // falls through into default, which only breaks.
                   setLabelTopName();
               }
            default:
                break;
        }
    }

    @Override
    protected String getBlueEntityName() {
        // Gives the base class the form id of the blue-theme variant of this page.
        return "tda_decisanlsresvisual_bl";
    }

    /**
     * When init is true, an empty customtype defaults to "month" and the first date is selected.
     * When init is false, the date list is rebuilt for the current type but the selected date is
     * kept.
     */
    protected void initInvestDateItem(boolean init) {
        Date queryDate = (Date) getModel().getValue("querydate");
        String customType = (String) getModel().getValue("customtype");
        if (init && EmptyUtil.isEmpty(customType)) {
            customType = "month";
        }
        List<String> dateList = InvestCostDateHelper.getDateFormatByType(queryDate, customType);

        ComboEdit comboEdit = getView().getControl("date");
        List<ComboItem> comboItemList = new ArrayList<>(dateList.size());
        for (String str : dateList) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(str));
            comboItem.setValue(str);
            comboItemList.add(comboItem);
        }
        comboEdit.setComboItems(comboItemList);
        getModel().setValue("customtype", customType);
        if (init) {
            getModel().setValue("date", dateList.get(0));
        }
    }

    protected void initDraftBillDateItem(boolean init) {
        Date queryDate = (Date) getModel().getValue("querydate");
        String termType = (String) getModel().getValue("termtype");

        if (init && EmptyUtil.isEmpty(termType)) {
            termType = "month";
        }
        List<String> dateList = DraftBillCostDateHelper.parseDateIncludeCur(queryDate, termType);
        ComboEdit comboEdit = getView().getControl("term");
        List<ComboItem> comboItemList = new ArrayList<>(dateList.size());
        for (String str : dateList) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(str));
            comboItem.setValue(str);
            comboItemList.add(comboItem);
        }
        comboEdit.setComboItems(comboItemList);
        getModel().setValue("termtype", termType);
        // Unlike the investment combo, the "day" term type also resets term to the first entry on
        // non-init rebuilds.
        if (init || "day".equals(termType)) {
            getModel().setValue("term", dateList.get(0));
        }
    }

}
