// Small working replacement of the treasury base library's rounding rule enum.
package kd.tmc.fbp.common.enums;

import java.math.BigDecimal;
import java.math.RoundingMode;

public enum RoundRuleEnum {
    /** 四舍五入 */
    round(RoundingMode.HALF_UP),
    /** 进位 */
    up(RoundingMode.UP),
    /** 舍位 */
    down(RoundingMode.DOWN);

    private final RoundingMode mode;

    RoundRuleEnum(RoundingMode mode) {
        this.mode = mode;
    }

    /** 金额按两位小数取整 */
    public BigDecimal apply(BigDecimal amount) {
        return amount.setScale(2, mode);
    }
}
