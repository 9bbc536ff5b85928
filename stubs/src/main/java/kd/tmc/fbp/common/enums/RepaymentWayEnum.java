// Small working replacement of the treasury base library's repayment way enum.
package kd.tmc.fbp.common.enums;

public enum RepaymentWayEnum {
    /** 等额本息 */
    debx,
    /** 等额本金 */
    debj,
    /** 等本等息：本金等额，利息按贷款金额计 */
    dbdx
}
