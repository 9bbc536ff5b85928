// Plain stand-in of the platform's report view.
package kd.bos.mvc.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends BaseView {
    private final ReportQueryParam queryParam = new ReportQueryParam();

    public ReportView(FormShowParameter p) {
        super(p);
        if (getReportList() == null) {
            controls.put("reportlistap", control("reportlist", "reportlistap"));
        }
    }

    public ReportList getReportList() {
        for (Control c : controls.values()) {
            if (c instanceof ReportList) {
                return (ReportList) c;
            }
        }
        return null;
    }

    // the current query; its filter holds the model's header values
    public ReportQueryParam getQueryParam() {
        Map<String, Object> values = new HashMap<>();
        if (getModel() != null) {
            for (IDataEntityProperty p : getModel().getDataEntityType().getProperties()) {
                Object v = getModel().getValue(p.getName());
                if (v != null && !(v instanceof DynamicObjectCollection)) {
                    values.put(p.getName(), v);
                }
            }
        }
        queryParam.setFilter(new FilterInfo(values));
        return queryParam;
    }

    @Override
    protected void afterNewData() {
        ReportQueryParam q = getQueryParam();
        for (AbstractFormPlugin pl : getPlugins()) {
            if (pl instanceof AbstractReportFormPlugin) {
                ((AbstractReportFormPlugin) pl).initDefaultQueryParam(q);
            }
        }
    }
}
