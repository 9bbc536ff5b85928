// Small working replacement of the treasury base library's constants.
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

public final class Constants {

    public static final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100);

    private Constants() {
    }
}
