// Plain stand-in of the platform's application cache: in memory, entries expire after their timeout.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppCache {

    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    private AppCache() {
    }

    public static IAppCache get(String appNumber) {
        return CACHES.computeIfAbsent(appNumber, a -> new IAppCache() {
            private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

            @Override
            public void put(String key, Object value, int timeout) {
                entries.put(key, new Object[]{value, System.currentTimeMillis() + timeout * 1000L});
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                Object[] e = entries.get(key);
                if (e == null || (Long) e[1] < System.currentTimeMillis()) {
                    entries.remove(key);
                    return null;
                }
                return type.cast(e[0]);
            }
        });
    }
}
