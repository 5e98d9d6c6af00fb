/*
 * Stand-in of the platform's SerializationUtils (not the platform itself): JSON text to objects.
 */
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    /** The elements of a JSON array text, each read as the given type; an empty list for none. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String json, Class<?> type) {
        return json == null || json.isEmpty() ? new ArrayList<>() : (List<T>) JSON.parseArray(json, type);
    }

    private SerializationUtils() {
    }
}
