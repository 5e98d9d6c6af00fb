/*
 * Stand-in of the platform's main entity type (not the platform itself).
 */
package kd.bos.entity;

public class MainEntityType extends EntityType {

    private static final long serialVersionUID = 1L;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    @Override
    public MainEntityType clone() throws CloneNotSupportedException {
        return (MainEntityType) super.clone();
    }

    /** The entity types of the entries, by entry key. */
    public java.util.Map<String, EntityType> getAllEntities() {
        java.util.Map<String, EntityType> entities = new java.util.LinkedHashMap<>();
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : getProperties()) {
            if (p instanceof kd.bos.entity.property.EntryProp) {
                entities.put(p.getName(), ((kd.bos.entity.property.EntryProp) p).getDynamicCollectionItemPropertyType());
            }
        }
        return entities;
    }
}
