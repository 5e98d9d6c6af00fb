/*
 * Stand-in of the platform's dynamic object type (not the platform itself): a named, ordered set of properties.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Cloneable, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Adds a property (the platform's addProperty); one of the same name is replaced. */
    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.put(property.getName(), property);
    }

    /** Registers a plain value property; the platform's registerSimpleProperty. */
    public DynamicProperty registerSimpleProperty(String name, Class<?> type) {
        DynamicProperty p = new DynamicProperty(name, type);
        addProperty(p);
        return p;
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection list = new DataEntityPropertyCollection();
        list.addAll(properties.values());
        return list;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            DynamicObjectType copy = (DynamicObjectType) super.clone();
            copy.properties = new LinkedHashMap<>();
            for (DynamicProperty p : properties.values()) {
                DynamicProperty pc = (DynamicProperty) p.clone();
                copy.addProperty(pc);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
