// Small working replacement of the treasury base library's rate effective from a date.
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

public class RateInfo {
    private Date effectiveDate;
    /** 年利率（%） */
    private BigDecimal rate;

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }
}
