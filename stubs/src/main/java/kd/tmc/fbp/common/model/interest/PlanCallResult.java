// Small working replacement of the treasury base library's plan line (repayment or interest date).
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

public class PlanCallResult {
    private Date bizDate;
    private BigDecimal principle;

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public void setPrinciple(BigDecimal principle) {
        this.principle = principle;
    }

    /**
     * Stub drops it; library keeps it.
     */
    public void setPayInt(boolean payInt) {
    }
}
