/*
 * Replacement of the sibling library's data helper (not the library itself): the same store-backed
 * queries as HRBaseServiceHelper, for one entity.
 */
package kd.swc.hsbp.business.servicehelper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SWCDataServiceHelper extends HRBaseServiceHelper {

    public SWCDataServiceHelper(String entityName) {
        super(entityName);
    }
}
