/*
 * Part of the platform stand-in (not the platform itself): the rows of one page of a list, read from the
 * store with the list's filters. Each query gives its rows a fresh copy of the list's entity type, so a
 * plug-in may add properties to it.
 */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class ListDataProvider {

    private MainEntityType entityType;
    private QFilter[] filters = new QFilter[0];
    private String orderBy;

    /** Stand-in only: the list binds its entity type and filters before asking for rows. */
    void bind(MainEntityType entityType, List<QFilter> filters, String orderBy) {
        this.entityType = entityType;
        this.filters = filters.toArray(new QFilter[0]);
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        MainEntityType rowType;
        try {
            rowType = entityType.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        List<DynamicObject> found = new java.util.ArrayList<>();
        for (DynamicObject id : Store.get().query(entityType.getName(), "id", filters, orderBy, 0, 0)) {
            found.add(Store.get().load(entityType.getName(), id.get("id")));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (int i = Math.max(0, start); i < found.size() && i < start + limit; i++) {
            DynamicObject stored = found.get(i);
            DynamicObject row = new DynamicObject(rowType);
            for (IDataEntityProperty p : rowType.getProperties()) {
                if (stored.containsProperty(p.getName())) {
                    row.set(p.getName(), stored.getRaw(p.getName()));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /** Asked when the user selects all rows: true means only their pks are read. */
    protected boolean isOnlyPK4SelectedAllRows() {
        return false;
    }
}
