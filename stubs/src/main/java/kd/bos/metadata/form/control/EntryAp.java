/*
 * Stand-in of the platform's entry grid design item (not the platform itself): its columns, each a map
 * of column settings (key, caption, type, baseEntityId, lock, mustInput, visible, width, ...). The
 * runtime control is an entry grid whose items are the column edits (a BasedataEdit for a base-data
 * column).
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;

public class EntryAp extends kd.bos.metadata.form.ControlAp<EntryGrid> {

    private final List<Map<String, Object>> columns = new ArrayList<>();
    private boolean showSeq;
    private int orderAndFilter;

    public List<Map<String, Object>> getColumns() {
        return columns;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public int getOrderAndFilter() {
        return orderAndFilter;
    }

    public void setOrderAndFilter(int orderAndFilter) {
        this.orderAndFilter = orderAndFilter;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        List<Map<String, Object>> list = new ArrayList<>();
        columns.forEach(c -> list.add(new HashMap<>(c)));
        map.put("columns", list);
        map.put("showSeq", showSeq);
        map.put("orderAndFilter", orderAndFilter);
        return map;
    }

    @Override
    public Control buildRuntimeControl() {
        EntryGrid grid = new EntryGrid();
        grid.setKey(getKey());
        for (Map<String, Object> column : columns) {
            FieldEdit edit = "BASEDATA".equals(column.get("type")) ? new BasedataEdit() : new FieldEdit();
            edit.setKey((String) column.get("key"));
            edit.setColumnVisible(!Boolean.FALSE.equals(column.get("visible")));
            grid.getItems().add(edit);
        }
        return grid;
    }
}
