// Small working replacement of the treasury base library's equal-instalment (debx) interest strategy.
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;

import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;

public class DebxIntCallStragety extends IntCallStragety {

    public DebxIntCallStragety() {
        super(IntPrincipleRuleEnum.balance);
    }

    /** 本期利息按剩余本金计；每期本息相等：本期还本 = 余额 × r / ((1 + r)^n − 1)，r 为本期利息/余额，n 为剩余期数 */
    @Override
    public IntBillInfo callInt(IntCalRequest request) {
        IntBillInfo bill = super.callInt(request);
        Date begin = request.getBizBill().getBeginDate();
        BigDecimal balance = principal(request, begin);
        int n = (int) request.getRepayList().stream().filter(repay -> repay.getBizDate().after(begin)).count();
        BigDecimal principle = balance;
        if (n > 1) {
            BigDecimal r = bill.getAmount().signum() == 0 ? BigDecimal.ZERO : bill.getAmount().divide(balance, MathContext.DECIMAL64);
            principle = r.signum() == 0 ? balance.divide(BigDecimal.valueOf(n), MathContext.DECIMAL64)
                    : balance.multiply(r).divide(BigDecimal.ONE.add(r).pow(n).subtract(BigDecimal.ONE), MathContext.DECIMAL64);
        }
        BigDecimal repaid = request.getBizBill().getRound().apply(principle);
        bill.getDetails().forEach(detail -> detail.setPrinciple(repaid));
        return bill;
    }
}
