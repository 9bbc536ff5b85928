// Plain stand-in of the platform's data set row.
package kd.bos.algo;

import java.math.BigDecimal;

public interface Row {

    String getString(String field);

    long getLong(String field);

    BigDecimal getBigDecimal(String field);
}
