/*
 * Stand-in of the platform's entry (row) type (not the platform itself).
 */
package kd.bos.entity;

public class EntryType extends EntityType {

    private static final long serialVersionUID = 1L;

    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }

    @Override
    public EntryType clone() throws CloneNotSupportedException {
        return (EntryType) super.clone();
    }
}
