/*
 * Process-wide memoizing cache: values stay in a static concurrent map under caller-built string
 * keys until clearDataSetCache empties the whole map.
 */
package kd.tmc.tda.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * 决策分析取数结果缓存（按报表与查询条件组成的 key）。缓存的应是行数据，不是只能遍历一次的 DataSet。
 */
public class CacheManager {

    private static final Map<String, Object> DATA_SET_CACHE = new ConcurrentHashMap<>();

    /**
     * 取缓存，没有时用 loader 取数并缓存
     */
    @SuppressWarnings("unchecked")
    public static <T> T getDataSetCache(String key, Supplier<T> loader) {
        // The loader runs at most once per absent key; if it returns null, nothing is stored and
        // the next call loads again.
        return (T) DATA_SET_CACHE.computeIfAbsent(key, k -> loader.get());
    }

    public static void clearDataSetCache() {
        DATA_SET_CACHE.clear();
    }
}
