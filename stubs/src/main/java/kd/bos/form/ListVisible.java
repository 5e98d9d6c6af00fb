/*
 * Stand-in of the platform's list-column visibility (not the platform itself).
 */
package kd.bos.form;

public enum ListVisible {
    NOT(0);

    private final int visible;

    ListVisible(int visible) {
        this.visible = visible;
    }

    public int getVisible() {
        return visible;
    }
}
