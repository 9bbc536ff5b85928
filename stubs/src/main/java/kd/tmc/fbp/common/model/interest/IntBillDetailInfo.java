// Small working replacement of the treasury base library's interest segment (constant rate and principal).
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

public class IntBillDetailInfo {
    private Date beginDate;
    private Date endDate;
    private int days;
    /** 计息本金；等额本息时为本期还本金额 */
    private BigDecimal principle;
    /** 年利率（%） */
    private BigDecimal rate;
    private BigDecimal amount;

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public void setPrinciple(BigDecimal principle) {
        this.principle = principle;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
