/*
 * Stand-in of the platform's system parameter service (not the platform itself): custom parameters are
 * rows of the stand-in entity bos_customparam (group, key, value) in the store.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.CustomParam;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class SystemParamServiceHelper {

    public static Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Map<String, String> values = new HashMap<>();
        for (DynamicObject row : Store.get().loadAll("bos_customparam",
                new QFilter("group", "=", param.getGroupNumber()), new QFilter("key", "in", param.getSearchKeySet()))) {
            values.put(row.getString("key"), row.getString("value"));
        }
        return values;
    }
}
