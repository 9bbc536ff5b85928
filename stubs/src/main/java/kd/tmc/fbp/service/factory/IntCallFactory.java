// Small working replacement of the treasury base library's interest strategy factory.
package kd.tmc.fbp.service.factory;

import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.service.inst.interest.DebxIntCallStragety;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;
import kd.tmc.fbp.service.inst.interest.IntCallStragety;

public class IntCallFactory {

    public static IIntCallStragety getInstance(RepaymentWayEnum repayWay) {
        switch (repayWay) {
            case debx:
                return new DebxIntCallStragety();
            case dbdx:
                // 等本等息：利息始终按贷款金额计
                return new IntCallStragety(IntPrincipleRuleEnum.loan);
            default:
                return new IntCallStragety(null);
        }
    }
}
