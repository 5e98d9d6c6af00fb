/*
 * Replacement of the sibling library's app cache (not the library itself): one region of values shared
 * by all pages.
 */
package kd.swc.hsbp.common.cache;

public interface ISWCAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);

    /** Empties the region. */
    void clear();
}
