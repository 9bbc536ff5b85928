// Plain stand-in of the platform's compare-operator constants.
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";
    public static final String in = "in";

    private QCP() {
    }
}
