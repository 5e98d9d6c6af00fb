/*
 * Stand-in of the platform's EntryGrid (not the platform itself): the grid of an entry with its selected
 * and focused rows (absolute row indexes). Its items are its column controls: for the view's own grid,
 * unless a plug-in puts others there, the view's controls of the entry's fields; a grid a plug-in builds
 * has only the columns it is given.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.events.PagerClickListener;
import kd.bos.form.field.FieldEdit;

public class EntryGrid extends AbstractGrid {

    private int[] selectRows = new int[0];
    private int[] focusRows = new int[0];
    private String entryKey;
    private boolean columnsFilled;
    private final List<PagerClickListener> pagerClickListeners = new ArrayList<>();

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
        return entryKey == null ? getKey() : entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    @Override
    protected int[] selectedRows() {
        return selectRows;
    }

    @Override
    protected int[] focusedRows() {
        return focusRows;
    }

    /** Stand-in only: the user focuses (clicks into) a row, which becomes the entry's current row. */
    public void focusRow(int row) {
        focusRows = new int[] {row};
        ((kd.bos.mvc.FormDataModel) getModel()).setEntryCurrentRowIndex(getEntryKey(), row);
    }

    @Override
    public List<Control> getItems() {
        List<Control> items = super.getItems();
        if (!columnsFilled && getView() != null && getView().getControl(getKey()) == this) {
            columnsFilled = true;
            EntryProp entry = (EntryProp) getModel().getDataEntityType().getProperty(getEntryKey());
            for (IDataEntityProperty p : items.isEmpty() ? entry.getDynamicCollectionItemPropertyType().getProperties()
                    : new ArrayList<IDataEntityProperty>()) {
                Control column = getView().getControl(p.getName());
                if (column != null) {
                    items.add(column);
                }
            }
        }
        return items;
    }

    /** The field editors of the grid's columns. */
    public List<FieldEdit> getFieldEdits() {
        List<FieldEdit> edits = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof FieldEdit) {
                edits.add((FieldEdit) item);
            }
        }
        return edits;
    }

    public void addPagerClickListener(PagerClickListener listener) {
        pagerClickListeners.add(listener);
    }

    /** The totals row shown under the grid, by field key. */
    public void setFloatButtomData(java.util.Map<String, Object> data) {
        show("floatBottomData", data);
    }
}
