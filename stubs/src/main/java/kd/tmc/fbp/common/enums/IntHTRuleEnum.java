// Small working replacement of the treasury base library's head/tail day rule enum.
package kd.tmc.fbp.common.enums;

public enum IntHTRuleEnum {
    /** 算头不算尾 */
    head,
    /** 算头又算尾：每期结束日也计一天 */
    headtail
}
