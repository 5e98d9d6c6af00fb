/*
 * Stand-in of the platform's grid-config store (not the platform itself): each user's column layout of
 * a grid, by form and grid key, kept in memory.
 */
package kd.bos.userconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigDAO {

    private static final Map<String, List<GridConfigurationRow>> CONFIGS = new ConcurrentHashMap<>();

    private static String key(String formId, String gridKey) {
        return RequestContext.get().getCurrUserId() + "|" + formId + "|" + gridKey;
    }

    public List<GridConfigurationRow> getGridConfig(String formId, String gridKey) {
        List<GridConfigurationRow> rows = CONFIGS.get(key(formId, gridKey));
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    public void saveGridConfig(String formId, String gridKey, List<GridConfigurationRow> rows) {
        CONFIGS.put(key(formId, gridKey), new ArrayList<>(rows));
    }
}
