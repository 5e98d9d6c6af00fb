/*
 * Replacement of the sibling library's data helper (not the library itself): the same store-backed
 * queries as HRBaseServiceHelper, for one entity.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.stub.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SWCDataServiceHelper extends HRBaseServiceHelper {

    public SWCDataServiceHelper(String entityName) {
        super(entityName);
    }

    /** The number of rows of the entity matching the filters; with a distinct, of distinct non-null values of the field. */
    public int count(String entityName, String field, QFilter[] filters, WithDistinctable distinct) {
        DynamicObjectCollection rows = Store.get().query(entityName, field, filters, null, 0, 0);
        if (distinct == null) {
            return rows.size();
        }
        Set<Object> values = new HashSet<>();
        for (DynamicObject row : rows) {
            if (row.get(field) != null) {
                values.add(row.get(field));
            }
        }
        return values.size();
    }
}
