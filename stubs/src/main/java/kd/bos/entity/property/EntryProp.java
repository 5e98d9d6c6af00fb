/*
 * Stand-in of the platform's EntryProp (not the platform itself): an entry, a collection of rows of its
 * own type.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicProperty {

    private static final long serialVersionUID = 1L;

    private EntryType itemType;

    public EntryProp() {
        setPropertyType(DynamicObjectCollection.class);
    }

    public EntryProp(String name, EntryType itemType) {
        super(name, DynamicObjectCollection.class);
        this.itemType = itemType;
    }

    public EntryType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    @Override
    public Object clone() {
        EntryProp copy = (EntryProp) super.clone();
        copy.itemType = itemType.clone();
        return copy;
    }
}
