/*
 * Stand-in of the platform's list column contract (not the platform itself).
 */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public interface IListColumn {

    String getKey();

    String getListFieldKey();

    LocaleString getCaption();

    boolean isFixed();

    void setFixed(boolean fixed);

    int getVisible();

    void setVisible(int visible);
}
