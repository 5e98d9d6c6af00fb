/*
 * Replacement of the sibling library's concurrent map (not the library itself): a null value is kept
 * as a key mapped to nothing, so put(k, null) does not throw.
 */
package kd.hr.hbp.common.util.concurrent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NullableConcurrentHashMap<K, V> extends java.util.AbstractMap<K, V> {

    private final Map<K, V> map;

    public NullableConcurrentHashMap(int capacity, boolean allowNull) {
        this.map = Collections.synchronizedMap(new HashMap<>(capacity));
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public java.util.Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
