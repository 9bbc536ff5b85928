// Small working replacement of the treasury base library's interest strategy interface.
package kd.tmc.fbp.service.inst.interest;

import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;

public interface IIntCallStragety {

    /** 计算 bizBill 起止日期一期的利息 */
    IntBillInfo callInt(IntCalRequest request);
}
