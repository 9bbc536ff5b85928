// Small working replacement of the treasury base library's interest strategy: one period split where a rate or the principal changes.
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;

public class IntCallStragety implements IIntCallStragety {


    /** 固定的计息本金规则，null 按单据的规则 */
    private final IntPrincipleRuleEnum fixedRule;

    public IntCallStragety(IntPrincipleRuleEnum fixedRule) {
        this.fixedRule = fixedRule;
    }

    @Override
    public IntBillInfo callInt(IntCalRequest request) {
        BizBillInfo bill = request.getBizBill();
        Date begin = bill.getBeginDate();
        Date end = bill.getEndDate();
        List<RateInfo> rates = new ArrayList<>(request.getRateList());
        rates.sort(Comparator.comparing(RateInfo::getEffectiveDate));
        // 分段点：利率生效日，按剩余本金计息时加上还款日
        TreeSet<Date> cuts = new TreeSet<>();
        cuts.add(begin);
        cuts.add(end);
        rates.forEach(rate -> cuts.add(rate.getEffectiveDate()));
        if (rule(bill) == IntPrincipleRuleEnum.balance) {
            request.getRepayList().forEach(repay -> cuts.add(repay.getBizDate()));
        }
        List<Date> points = new ArrayList<>(cuts.subSet(begin, true, end, true));
        IntBillInfo result = new IntBillInfo();
        result.setBizDate(end);
        for (int i = 1; i < points.size(); i++) {
            Date from = points.get(i - 1);
            Date to = points.get(i);
            IntBillDetailInfo detail = new IntBillDetailInfo();
            detail.setBeginDate(from);
            detail.setEndDate(to);
            // 算头又算尾只加在本期最后一段
            detail.setDays(TermHelper.getBaseBasis(from, to, bill.getBasis(), i == points.size() - 1 ? bill.getHtRule() : null));
            detail.setPrinciple(principal(request, from));
            BigDecimal rate = BigDecimal.ZERO;
            for (RateInfo info : rates) {
                if (!info.getEffectiveDate().after(from)) {
                    rate = info.getRate();
                }
            }
            detail.setRate(rate);
            // 年利息 × (整月数/12 + 天数/年天数)
            int months = 0;
            if (bill.getIntCalMethod() == IntCalMethodEnum.monthly) {
                while (!addMonths(from, months + 1).after(to)) {
                    months++;
                }
            }
            int days = detail.getDays() - TermHelper.getBaseBasis(from, addMonths(from, months), bill.getBasis(), null);
            BigDecimal years = BigDecimal.valueOf(months).divide(BigDecimal.valueOf(12), MathContext.DECIMAL64)
                    .add(BigDecimal.valueOf(days).divide(BigDecimal.valueOf(bill.getBasis().getYearDays()), MathContext.DECIMAL64));
            detail.setAmount(bill.getRound().apply(detail.getPrinciple().multiply(rate).divide(Constants.ONE_HUNDRED).multiply(years)));
            result.setAmount(result.getAmount().add(detail.getAmount()));
            result.getDetails().add(detail);
        }
        return result;
    }

    private IntPrincipleRuleEnum rule(BizBillInfo bill) {
        return fixedRule == null ? bill.getPrincipleRule() : fixedRule;
    }

    /** day 当日的计息本金：贷款金额，或减去当日及以前已还本金的余额 */
    protected BigDecimal principal(IntCalRequest request, Date day) {
        BigDecimal principal = request.getBizBill().getLoanAmount();
        if (rule(request.getBizBill()) == IntPrincipleRuleEnum.balance) {
            for (PlanCallResult repay : request.getRepayList()) {
                if (!repay.getBizDate().after(day) && repay.getPrinciple() != null) {
                    principal = principal.subtract(repay.getPrinciple());
                }
            }
        }
        return principal;
    }

    private static Date addMonths(Date date, int months) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }
}
