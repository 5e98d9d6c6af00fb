/*
 * Stand-in of the platform's EntryGrid (not the platform itself): the grid of an entry with its selected
 * rows (absolute row indexes).
 */
package kd.bos.form.control;

public class EntryGrid extends AbstractGrid {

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
        return entryKey == null ? getKey() : entryKey;
    }

    private String entryKey;

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    @Override
    protected int[] selectedRows() {
        return selectRows;
    }
}
