/*
 * Stand-in of the platform's grid configuration row (not the platform itself): one column of a user's
 * grid layout.
 */
package kd.bos.entity.operate;

import java.io.Serializable;

public class GridConfigurationRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldKey;
    private boolean freeze;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }
}
