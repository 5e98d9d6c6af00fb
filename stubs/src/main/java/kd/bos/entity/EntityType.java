/*
 * Stand-in of the platform's entity type (not the platform itself): a dynamic object type read from the
 * plain metadata files.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    private String displayName;

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return new kd.bos.dataentity.entity.LocaleString(displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public EntityType clone() throws CloneNotSupportedException {
        return (EntityType) super.clone();
    }
}
