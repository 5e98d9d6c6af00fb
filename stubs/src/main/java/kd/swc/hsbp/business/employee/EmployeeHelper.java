/*
 * Replacement of the sibling library's employee helper (not the library itself).
 */
package kd.swc.hsbp.business.employee;

import kd.bos.orm.query.QFilter;

public final class EmployeeHelper {

    private EmployeeHelper() {
    }

    /** Employment records in force: the current version (iscurrentversion "1"). */
    public static QFilter getEmpposValidateFilter() {
        return new QFilter("iscurrentversion", "=", "1");
    }
}
