// Small working replacement of the treasury base library's interest calculation method enum.
package kd.tmc.fbp.common.enums;

public enum IntCalMethodEnum {
    /** 按日计息：本金 × 年利率 × 天数 / 年天数 */
    daily,
    /** 按月计息：整月按 年利率/12，余下天数按日 */
    monthly
}
