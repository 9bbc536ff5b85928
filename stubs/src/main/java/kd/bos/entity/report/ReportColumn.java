// Plain stand-in of the platform's report column.
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {
    private String fieldKey;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
