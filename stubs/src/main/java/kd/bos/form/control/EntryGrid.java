/*
 * Stand-in of the platform's EntryGrid (not the platform itself): the grid of an entry with its selected
 * rows.
 */
package kd.bos.form.control;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int[] rows) {
        selectRows = rows == null ? new int[0] : rows.clone();
        show("selectRows", java.util.Arrays.toString(selectRows));
    }

    public void selectRows(int row) {
        selectRows(new int[] {row});
    }

    public String getEntryKey() {
        return getKey();
    }
    private int[] focusRows = new int[0];

    /** The field editors of the grid's columns. */
    public java.util.List<kd.bos.form.field.FieldEdit> getFieldEdits() {
        java.util.List<kd.bos.form.field.FieldEdit> edits = new java.util.ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof kd.bos.form.field.FieldEdit) {
                edits.add((kd.bos.form.field.FieldEdit) item);
            }
        }
        return edits;
    }

    /** The grid's column controls: the view's controls of the entry's fields. */
    public java.util.List<Control> getItems() {
        java.util.List<Control> items = new java.util.ArrayList<>();
        kd.bos.entity.property.EntryProp entry = (kd.bos.entity.property.EntryProp) getModel().getDataEntityType()
                .getProperty(getEntryKey());
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : entry.getDynamicCollectionItemPropertyType()
                .getProperties()) {
            Control column = getView().getControl(p.getName());
            if (column != null) {
                items.add(column);
            }
        }
        return items;
    }

    public void setColumnProperty(String columnKey, String property, Object value) {
        ((kd.bos.mvc.form.FormView) getView()).record().control(columnKey, property, value);
    }

    public EntryState getEntryState() {
        return new EntryState(selectRows, focusRows);
    }

    /** Stand-in only: the user focuses (clicks into) a row, which becomes the entry's current row. */
    public void focusRow(int row) {
        focusRows = new int[] {row};
        ((kd.bos.mvc.FormDataModel) getModel()).setEntryCurrentRowIndex(getEntryKey(), row);
    }

    private final java.util.List<kd.bos.form.control.events.EntryGridBindDataListener> dataBindListeners =
            new java.util.ArrayList<>();
    private final java.util.List<kd.bos.form.events.PagerClickListener> pagerClickListeners = new java.util.ArrayList<>();

    public void addDataBindListener(kd.bos.form.control.events.EntryGridBindDataListener listener) {
        dataBindListeners.add(listener);
    }

    public void addPagerClickListener(kd.bos.form.events.PagerClickListener listener) {
        pagerClickListeners.add(listener);
    }

    /** The totals row shown under the grid, by field key. */
    public void setFloatButtomData(java.util.Map<String, Object> data) {
        show("floatBottomData", data);
    }
}
