/*
 * Drives the edit form of a period dimension set: it keeps the month and year fields visible and
 * required according to the show type, limits the metrics picker to unused prefixed indicators,
 * and checks values when the confirm button is clicked. A show type change resets both counts to 0
 * and re-runs the same visibility routine that runs after data binding. The click check cancels
 * the event on the first failing rule, so one tip appears per click.
 */
package kd.tmc.tda.formplugin.anls.finance;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description: 周期维表集页面插件
 */
public class PeriodDimSetPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static final String METRICS="metrics";
    private static final String SHOWTYPE="showtype";
    private static final String MONTH="month";
    private static final String YEAR="year";
    private static final String TDA_PREFIX="tda_";
    /**
     * Upper bounds checked on save; both counts are capped at 12.
     */
    private static final int MAX_MONTH=12;
    private static final int MAX_YEAR=12;
    private static final int MIN=0;
    /**
     * These lower bounds apply only when the show type is exactly month or year; MIN (0) is the
     * floor for any other show type.
     */
    public static final int MIN_MONTH=6;
    public static final int MIN_YEAR=5;
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering this plugin on the metrics control routes the opening of its picker to
        // beforeF7Select below.
        BasedataEdit metricsEdit=this.getView().getControl(METRICS);
        //增加F7输入框裁剪事件
        metricsEdit.addBeforeF7SelectListener(this);
        // Only btnok is registered, so beforeClick and its save checks run for that button.
        this.addClickListeners("btnok");
    }
    @Override
    public void afterBindData(EventObject e) {
        // 如果是新增操作则清空指标字段值
        if("ADDNEW".equals(((BaseView)e.getSource()).getStatus().name())){
            // 将周期集维度设置为空
            this.getModel().setValue(METRICS,null);
        }
        // Runs on every bind, so the field rules match the loaded show type for both new and
        // existing records.
        String showType=(String)this.getModel().getValue(SHOWTYPE);
        // 初始化月和年的显示及必录控制
        showTypeControl(showType);
        super.afterBindData(e);
    }
    /**
     * 输入框裁剪事件
     * @param evt
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property=evt.getProperty().getName();
        //获得列表显示参数
        ListShowParameter showParameter=(ListShowParameter)evt.getFormShowParameter();
        switch (property){
            case METRICS:
                Set<Long> idSet=new HashSet<>();
                // Collects the ids of every metric chosen in the tda_perioddimset records returned
                // when no filter is passed, including the record being edited if stored; the
                // picker then shows only rows outside that set whose number matches the tda_
                // prefix.
                DynamicObject[] periodDimSets=TmcDataServiceHelper.load("tda_perioddimset",METRICS,null);
                for(DynamicObject dynamicObject : periodDimSets){
                    // 多选下拉框的时候需要过滤掉之前选择了的指标
                    DynamicObjectCollection metrics = dynamicObject.getDynamicObjectCollection(METRICS);
                    for(DynamicObject metric : metrics){
                        idSet.add(metric.getLong("fbasedataid_id"));
                    }
                }
                // 不包含之前已经选择过的指标
                showParameter.getListFilterParameter().getQFilters().add
                        (new QFilter("id","not in",idSet).and("number","ftlike",TDA_PREFIX));
                break;
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // 保存时数据校验
        saveValidator(evt);
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String field=e.getProperty().getName();
        switch (field){
            case SHOWTYPE:
                String showType=(String)this.getModel().getValue(SHOWTYPE);
                // 设置月和年的默认值
                this.getModel().setValue(MONTH,MIN);
                this.getModel().setValue(YEAR,MIN);
                showTypeControl(showType);
                break;
        }
    }
    /**
     * 显示类型切换月和年必录控制及隐藏显示控制
     * @param showType 显示类型
     */
    private void showTypeControl(String showType){
        // 月
        if(showType.equals(MONTH)){
            this.getView().setVisible(Boolean.TRUE,MONTH);
            ((DecimalEdit)this.getView().getControl(MONTH)).setMustInput(Boolean.TRUE);
            this.getView().setVisible(Boolean.FALSE,YEAR);
            ((DecimalEdit)this.getView().getControl(YEAR)).setMustInput(Boolean.FALSE);
            // 年
        }else if(showType.equals(YEAR)){
            this.getView().setVisible(Boolean.TRUE,YEAR);
            ((DecimalEdit)this.getView().getControl(YEAR)).setMustInput(Boolean.TRUE);
            this.getView().setVisible(Boolean.FALSE,MONTH);
            ((DecimalEdit)this.getView().getControl(MONTH)).setMustInput(Boolean.FALSE);
        }else {
            // Any show type other than month or year shows both fields and makes both required.
            this.getView().setVisible(Boolean.TRUE,MONTH,YEAR);
            ((DecimalEdit)this.getView().getControl(MONTH)).setMustInput(Boolean.TRUE);
            ((DecimalEdit)this.getView().getControl(YEAR)).setMustInput(Boolean.TRUE);
        }

    }
    /**
     * 保存前校验
     */
    private void saveValidator(BeforeClickEvent evt){
        Integer month=(Integer)this.getModel().getValue(MONTH);
        Integer year=(Integer)this.getModel().getValue(YEAR);
        String showType=(String)this.getModel().getValue(SHOWTYPE);
        String number=(String)this.getModel().getValue("number");
        String name=((OrmLocaleValue)this.getModel().getValue("name")).getLocaleValue();
        Long id=(Long) this.getModel().getValue("id");
        // 编码存在并且为新增时不允许存在相同编码和名称的数据
        if(EmptyUtil.isNoEmpty(number)&& id == 0){
            QFilter filter = new QFilter("number","=",number);
            // The or makes a match on either the number or the name count as a duplicate; e.g. a
            // new set reusing an old name with a new number is still refused.
            filter.or("name","=",name);
            boolean exists=QueryServiceHelper.exists("tda_perioddimset",filter.toArray());
            if(exists){
                this.getView().showTipNotification(ResManager.loadKDString("已存在编码或者名称相同的数据，不能重复录入。","PeriodDimSetPlugin_5", "tmc-tda-formplugin", new Object[0]));
                evt.setCancel(Boolean.TRUE);
                return;
            }
        }
        // 下面两个if用于实现显示类型控制页面的必录控制
        if(MONTH.equals(showType)){
            // For show type month the month count must lie in 6..12; e.g. 5 fails with the second
            // tip, 13 with the first.
            if(month>MAX_MONTH){
                this.getView().showTipNotification(ResManager.loadKDString("月数最大为12。","PeriodDimSetPlugin_0", "tmc-tda-formplugin", new Object[0]));
                evt.setCancel(Boolean.TRUE);
                return;
            }else if (month<MIN_MONTH){
                this.getView().showTipNotification(ResManager.loadKDString("月数需大于等于6。","PeriodDimSetPlugin_1", "tmc-tda-formplugin", new Object[0]));
                evt.setCancel(Boolean.TRUE);
                return;
            }
        }
        // For show type year the year count must lie in 5..12.
        if(YEAR.equals(showType)){
            if(year>MAX_YEAR){
                this.getView().showTipNotification(ResManager.loadKDString("年数最大为12。","PeriodDimSetPlugin_2", "tmc-tda-formplugin", new Object[0]));
                evt.setCancel(Boolean.TRUE);
                return;
            }else if (year<MIN_YEAR){
                this.getView().showTipNotification(ResManager.loadKDString("年数需大于等于5。","PeriodDimSetPlugin_3", "tmc-tda-formplugin", new Object[0]));
                evt.setCancel(Boolean.TRUE);
                return;
            }
        }
        // 最后的必录控制，用于控制月数和年数不管这两个字段的显示和隐藏属性
        if(month>MAX_MONTH){
            this.getView().showTipNotification(ResManager.loadKDString("月数最大为12。","PeriodDimSetPlugin_0", "tmc-tda-formplugin", new Object[0]));
            evt.setCancel(Boolean.TRUE);
            return;
        }
        // These general checks also cover the combined show type, which has no lower bound of its
        // own beyond the last rule.
        if(year>MAX_YEAR){
            this.getView().showTipNotification(ResManager.loadKDString("年数最大为12。","PeriodDimSetPlugin_2", "tmc-tda-formplugin", new Object[0]));
            evt.setCancel(Boolean.TRUE);
            return;
        }
        // Rejects negatives and the case where both counts are 0. With the combined show type,
        // month 0 and year 3 pass while both 0 fail; with show type month, year was reset to 0 but
        // month is at least 6 by now, so this rule passes.
        if(year<MIN||month<MIN||(year==MIN&&month==MIN)){
            this.getView().showTipNotification(ResManager.loadKDString("月数和年数需大于0。","PeriodDimSetPlugin_4", "tmc-tda-formplugin", new Object[0]));
            evt.setCancel(Boolean.TRUE);
        }
    }
}
