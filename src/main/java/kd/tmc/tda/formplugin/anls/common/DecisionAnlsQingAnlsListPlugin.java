/*
 * Sets up a Qing analysis report that takes its filter values from a parent view when one exists.
 * preOpenForm runs the TDA license check, and registerListener attaches this plugin to the report
 * filter so that search is called back. initDefaultQueryParam first saves the query parameters for
 * this form. If a parent view is found through the page cache, it then copies the parent's org
 * view, org, currency, query date and amount unit into this model. It also caches six more parent
 * values in the shared page cache. verifyQueryParam requires orgview and querydate before a query
 * runs.
 */
package kd.tmc.tda.formplugin.anls.common;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.report.events.SearchEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.filter.SearchListener;
import kd.tmc.fbp.common.helper.SnapDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.qing.AbstractTmcQingAnlsListPlugin;
import kd.tmc.tda.common.helper.TdaCommonHelper;
import kd.tmc.tda.common.helper.TdaLicenseCheckHelper;

public class DecisionAnlsQingAnlsListPlugin extends AbstractTmcQingAnlsListPlugin implements SearchListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ReportFilter filter = getControl("reportfilterap");
        filter.addSearchListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e){
        super.preOpenForm(e);
        TdaLicenseCheckHelper.checkTdaLicense(e);
    }

    protected boolean verifyQueryParam(Map<String, Object> paramMap) {
        return TmcViewInputHelper.checkMustInput(this.getView(),this.getModel(),false,"orgview","querydate");
    }

    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        SnapDataHelper.saveQueryParam(this.getView().getFormShowParameter().getFormId(),queryParam,null,true);
        IFormView parentView = SnapDataHelper.getParantView(this.getPageCache());
        if(EmptyUtil.isNoEmpty(parentView)){
            this.getModel().setValue("orgview",parentView.getModel().getValue("orgview"));
            this.getModel().setValue("org",parentView.getModel().getValue("org"));
            DynamicObject currency = (DynamicObject)parentView.getModel().getValue("currency");
            // The parent holds currency as a DynamicObject, but only its primary key is written
            // into this model.
            this.getModel().setValue("currency",currency.getPkValue());
            Date queryDate = (Date)parentView.getModel().getValue("querydate");
            this.getModel().setValue("querydate",queryDate);
            this.getModel().setValue("amountunit",parentView.getModel().getValue("amountunit"));
            IPageCache pageCache =this.getPageCache();
            // Three plain select values and three type-link pairs go into this page's cache rather
            // than the model: customtype with date, termtype with term, and ccrtermtype with
            // ccrdate.
            TdaCommonHelper.cacheSelectValue(parentView,pageCache,"custsupptype");
            TdaCommonHelper.cacheSelectValue(parentView,pageCache,"paymentday");
            TdaCommonHelper.cacheSelectValue(parentView,pageCache,"comloanrange");
            TdaCommonHelper.cacheTypeLinkValue(parentView,pageCache,"customtype","date");
            TdaCommonHelper.cacheTypeLinkValue(parentView,pageCache,"termtype","term");
            TdaCommonHelper.cacheTypeLinkValue(parentView,pageCache,"ccrtermtype","ccrdate");
        }
    }

    @Override
    public void beforeQuery (ReportQueryParam param){
        super.beforeQuery(param);
    }
    @Override
    public void search(SearchEvent evt) {
        // Each search from the report filter sets the page cache key search to hand; this is the
        // only place in this class that writes that key.
        this.getPageCache().put("search","hand");
    }
}
