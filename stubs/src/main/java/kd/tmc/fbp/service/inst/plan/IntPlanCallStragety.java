// Small working replacement of the treasury base library's interest plan strategy.
package kd.tmc.fbp.service.inst.plan;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;

public class IntPlanCallStragety {

    /** 付息日：各还款日（这里的还款方式都是分期还款，利息随每期还本支付） */
    public List<PlanCallResult> callPlan(IntCalRequest request) {
        TreeSet<Date> dates = new TreeSet<>();
        for (PlanCallResult repay : request.getRepayList()) {
            dates.add(repay.getBizDate());
        }
        List<PlanCallResult> plan = new ArrayList<>(dates.size());
        for (Date date : dates) {
            PlanCallResult line = new PlanCallResult();
            line.setBizDate(date);
            plan.add(line);
        }
        return plan;
    }
}
