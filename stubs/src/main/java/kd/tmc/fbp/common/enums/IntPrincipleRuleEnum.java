// Small working replacement of the treasury base library's interest principal rule enum.
package kd.tmc.fbp.common.enums;

public enum IntPrincipleRuleEnum {
    /** 按剩余本金计息 */
    balance,
    /** 按贷款金额计息 */
    loan
}
