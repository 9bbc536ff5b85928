// Plain stand-in of the platform's exception helpers.
package kd.bos.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Returns the printed stack trace of t as text.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    public static String getExceptionStackTraceMessage(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString();
    }
}
