// Plain stand-in of the platform's report cell style rule.
package kd.bos.report.events;

public class CellStyleRule {
    private String fieldKey;
    private String foreColor;
    private String condition;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    /**
     * This stub drops background colour and degree; the platform's rule keeps both.
     */
    public void setBackgroundColor(String backgroundColor) {
    }

    public void setDegree(int degree) {
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
