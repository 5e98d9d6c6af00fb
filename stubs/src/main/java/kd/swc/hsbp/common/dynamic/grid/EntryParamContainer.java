/*
 * Replacement of the sibling library's dynamic-grid column parameter (not the library itself): one
 * column of a grid built at run time, by key and caption.
 */
package kd.swc.hsbp.common.dynamic.grid;

import java.io.Serializable;

public class EntryParamContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
