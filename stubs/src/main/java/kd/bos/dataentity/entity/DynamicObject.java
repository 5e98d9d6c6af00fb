/*
 * Stand-in of the platform's DynamicObject (not the platform itself): the values of one object of a
 * DynamicObjectType. A reference field may hold the referenced id; it is loaded from the in-memory store
 * (kd.bos.stub.Store) when read. Getters accept dotted paths through references ("org.id").
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.stub.Store;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private DynamicObject parent;
    private transient DataEntityState dataEntityState;

    public DynamicObject() {
        this(new DynamicObjectType());
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                values.put(p.getName(), new DynamicObjectCollection(
                        ((EntryProp) p).getDynamicCollectionItemPropertyType(), this));
            } else if (p instanceof MulBasedataProp) {
                values.put(p.getName(), new MulBasedataDynamicObjectCollection((MulBasedataProp) p, this));
            } else if (p instanceof DynamicProperty && ((DynamicProperty) p).getDefaultValue() != null) {
                values.put(p.getName(), ((DynamicProperty) p).getDefaultValue());
            }
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** Stand-in only: a type widened after the object was made (a cloned entity type). */
    public void setDynamicObjectType(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && values.get(p.getName()) instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) values.get(p.getName()))
                        .setDynamicObjectType(((EntryProp) p).getDynamicCollectionItemPropertyType());
            }
        }
    }

    public DynamicObject getParent() {
        return parent;
    }

    public void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    public void setPkValue(Object pk) {
        values.put("id", pk);
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name) == null) {
            Object head = get(name.substring(0, dot));
            if (head == null) {
                return null;
            }
            if (!(head instanceof DynamicObject)) {
                throw new IllegalArgumentException("property " + name + " does not go through a reference");
            }
            return ((DynamicObject) head).get(name.substring(dot + 1));
        }
        IDataEntityProperty p = type.getProperty(name);
        if (p == null) {
            if ("id".equals(name)) {
                return getPkValue();
            }
            if (name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) != null) {
                DynamicObject ref = getDynamicObject(name.substring(0, name.length() - 3));
                return ref == null ? 0L : ref.getPkValue();
            }
            throw new IllegalArgumentException("no property " + name + " in " + type.getName());
        }
        Object value = values.get(name);
        if (p instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = Store.get().load(((BasedataProp) p).getBaseEntityId(), value);
            values.put(name, value);
        }
        return value;
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public void set(String name, Object value) {
        IDataEntityProperty p = type.getProperty(name);
        if (p == null) {
            if ("id".equals(name)) {
                values.put(name, value);
                return;
            }
            throw new IllegalArgumentException("no property " + name + " in " + type.getName());
        }
        if ((p instanceof EntryProp || p instanceof MulBasedataProp) && value == null) {
            ((DynamicObjectCollection) values.get(name)).clear();
            return;
        }
        if ((p instanceof EntryProp || p instanceof MulBasedataProp) && value instanceof DynamicObjectCollection
                && value != values.get(name)) {
            DynamicObjectCollection target = (DynamicObjectCollection) values.get(name);
            target.clear();
            target.addAll((DynamicObjectCollection) value);
            return;
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            // a boolean field is stored as the text "1" or "0"
            return (Boolean) v ? "1" : "0";
        }
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(v == null ? null : v.toString());
    }

    /** Stand-in only: the raw value held, without loading a reference. */
    public Object getRaw(String name) {
        return values.get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    /** The page state of the object's entries. */
    public DataEntityState getDataEntityState() {
        if (dataEntityState == null) {
            dataEntityState = new DataEntityState();
        }
        return dataEntityState;
    }

    public DynamicObject getDynamicObject(IDataEntityProperty property) {
        return getDynamicObject(property.getName());
    }
}
