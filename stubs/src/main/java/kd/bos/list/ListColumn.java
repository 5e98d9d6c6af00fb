/*
 * Stand-in of the platform's list column (not the platform itself): a column of a list from the
 * "listColumns" of its metadata ("field key": "asc", "desc" or "" for no default sort).
 */
package kd.bos.list;

import kd.bos.entity.filter.SortType;

public class ListColumn implements IListColumn {

    private final String listFieldKey;
    private final String order;
    private boolean fixed;

    public ListColumn(String listFieldKey, String order) {
        this.listFieldKey = listFieldKey;
        this.order = order == null ? "" : order;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isFixed() {
        return fixed;
    }

    @Override
    public boolean isColumnOrder() {
        return !order.isEmpty();
    }

    @Override
    public String getOrder() {
        return order;
    }

    @Override
    public SortType getSortType() {
        return "asc".equalsIgnoreCase(order) ? SortType.ASC
                : "desc".equalsIgnoreCase(order) ? SortType.DESC : SortType.NotSort;
    }
}
