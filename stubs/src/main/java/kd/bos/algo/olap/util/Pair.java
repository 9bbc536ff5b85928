// Plain stand-in of the platform's pair of values.
package kd.bos.algo.olap.util;

import java.io.Serializable;

public class Pair<A, B> implements Serializable {

    private final A value1;

    public Pair(A value1, B value2) {
        this.value1 = value1;
    }

    public A getValue1() {
        return value1;
    }
}
