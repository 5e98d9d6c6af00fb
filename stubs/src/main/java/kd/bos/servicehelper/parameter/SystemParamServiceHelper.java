/*
 * Stand-in of the platform's system parameter service (not the platform itself): custom parameters set
 * by the administrator, kept in memory; a key never set is absent.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.CustomParam;

public final class SystemParamServiceHelper {

    private static final Map<String, String> PARAMS = new ConcurrentHashMap<>();

    private SystemParamServiceHelper() {
    }

    /** Stand-in only: the administrator sets a custom parameter (null removes it). */
    public static void setCustomParameter(String key, String value) {
        if (value == null) {
            PARAMS.remove(key);
        } else {
            PARAMS.put(key, value);
        }
    }

    public static Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Map<String, String> values = new HashMap<>();
        for (String key : param.getSearchKeySet()) {
            if (PARAMS.containsKey(key)) {
                values.put(key, PARAMS.get(key));
            }
        }
        return values;
    }
}
