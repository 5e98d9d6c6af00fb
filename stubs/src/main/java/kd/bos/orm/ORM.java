/*
 * Stand-in of the platform's ORM (not the platform itself): data sets queried on the store, with
 * aliases and one row per entry row for entry fields.
 */
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entity, selectFields, filters, orderBy, 0, 0);
    }

    public DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy,
            int start, int limit) {
        return new DataSet(Store.get().query(entity, selectFields, filters, orderBy, start, limit));
    }
}
