/*
 * Registers this plugin as the before-picker listener on four basedata fields of a payroll
 * employee coordination verification bill. Only the employee group field gets extra filtering: the
 * hsas employee group filter plus the shared enable and status filters.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import java.util.Arrays;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.coordination.api.HrDataCoordBizService;

/**
 * 薪资核算雇员业务信息跨域Edit类
 */
public final class HSASEmpCoordVerifBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // 薪资核算组
        BasedataEdit payRollGroup = this.getControl("payrollgroup_r11");
        payRollGroup.addBeforeF7SelectListener(this);

        // 行政组织
        BasedataEdit adminOrg = this.getControl("adminorg_r11");
        adminOrg.addBeforeF7SelectListener(this);

        // 雇员组
        BasedataEdit empGroup = this.getControl("empgroup_r11");
        empGroup.addBeforeF7SelectListener(this);

        // 薪资计算方式
        BasedataEdit salaryCalcStyle = this.getControl("salarycalcstyle_r11");
        salaryCalcStyle.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        // 当前对应的字段
        IDataEntityProperty property = beforeF7SelectEvent.getProperty();
        String name = property.getName();
        // The payroll group, admin org and calculation style pickers open unchanged, since only
        // empgroup_r11 is matched here, ignoring case.
        if ("empgroup_r11".equalsIgnoreCase(name)) {
            // The filters are appended to the event's custom list, so any already there stay in
            // place.
            beforeF7SelectEvent.getCustomQFilters()
                .addAll(Arrays.asList(HrDataCoordBizService.getEmpGroupQfilter("hsas"),
                    HrDataCoordBizService.getEnableQFilter(), HrDataCoordBizService.getStatusQFilter()));
        }
    }

}
