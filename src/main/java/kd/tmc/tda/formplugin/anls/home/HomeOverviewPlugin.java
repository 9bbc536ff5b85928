/*
 * Implements the fund overview page. A license check runs before the form opens. On new data, the
 * label gets the localized title, and the value gets a summary in the form "（org | yyyy-MM-dd |
 * currency | unit）" built from HomeOverviewHelper's default parameters. On the tda_newhome form,
 * it also points the "iframeap" frame at the report design show page.
 */
package kd.tmc.tda.formplugin.anls.home;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.AmountUnitEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.HomeOverviewHelper;
import kd.tmc.tda.common.helper.TdaLicenseCheckHelper;

/**
 * 资金概览 监听功能页
 */
public class HomeOverviewPlugin extends AbstractFormPlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The license check receives the pre-open event itself, so it can act on the opening of
        // the form.
        TdaLicenseCheckHelper.checkTdaLicense(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        //进入页面默认查询条件
        Map<String, Object> paramMap = HomeOverviewHelper.getParamMap();
        String queryParams = buildQueryParams(paramMap);
        getView().getModel().setValue("label", ResManager.loadKDString("资金概览","HomeOverviewPlugin_0",
                "tmc-tda-formplugin",new Object[0]));
        getView().getModel().setValue("value", queryParams);
        if ("tda_newhome".equals(this.getView().getFormShowParameter().getFormId())) {
            IFrame iFrame = getControl("iframeap");
            if(EmptyUtil.isNoEmpty(iFrame)){
                // A fresh random UUID is appended so that each load uses a different URL.
                iFrame.setSrc(".?formId=tda_rp_design_show&configtag=tda_anls_home&randomStr=" + UUID.randomUUID());
            }
        }
    }

    // 按当前语言加载看板地址
    private void initQingBoardSrc(){
        // Board addresses are chosen by the request language. zh_TW and en_US match their own
        // language rows, and every other language falls back to zh_CN.
        Lang lang = RequestContext.get().getLang();
        QFilter filter = new QFilter("enable","=", Boolean.TRUE);
        filter.and("theme","=","white").and("control","=","iframehomepage");
        switch (lang.name()) {
            case "zh_TW":
                filter.and("language", "=", "zh_TW");
                break;
            case "en_US":
                filter.and("language", "=", "en_US");
                break;
            case "zh_CN":
            default:
                filter.and("language", "=", "zh_CN");
                break;
        }
        // Each enabled white-theme board row names the iframe control it fills; rows whose control
        // is not on the page are skipped.
        Map<Object, DynamicObject> boards = TmcDataServiceHelper.loadFromCache("tda_qingboard", "control,src", filter.toArray());
        for (DynamicObject board : boards.values()) {
            IFrame iFrame = getControl(board.getString("control"));
            if(EmptyUtil.isNoEmpty(iFrame)){
                iFrame.setSrc(board.getString("src") + "&randomStr=" + UUID.randomUUID());
            }
        }
    }

    /**
     * Org and currency are read as DynamicObjects and shown by name, and the amount unit code is
     * mapped to its display name. For example, org A, currency C and unit U give "（A | yyyy-MM-dd
     * | C | U）".
     */
    private String buildQueryParams(Map<String, Object> paramMap) {
        String org = ((DynamicObject) paramMap.get("org")).getString("name");
        Date queryDate = getQueryDate(paramMap);
        String currency = ((DynamicObject) paramMap.get("currency")).getString("name");
        String amountUnit = (String) paramMap.get("amountunit");
        amountUnit = AmountUnitEnum.getName(amountUnit);
        StringBuilder sb = new StringBuilder();
        sb.append("（").append(org).append(" | ").append(DateUtils.formatString(queryDate, "yyyy-MM-dd")).append(" | ");
        sb.append(currency).append(" | ").append(amountUnit).append("）");
        return sb.toString();
    }

    /**
     * A missing query date means today, a String is parsed as "yyyy-MM-dd HH:mm:ss", and anything
     * else is cast to Date. In every case the time part is truncated off.
     */
    private Date getQueryDate(Map<String, Object> paramMap) {
        Object date = paramMap.get("querydate");
        Date queryDate;
        if (date == null) {
            queryDate = DateUtils.getCurrentDate();
        } else if (date instanceof String) {
            queryDate = DateUtils.stringToDate((String) date, "yyyy-MM-dd HH:mm:ss");
        } else {
            queryDate = (Date) date;
        }
        return DateUtils.truncateDate(queryDate);
    }



}
