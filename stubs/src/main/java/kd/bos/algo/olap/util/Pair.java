// Plain stand-in of the platform's pair of values.
package kd.bos.algo.olap.util;

import java.io.Serializable;

public class Pair<A, B> implements Serializable {

    private final A value1;
    private final B value2;

    public Pair(A value1, B value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public A getValue1() {
        return value1;
    }

    public B getValue2() {
        return value2;
    }
}
