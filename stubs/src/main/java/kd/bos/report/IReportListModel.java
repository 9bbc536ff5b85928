// Plain stand-in of the platform's report list model.
package kd.bos.report;

import kd.bos.dataentity.entity.DynamicObject;

public interface IReportListModel {
    DynamicObject getRowData(int rowIndex);
}
