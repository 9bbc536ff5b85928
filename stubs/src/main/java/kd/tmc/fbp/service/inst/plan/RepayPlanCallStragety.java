// Small working replacement of the treasury base library's repayment plan strategy.
package kd.tmc.fbp.service.inst.plan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanRequest;

public class RepayPlanCallStragety {

    public List<PlanCallResult> callPlan(RepayPlanRequest request) {
        List<Date> dates = planDates(request.getRepayScheme(), request.getLoanDate(), request.getExpiredate());
        BigDecimal rest = request.getLoanAmount();
        BigDecimal each = request.getRound().apply(rest.divide(BigDecimal.valueOf(dates.size()), 10, RoundingMode.HALF_UP));
        List<PlanCallResult> plan = new ArrayList<>(dates.size());
        for (Date date : dates) {
            PlanCallResult line = new PlanCallResult();
            line.setBizDate(date);
            // 等额本息的本金由计息计算回填；其余按期等额，末期还清余额
            line.setPrinciple(request.getRepayWay() == RepaymentWayEnum.debx ? BigDecimal.ZERO
                    : plan.size() == dates.size() - 1 ? rest : each);
            rest = rest.subtract(line.getPrinciple());
            plan.add(line);
        }
        return plan;
    }

    /**
     * 方案频率（frequency：每期月数，0 为到期一次）的自然期末日（payday 为当月结算日，0 为月末），
     * 取 begin 之后、end 之前的日期，再加上 end
     */
    private static List<Date> planDates(DynamicObject scheme, Date begin, Date end) {
        int step = Integer.parseInt(scheme.getString("frequency"));
        int payday = scheme.getInt("payday");
        List<Date> dates = new ArrayList<>();
        if (step > 0) {
            Calendar month = Calendar.getInstance();
            month.setTime(begin);
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.add(Calendar.MONTH, step - 1 - month.get(Calendar.MONTH) % step);
            for (;; month.add(Calendar.MONTH, step)) {
                Calendar day = (Calendar) month.clone();
                int last = day.getActualMaximum(Calendar.DAY_OF_MONTH);
                day.set(Calendar.DAY_OF_MONTH, payday <= 0 || payday > last ? last : payday);
                Date date = day.getTime();
                if (!date.before(end)) {
                    break;
                }
                if (date.after(begin)) {
                    dates.add(date);
                }
            }
        }
        dates.add(end);
        return dates;
    }
}
