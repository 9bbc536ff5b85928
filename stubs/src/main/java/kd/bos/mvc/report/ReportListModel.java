// Plain stand-in of the platform's report list model.
package kd.bos.mvc.report;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.report.IReportListModel;

public class ReportListModel implements IReportListModel {
    private ReportTaskResult result;

    public ReportTaskResult getReportTaskResult() {
        return result;
    }

    public void setReportTaskResult(ReportTaskResult result) {
        this.result = result;
    }

    @Override
    public DynamicObject getRowData(int rowIndex) {
        return result.getRows().get(rowIndex);
    }
}
