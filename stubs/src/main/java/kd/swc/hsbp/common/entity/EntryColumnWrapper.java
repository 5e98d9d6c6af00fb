/*
 * Replacement of the sibling library's export column list (not the library itself).
 */
package kd.swc.hsbp.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntryColumnWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<EntryColumnContainer> containers = new ArrayList<>();

    public List<EntryColumnContainer> getContainers() {
        return containers;
    }
}
