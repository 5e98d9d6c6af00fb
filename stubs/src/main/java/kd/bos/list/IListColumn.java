/*
 * Stand-in of the platform's list column (not the platform itself).
 */
package kd.bos.list;

import kd.bos.entity.filter.SortType;

public interface IListColumn {

    String getListFieldKey();

    void setFixed(boolean fixed);

    boolean isColumnOrder();

    String getOrder();

    SortType getSortType();
}
