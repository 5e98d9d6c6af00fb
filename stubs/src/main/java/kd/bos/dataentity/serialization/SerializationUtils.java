/*
 * Stand-in of the platform's serialization utilities (not the platform itself): JSON text to objects.
 */
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {

    private SerializationUtils() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> List fromJsonStringToList(String text, Class<T> type) {
        return JSON.parseArray(text, type);
    }
}
