// Small working replacement of the treasury base library's mutex service (non-blocking).
package kd.tmc.fbp.common.helper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MutexServiceHelper {

    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    private MutexServiceHelper() {
    }

    /** Takes the mutex of (key, entity, operation); false when it is already held. */
    public static boolean request(String key, String entity, String operation) {
        return HELD.add(key + "|" + entity + "|" + operation);
    }

    public static void release(String key, String entity, String operation) {
        HELD.remove(key + "|" + entity + "|" + operation);
    }
}
