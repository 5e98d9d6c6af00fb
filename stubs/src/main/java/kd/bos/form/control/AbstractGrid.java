/*
 * Stand-in of the platform's AbstractGrid (not the platform itself): a grid of entry rows, paged when
 * split. Binding a page (bindData, or the user's pager: fetchPage) asks the grid for the row count and the
 * page's rows, puts them in the model's entry as the current page, and tells the data-bind listeners
 * (pageindex, pagerows). Selections are absolute row indexes.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;

public abstract class AbstractGrid extends Container {

    /** The client state of the grid: its selection, page size and current page. */
    public class GridState {

        public int[] getSelectedRows() {
            return selectedRows().clone();
        }

        public Integer getPageRows() {
            return pageRow;
        }

        public Integer getCurrentPageIndex() {
            return currentPageIndex;
        }

        public int[] getFocusRows() {
            return focusedRows().clone();
        }
    }

    /** The rows the grid shows on its current page. */
    public static class EntryData {

        private final DynamicObject[] dataEntitys;

        public EntryData(DynamicObject[] dataEntitys) {
            this.dataEntitys = dataEntitys;
        }

        public DynamicObject[] getDataEntitys() {
            return dataEntitys;
        }
    }

    private int pageRow = 50;
    private boolean splitPage;
    private int currentPageIndex = 1;
    private EntryData entryData = new EntryData(new DynamicObject[0]);
    private final List<EntryGridBindDataListener> bindListeners = new ArrayList<>();
    private Map<String, GridConfigurationRow> gridConfig = new HashMap<>();

    protected abstract int[] selectedRows();

    protected int[] focusedRows() {
        return new int[0];
    }

    public abstract String getEntryKey();

    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }

    public GridState getEntryState() {
        return new GridState();
    }

    public EntryData getEntryData() {
        return entryData;
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        bindListeners.add(listener);
    }

    /** Stand-in only: a grid put in place of another of the same key keeps the listeners on that key. */
    public void adoptListeners(AbstractGrid old) {
        for (EntryGridBindDataListener l : old.bindListeners) {
            if (!bindListeners.contains(l)) {
                bindListeners.add(l);
            }
        }
    }

    public void initGridConfig(Map<String, GridConfigurationRow> config) {
        this.gridConfig = config;
    }

    public void endInit() {
        show("columns", getItems().stream().map(Control::getKey).collect(java.util.stream.Collectors.toList()));
    }

    public void setColumnProperty(String columnKey, String property, Object value) {
        ((kd.bos.mvc.form.FormView) getView()).record().control(columnKey, property, value);
    }

    /** The model's rows from start (inclusive) to end (exclusive). */
    protected DynamicObject[] getEntryDataEntities(int startIndex, int endIndex) {
        DynamicObjectCollection rows = getModel().getEntryEntity(getEntryKey());
        int to = Math.min(endIndex, rows.size());
        return rows.subList(Math.min(startIndex, to), to).toArray(new DynamicObject[0]);
    }

    protected int getRowCount() {
        return getModel().getEntryRowCount(getEntryKey());
    }

    protected boolean onFetchPageData(int pageIndex, int pageRows) {
        return true;
    }

    /** Binds the current page (page 1 when the form binds). */
    public void bindData() {
        fetchPage(currentPageIndex);
    }

    /** The user turns to a page (1-based). */
    public void fetchPage(int pageIndex) {
        int rowCount = getRowCount();
        int rows = splitPage ? pageRow : Math.max(rowCount, 1);
        currentPageIndex = splitPage ? pageIndex : 1;
        onFetchPageData(currentPageIndex, rows);
        int start = (currentPageIndex - 1) * rows;
        DynamicObject[] page = getEntryDataEntities(start, start + rows);
        DynamicObjectCollection modelRows = getModel().getEntryEntity(getEntryKey());
        if (!Arrays.asList(page).equals(modelRows)) {
            modelRows.clear();
            modelRows.addAll(Arrays.asList(page));
        }
        entryData = new EntryData(page);
        show("rowCount", rowCount);
        show("pageIndex", currentPageIndex);
        Map<String, Object> data = new HashMap<>();
        data.put("pageindex", currentPageIndex);
        data.put("pagerows", rows);
        data.put("rowcount", rowCount);
        EntryGridBindDataEvent e = new EntryGridBindDataEvent(this, data);
        for (EntryGridBindDataListener l : new ArrayList<>(bindListeners)) {
            l.entryGridBindData(e);
        }
    }
}
