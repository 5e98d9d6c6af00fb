/*
 * Replacement of the sibling library's data helper (not the library itself), written from its callers:
 * loads, queries and saves one entity's objects on the platform stand-in's store. query and load give
 * whole objects whose fields (and paths through references) can be read; queryOriginal gives plain rows
 * of the select fields.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

/**
 * Loads and saves one entity's objects through Store.get(), and setEntityName switches the entity.
 * Each array lookup first queries the matching ids in order, then loads every whole object by id.
 * So the fields argument of load, query and queryOne is ignored here, and all fields come back.
 * The queryOriginal methods pass their fields to the store and give plain rows instead. count
 * loads every match, and a top of zero or less keeps them all.
 */
public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    private static QFilter byPk(Object pk) {
        return new QFilter("id", "=", pk);
    }

    private static QFilter byPks(Object[] pks) {
        return new QFilter("id", "in", pks);
    }

    private DynamicObject[] sorted(QFilter[] filters, String orderBy) {
        DynamicObjectCollection ids = Store.get().query(entityName, "id", filters, orderBy, 0, 0);
        DynamicObject[] result = new DynamicObject[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Store.get().load(entityName, ids.get(i).get("id"));
        }
        return result;
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] all = sorted(filters, null);
        return all.length == 0 ? null : all[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return sorted(filters, null);
    }

    public DynamicObject loadOne(Object pk) {
        return Store.get().load(entityName, pk);
    }

    public DynamicObject[] load(String fields, QFilter[] filters) {
        return sorted(filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return sorted(filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return sorted(filters, orderBy);
    }

    public DynamicObject[] query(Object[] pks) {
        return sorted(new QFilter[] {byPks(pks)}, null);
    }

    public DynamicObject queryOne(Object pk) {
        return loadOne(pk);
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return loadOne(pk);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return Store.get().query(entityName, fields, filters, null, 0, 0);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters, String orderBy) {
        return Store.get().query(entityName, fields, filters, orderBy, 0, 0);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return queryOriginalCollection(fields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = Store.get().query(entityName, fields, filters, null, 0, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String fields, Object pk) {
        return queryOriginalOne(fields, new QFilter[] {byPk(pk)});
    }

    public int count(QFilter[] filters) {
        return Store.get().loadAll(entityName, filters).size();
    }

    public boolean isExists(QFilter[] filters) {
        return count(filters) > 0;
    }

    public boolean isExists(Object pk) {
        return Store.get().exists(entityName, pk);
    }

    public Object saveOne(DynamicObject obj) {
        return Store.get().save(obj);
    }

    public void updateOne(DynamicObject obj) {
        Store.get().save(obj);
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.get().delete(entityName, filters);
    }

    /** A new row of an entry of the object, not added to it. */
    public DynamicObject generateEmptyEntryDynamicObject(DynamicObject parent, String entryKey) {
        return new DynamicObject(parent.getDynamicObjectCollection(entryKey).getDynamicObjectType());
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy, int top) {
        DynamicObject[] all = sorted(filters, orderBy);
        return top > 0 && all.length > top ? Arrays.copyOf(all, top) : all;
    }
}
