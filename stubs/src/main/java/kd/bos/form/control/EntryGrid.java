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
