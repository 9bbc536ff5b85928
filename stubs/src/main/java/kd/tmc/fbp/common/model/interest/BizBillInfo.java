// Small working replacement of the treasury base library's bill info of an interest calculation.
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;

public class BizBillInfo {
    private BigDecimal loanAmount;
    private Date beginDate;
    private Date endDate;
    private RepaymentWayEnum repayWay;
    private BasisEnum basis;
    private IntPrincipleRuleEnum principleRule;
    private IntHTRuleEnum htRule;
    private RoundRuleEnum round;
    private IntCalMethodEnum intCalMethod;

    public BigDecimal getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(BigDecimal loanAmount) {
        this.loanAmount = loanAmount;
    }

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

    public RepaymentWayEnum getRepayWay() {
        return repayWay;
    }

    public void setRepayWay(RepaymentWayEnum repayWay) {
        this.repayWay = repayWay;
    }

    public BasisEnum getBasis() {
        return basis;
    }

    public void setBasis(BasisEnum basis) {
        this.basis = basis;
    }

    public IntPrincipleRuleEnum getPrincipleRule() {
        return principleRule;
    }

    public void setPrincipleRule(IntPrincipleRuleEnum principleRule) {
        this.principleRule = principleRule;
    }

    public IntHTRuleEnum getHtRule() {
        return htRule;
    }

    public void setHtRule(IntHTRuleEnum htRule) {
        this.htRule = htRule;
    }

    /**
     * Empty in this stub, as are the scheme, currency and period setters: the value is dropped,
     * where the library's bill info keeps it.
     */
    public void setIntSchemeId(long intSchemeId) {
    }

    public void setRepaySchemeId(long repaySchemeId) {
    }

    public RoundRuleEnum getRound() {
        return round;
    }

    public void setRound(RoundRuleEnum round) {
        this.round = round;
    }

    public IntCalMethodEnum getIntCalMethod() {
        return intCalMethod;
    }

    public void setIntCalMethod(IntCalMethodEnum intCalMethod) {
        this.intCalMethod = intCalMethod;
    }

    public void setCurrencyId(long currencyId) {
    }

    public void setPeriod(int period) {
    }
}
