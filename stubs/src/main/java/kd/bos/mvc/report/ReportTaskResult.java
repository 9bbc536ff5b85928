// Plain stand-in of the platform's result of a report query.
package kd.bos.mvc.report;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportColumn;

public class ReportTaskResult {
    private final List<ReportColumn> columns;
    private final List<DynamicObject> rows;

    public ReportTaskResult(List<ReportColumn> columns, List<DynamicObject> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public List<ReportColumn> getReportColumnList() {
        return columns;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }
}
