/*
 * Stand-in of the platform's data-entity property (not the platform itself): the members the plug-ins call.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    Class<?> getPropertyType();

    /** The type that holds the property (the entry type for an entry field). */
    default kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getParent() {
        return null;
    }

    /** The value of this property on a data object. */
    default Object getValue(Object dataEntity) {
        return ((kd.bos.dataentity.entity.DynamicObject) dataEntity).get(getName());
    }
}
