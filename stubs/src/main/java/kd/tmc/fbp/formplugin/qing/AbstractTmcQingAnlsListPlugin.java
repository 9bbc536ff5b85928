// Small working replacement of the treasury base library's Qing analysis report plugin base.
package kd.tmc.fbp.formplugin.qing;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.fbp.common.helper.SnapDataHelper;

import java.util.EventObject;
import java.util.Map;

public abstract class AbstractTmcQingAnlsListPlugin extends AbstractReportFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // remembered for SnapDataHelper.getParantView
        IFormView parent = getView().getParentView();
        if (parent != null) {
            getPageCache().put(SnapDataHelper.PARENT_PAGE_ID, parent.getPageId());
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return verifyQueryParam(queryParam.getCustomParam()) && super.verifyQuery(queryParam);
    }

    /** Whether the query may run. */
    protected boolean verifyQueryParam(Map<String, Object> paramMap) {
        return true;
    }

    /** Hands the values cached on the page (selections taken from the parent, the search flag) to the query. */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        getPageCache().getAll().forEach(queryParam.getCustomParam()::putIfAbsent);
    }
}
