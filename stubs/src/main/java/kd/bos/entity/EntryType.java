/*
 * Stand-in of the platform's entry (row) type (not the platform itself).
 */
package kd.bos.entity;

public class EntryType extends EntityType {

    private static final long serialVersionUID = 1L;

    private String keyField;

    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }

    @Override
    public EntryType clone() {
        try {
            return (EntryType) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The field whose empty value marks a blank row. */
    public String getKeyField() {
        return keyField;
    }

    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }
}
