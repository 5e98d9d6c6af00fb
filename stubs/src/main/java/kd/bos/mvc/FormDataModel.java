/*
 * Part of the platform stand-in (not the platform itself): the model of a view. A value set outside
 * beginInit/endInit reaches the plug-ins' propertyChanged with its ChangeData; the fields set since the
 * data was last marked unchanged make its change description.
 */
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.Store;

/**
 * Keeps one data entity in memory and raises only propertyChanged to the plug-ins; the platform's
 * row events such as afterAddRow and afterDeleteRow never fire here.
 */
public class FormDataModel extends kd.bos.entity.datamodel.AbstractFormDataModel {

    private final FormView view;
    private MainEntityType type;
    private DynamicObject dataEntity;
    private int initLevel;
    private boolean dataChanged;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Map<String, Object> contextVariables = new HashMap<>();
    private final java.util.Set<String> changedKeys = new java.util.LinkedHashSet<>();

    public FormDataModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
    }

    public void setDataEntityType(MainEntityType type) {
        this.type = type;
    }

    /** Stand-in only: a new data entity of the model's type. */
    public void createNewData() {
        dataEntity = new DynamicObject(type);
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** Stand-in only: loads the data entity from the store. */
    public boolean load(Object pk) {
        DynamicObject loaded = Store.get().load(type.getName(), pk);
        if (loaded == null) {
            return false;
        }
        loaded.setDynamicObjectType(type);
        dataEntity = loaded;
        return true;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity != null ? dataEntity : new DynamicObject(type);
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // Ignores includeEntry, and gives null before any data is set, where the no-argument
        // getDataEntity gives an empty object.
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        IDataEntityProperty p = type.getProperty(key);
        if (p != null) {
            return p;
        }
        String entry = entryOf(key);
        return entry == null ? null : entryProp(entry).getDynamicCollectionItemPropertyType().getProperty(key);
    }

    private EntryProp entryProp(String entryKey) {
        return (EntryProp) type.getProperty(entryKey);
    }

    /** The entry whose rows hold the field, or null for a header field. */
    private String entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp
                    && ((EntryProp) p).getDynamicCollectionItemPropertyType().getProperty(key) != null) {
                return p.getName();
            }
        }
        throw new IllegalArgumentException("no field " + key + " in " + type.getName());
    }

    private DynamicObject target(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity;
        }
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return getEntryEntity(entry).get(index);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        // a text field never set reads as empty text
        Object value = target(key, row).get(key);
        return value == null && getProperty(key) instanceof kd.bos.entity.property.TextProp ? "" : value;
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        IDataEntityProperty p = getProperty(key);
        DynamicObject target = target(key, row);
        Object old = target.get(key);
        if (p instanceof MulBasedataProp) {
            DynamicObjectCollection rows = (DynamicObjectCollection) old;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), null, rows);
            rows.clear();
            if (value instanceof Object[] || value instanceof java.util.Collection) {
                Iterable<?> ids = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value)
                        : (java.util.Collection<?>) value;
                for (Object id : ids) {
                    rows.addNew().set("fbasedataid", id instanceof DynamicObject ? id
                            : Store.get().load(((MulBasedataProp) p).getBaseEntityId(), id));
                }
            }
            old = copy;
        } else if (p instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            long id = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
            target.set(key, id == 0L ? null : Store.get().load(((BasedataProp) p).getBaseEntityId(), id));
        } else {
            target.set(key, Store.convert(p, value));
        }
        if (!dataChanged) {
            changedKeys.clear();
        }
        changedKeys.add(key);
        dataChanged = true;
        if (initLevel == 0) {
            int index = entryOf(key) == null ? 0 : getEntryEntity(entryOf(key)).indexOf(target);
            PropertyChangedArgs args = new PropertyChangedArgs(p,
                    new ChangeData[] {new ChangeData(index, target, old, target.get(key))});
            for (IFormPlugin plugin : view.getPlugins()) {
                plugin.propertyChanged(args);
            }
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** Stand-in only: the focused row of an entry. */
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        // The new row gets no default values here, unlike a row added on the platform, which fills
        // in its fields' defaults.
        getEntryEntity(entryKey).addNew();
        dataChanged = true;
        return getEntryRowCount(entryKey) - 1;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        dataChanged = true;
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public <T> T getService(Class<T> type) {
        return view.getService(type);
    }

    @Override
    public void putContextVariable(String key, Object value) {
        contextVariables.put(key, value);
    }

    @Override
    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }

    /** The captions of the fields set since the data was last marked unchanged; empty for none. */
    @Override
    public String getChangeDesc() {
        if (!dataChanged) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : changedKeys) {
            IDataEntityProperty p = getProperty(key);
            sb.append(sb.length() == 0 ? "" : "、").append(p instanceof kd.bos.entity.property.FieldProp
                    ? ((kd.bos.entity.property.FieldProp) p).getDisplayName() : key);
        }
        return sb.toString();
    }
}
