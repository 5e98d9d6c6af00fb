/*
 * Stand-in of the platform's decimal list column (not the platform itself): zeroShow shows 0 instead of
 * a blank cell.
 */
package kd.bos.list;

public class DecimalListColumn extends ListColumn {

    private boolean zeroShow;

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }
}
