/*
 * Replacement of the sibling library's coordination service filters (not the library itself): base
 * data usable by an application (applyapp lists the application numbers), enabled, audited.
 */
package kd.hr.hbp.business.coordination.api;

import kd.bos.orm.query.QFilter;

public final class HrDataCoordBizService {

    private HrDataCoordBizService() {
    }

    public static QFilter getEmpGroupQfilter(String app) {
        return new QFilter("applyapp", "like", "%" + app + "%");
    }

    public static QFilter getEnableQFilter() {
        return new QFilter("enable", "=", "1");
    }

    public static QFilter getStatusQFilter() {
        return new QFilter("status", "=", "C");
    }
}
