/*
 * Stand-in of the platform's list column (not the platform itself).
 */
package kd.bos.list;

import kd.bos.entity.filter.SortType;
import kd.bos.dataentity.entity.LocaleString;

public interface IListColumn {

    String getListFieldKey();

    void setFixed(boolean fixed);

    boolean isColumnOrder();

    String getOrder();

    SortType getSortType();

    String getKey();

    LocaleString getCaption();

    boolean isFixed();

    int getVisible();

    void setVisible(int visible);
}
