/*
 * Replacement of the sibling library's app cache (not the library itself): regions of values kept in
 * memory, shared by all pages and requests; a value is stored as a serialized copy, as a shared cache
 * holds it.
 */
package kd.swc.hsbp.common.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SWCAppCache implements ISWCAppCache {

    private static final Map<String, SWCAppCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, byte[]> values = new ConcurrentHashMap<>();

    private SWCAppCache() {
    }

    public static ISWCAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, r -> new SWCAppCache());
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        byte[] bytes = values.get(key);
        if (bytes == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return type.cast(in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void put(String key, Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        values.put(key, bytes.toByteArray());
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public void clear() {
        values.clear();
    }

    /** Stand-in only: forgets every region. */
    public static void clearAll() {
        REGIONS.clear();
    }
}
