// Plain stand-in of the platform's id generator: a counter.
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public final class DBServiceHelper {

    // past the int range, as the platform's ids are (JSON gives them back as Long)
    private static final AtomicLong NEXT = new AtomicLong(1000000000000L);

    private DBServiceHelper() {
    }

    public static long genGlobalLongId() {
        return NEXT.incrementAndGet();
    }
}
