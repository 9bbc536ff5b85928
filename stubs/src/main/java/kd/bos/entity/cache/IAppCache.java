// Plain stand-in of the platform's application cache.
package kd.bos.entity.cache;

public interface IAppCache {

    /** timeout in seconds */
    void put(String key, Object value, int timeout);
}
