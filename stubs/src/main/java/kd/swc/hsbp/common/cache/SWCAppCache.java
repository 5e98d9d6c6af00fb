/*
 * Replacement of the sibling library's application cache (not the library itself): one in-memory
 * region per name, shared by all pages and threads.
 */
package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SWCAppCache {

    private static final Map<String, Map<String, Object>> REGIONS = new ConcurrentHashMap<>();

    private SWCAppCache() {
    }

    public static ISWCAppCache get(String region) {
        Map<String, Object> values = REGIONS.computeIfAbsent(region, r -> new ConcurrentHashMap<>());
        return new ISWCAppCache() {
            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }

            @Override
            public void remove(String key) {
                values.remove(key);
            }
        };
    }

    /** Stand-in only: forgets every region. */
    public static void clearAll() {
        REGIONS.clear();
    }
}
