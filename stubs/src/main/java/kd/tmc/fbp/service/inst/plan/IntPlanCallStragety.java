// Small working replacement of the treasury base library's interest plan strategy.
package kd.tmc.fbp.service.inst.plan;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.TreeSet;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;

public class IntPlanCallStragety {

    /** 分期还款方式：利息随每期还本支付 */
    private static final EnumSet<RepaymentWayEnum> INSTALMENT = EnumSet.of(RepaymentWayEnum.debx,
            RepaymentWayEnum.debj, RepaymentWayEnum.dbdx);

    /** 付息日：分期还款时为各还款日；否则为计息方案（bd_intscheme）的结息日，加上随本付息的还款日 */
    public List<PlanCallResult> callPlan(IntCalRequest request) {
        BizBillInfo bill = request.getBizBill();
        TreeSet<Date> dates = new TreeSet<>();
        if (INSTALMENT.contains(bill.getRepayWay())) {
            for (PlanCallResult repay : request.getRepayList()) {
                dates.add(repay.getBizDate());
            }
        } else {
            dates.addAll(RepayPlanCallStragety.planDates(BusinessDataServiceHelper.loadSingle(
                    "bd_intscheme", "frequency,payday", new QFilter[] {new QFilter("id", "=", bill.getIntSchemeId())}),
                    bill.getBeginDate(), bill.getEndDate()));
            for (PlanCallResult repay : request.getRepayList()) {
                if (repay.isPayInt() && repay.getBizDate().after(bill.getBeginDate()) && repay.getBizDate().before(bill.getEndDate())) {
                    dates.add(repay.getBizDate());
                }
            }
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
