// Plain stand-in of the platform's condition JSON: a description plus rows of field, compare, value.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class CRCondition {

    private String exprDesc;
    private List<FilterRow> filterRows = new ArrayList<>();

    public String getExprDesc() {
        return exprDesc;
    }

    public void setExprDesc(String exprDesc) {
        this.exprDesc = exprDesc;
    }

    public List<FilterRow> getFilterRows() {
        return filterRows;
    }

    public void setFilterRows(List<FilterRow> filterRows) {
        this.filterRows = filterRows;
    }

    public static class FilterRow {
        private String fieldName;
        private String compareType;
        private String value;
        private String logic;

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getCompareType() {
            return compareType;
        }

        public void setCompareType(String compareType) {
            this.compareType = compareType;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getLogic() {
            return logic;
        }

        public void setLogic(String logic) {
            this.logic = logic;
        }
    }
}
