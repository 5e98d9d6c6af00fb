/*
 * Stand-in of the platform's field property (not the platform itself): a field of an entity with its
 * caption and must-input mark.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.entity.LocaleString;

public class FieldProp extends DynamicProperty {

    private static final long serialVersionUID = 1L;

    private String displayName;
    private boolean mustInput;
    private boolean dbIgnore;

    public FieldProp() {
    }

    public FieldProp(String name, Class<?> type) {
        super(name, type);
    }

    public String getDisplayName() {
        return displayName == null ? getName() : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** Whether a value counts as missing for a must-input check. */
    public boolean isEmpty(Object value) {
        return value == null || "".equals(value);
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName == null ? null : displayName.getLocaleValue();
    }

    /** A field not stored: its value lives on the loaded object only. */
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }
}
