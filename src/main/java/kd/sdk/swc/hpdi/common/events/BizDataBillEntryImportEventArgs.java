/*
 * Arguments of the business-data bill's import extension point.
 */
package kd.sdk.swc.hpdi.common.events;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * @desc 业务数据提报单分录导入事件参数
 */
public class BizDataBillEntryImportEventArgs {

    private DynamicObject bizDataBill;
    private DynamicObjectCollection empCol;
    /**
     * The only field with both a getter and a setter, so an extension can read the employee filter
     * and put a changed one back. It is null until set.
     */
    private QFilter empFilter;

    public void setBizDataBill(DynamicObject bizDataBill) {
        this.bizDataBill = bizDataBill;
    }

    public void setEmpCol(DynamicObjectCollection empCol) {
        this.empCol = empCol;
    }

    public QFilter getEmpFilter() {
        return empFilter;
    }

    public void setEmpFilter(QFilter empFilter) {
        this.empFilter = empFilter;
    }
}
