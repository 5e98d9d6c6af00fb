/*
 * Stand-in of the platform's grid configuration row (not the platform itself): a user's saved setting
 * of one grid column.
 */
package kd.bos.entity.operate;

public class GridConfigurationRow {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
