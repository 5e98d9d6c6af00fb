/*
 * Stand-in of the platform's data entity state (not the platform itself): where each entry's current
 * page starts and how many rows it holds.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DataEntityState {

    private final Map<String, Integer> startRowIndex = new HashMap<>();
    private final Map<String, Integer> pageSize = new HashMap<>();

    public int getEntryStartRowIndex(String entryKey) {
        return startRowIndex.getOrDefault(entryKey, 0);
    }

    public void setEntryStartRowIndex(String entryKey, int index) {
        startRowIndex.put(entryKey, index);
    }

    public int getEntryPageSize(String entryKey) {
        return pageSize.getOrDefault(entryKey, 0);
    }

    public void setEntryPageSize(String entryKey, int size) {
        pageSize.put(entryKey, size);
    }
}
