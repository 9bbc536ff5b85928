// Plain stand-in of the platform's report form plugin base.
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.events.CreateColumnEvent;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {
    public ReportQueryParam getQueryParam() {
        return ((ReportView) getView()).getQueryParam();
    }

    public void initDefaultQueryParam(ReportQueryParam queryParam) {
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void afterCreateColumn(CreateColumnEvent e) {
    }

    public void packageData(PackageDataEvent e) {
    }

    public void setCellStyleRules(List<CellStyleRule> rules) {
    }

    public void afterQuery(ReportQueryParam queryParam) {
    }
}
