/*
 * Part of the platform stand-in (not the platform itself): the temporary file store. An exported file
 * is kept here in memory under the address save gives; open reads it back from that address.
 */
package kd.bos.stub;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class TempFiles {

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    private TempFiles() {
    }

    /** Keeps a file and gives its address. */
    public static String save(String fileName, byte[] content) {
        String url = "tempfile/" + IDS.incrementAndGet() + "/" + fileName;
        FILES.put(url, content);
        return url;
    }

    /** The file kept at an address; an error when there is none. */
    public static InputStream open(String url) {
        byte[] content = url == null ? null : FILES.get(url);
        if (content == null) {
            throw new IllegalArgumentException("no file at " + url);
        }
        return new ByteArrayInputStream(content);
    }
}
