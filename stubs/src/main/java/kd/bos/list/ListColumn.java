/*
 * Stand-in of the platform's list column (not the platform itself): a column of a list from the
 * "listColumns" of its metadata ("field key": "asc", "desc" or "" for no default sort).
 */
package kd.bos.list;

import kd.bos.entity.filter.SortType;
import kd.bos.dataentity.entity.LocaleString;

/**
 * A null order becomes an empty string, which makes isColumnOrder false and getSortType NotSort;
 * "asc" or "desc" in any letter case gives ASC or DESC, while other text makes isColumnOrder true
 * but getSortType NotSort.
 */
public class ListColumn implements IListColumn {

    private String listFieldKey;
    private String order;
    private boolean fixed;
    private String key;
    private LocaleString caption;
    private int visible = 1;
    private int seq;
    private Boolean columnFilter;

    public ListColumn() {
        this(null, null);
    }

    public ListColumn(String listFieldKey, String order) {
        this.listFieldKey = listFieldKey;
        this.key = listFieldKey;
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

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    @Override
    public int getVisible() {
        return visible;
    }

    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Boolean getColumnFilter() {
        return columnFilter;
    }

    public void setColumnFilter(Boolean columnFilter) {
        this.columnFilter = columnFilter;
    }

    @Override
    public String toString() {
        return listFieldKey;
    }
}
