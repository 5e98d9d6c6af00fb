/*
 * Replacement of the sibling library's application cache (not the library itself): one process-wide map
 * per region, shared by every page and request.
 */
package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SWCAppCache {

    private static final Map<String, Map<String, Object>> REGIONS = new ConcurrentHashMap<>();

    private SWCAppCache() {
    }

    public static ISWCAppCache get(String region) {
        Map<String, Object> map = REGIONS.computeIfAbsent(region, r -> new ConcurrentHashMap<>());
        return new ISWCAppCache() {
            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(map.get(key));
            }

            @Override
            public void put(String key, Object value) {
                map.put(key, value);
            }

            @Override
            public void remove(String key) {
                map.remove(key);
            }
        };
    }
}
