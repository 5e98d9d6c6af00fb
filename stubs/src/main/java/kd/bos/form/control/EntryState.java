/*
 * Stand-in of the platform's client state of an entry grid (not the platform itself): its selected
 * and focused rows.
 */
package kd.bos.form.control;

public class EntryState {

    private final int[] selectedRows;
    private final int[] focusRows;

    public EntryState(int[] selectedRows, int[] focusRows) {
        this.selectedRows = selectedRows;
        this.focusRows = focusRows;
    }

    public int[] getSelectedRows() {
        return selectedRows.clone();
    }

    public int[] getFocusRows() {
        return focusRows.clone();
    }
}
