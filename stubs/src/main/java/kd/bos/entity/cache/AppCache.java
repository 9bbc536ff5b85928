// Plain stand-in of the platform's application cache: nothing here reads an entry back, so put keeps none.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppCache {

    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    private AppCache() {
    }

    public static IAppCache get(String appNumber) {
        return CACHES.computeIfAbsent(appNumber, a -> new IAppCache() {
            @Override
            public void put(String key, Object value, int timeout) {
            }
        });
    }
}
