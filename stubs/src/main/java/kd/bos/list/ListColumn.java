/*
 * Stand-in of the platform's list column (not the platform itself): a column of a list on a field key;
 * visible (1) unless set to 0.
 */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public class ListColumn implements IListColumn {

    private String key;
    private String listFieldKey;
    private LocaleString caption;
    private boolean fixed;
    private int visible = 1;
    private int seq;
    private Boolean columnFilter;

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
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
    public boolean isFixed() {
        return fixed;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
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
