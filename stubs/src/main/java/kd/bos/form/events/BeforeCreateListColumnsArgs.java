/*
 * Stand-in of the platform's BeforeCreateListColumnsArgs (not the platform itself): the list's columns.
 */
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private transient List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    public void setListColumns(List<IListColumn> listColumns) {
        this.listColumns = listColumns;
    }

    /** The column of this field key in the current columns, or null. */
    public IListColumn getListColumn(String listFieldKey) {
        for (IListColumn column : listColumns) {
            if (listFieldKey.equals(column.getListFieldKey())) {
                return column;
            }
        }
        return null;
    }
}
