/*
 * Turns a click on the emprecords link in a payroll employee China tax coordination bill list into
 * a jump to the hsas_employeetaxcnlist list. registerListener and setView both cache a serialized
 * iscurrentdata filter under fileQFilter, and setView also caches the target list number under
 * billEntityNumber. On a click, the default handling is cancelled and the focused row is reloaded
 * to get its employee boid. The target list then opens filtered to that employee's current data,
 * with an hsas permission check parameter.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * HSASEmpTaxCNCoordVerifBillList
 * 薪资核算雇员个税（中国）信息跨域校验列表插件
 */
public final class HSASEmpTaxCNCoordVerifBillList extends SWCDataBaseList {

    private static final Log LOG = LogFactory.getLog(HSASEmpTaxCNCoordVerifBillList.class);
    private static final String HSAS_EMPLOYEETAXCNLIST = "hsas_employeetaxcnlist";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 默认只显示当前数据
        QFilter qFilter = new QFilter("iscurrentdata", "=", Boolean.TRUE);
        // The filter is serialized because the page cache stores string values.
        this.getPageCache().put("fileQFilter", qFilter.toSerializedString());
    }

    @Override
    public void setView(IFormView formView) {
        super.setView(formView);
        // 默认只显示当前数据
        QFilter qFilter = new QFilter("iscurrentdata", "=", Boolean.TRUE);
        // This writes the same fileQFilter value as registerListener and also sets
        // billEntityNumber, which the link handler depends on.
        this.getPageCache().put("fileQFilter", qFilter.toSerializedString());
        // 缓存超链接跳转的列表标识
        this.getPageCache().put("billEntityNumber", HSAS_EMPLOYEETAXCNLIST);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        if (HRStringUtils.equals(args.getFieldName(), "emprecords")) {
            // Cancelling stops the default hyperlink handling, so only the jump below runs.
            args.setCancel(true);
            //获取当前focus的pkId
            IListView view = (IListView)this.getView();
            // The cast requires the list's primary key to be a Long.
            Long focusRowPkId = (Long)view.getFocusRowPkId();
            DynamicObject currentRowDy = queryCurrentRow(focusRowPkId);

            //跳转的列表标识
            String billEntityNumber = this.getPageCache().get("billEntityNumber");
            // If no target list number is cached, the click stays cancelled and nothing opens.
            if (HRStringUtils.isNotEmpty(billEntityNumber)) {
                // The target list is filtered by employee equal to the focused row's
                // employeev.boid.
                Long empId = currentRowDy.getLong("employeev.boid");
                LOG.info("HSASEmpTaxCNCoordVerifBillList#billListHyperLinkClick.billEntityNumber:{}, empId:{}",
                    billEntityNumber, empId);
                ListShowParameter showListForm = ShowFormHelper.createShowListForm(billEntityNumber, true, 0, false);
                showListForm.getListFilterParameter()
                    .getQFilters()
                    .add(new QFilter("employee", "=", empId));
                // A second condition keeps only current records of that employee.
                QFilter fileQueryQFilter = new QFilter("iscurrentdata", "=", "1");
                showListForm.getListFilterParameter()
                    .getQFilters()
                    .add(fileQueryQFilter);
                //权限校验
                showListForm.setCustomParam("checkRightAppId", "hsas");
                this.getView()
                    .showForm(showListForm);
            }
        }
    }

    /**
     * 查询当前行数据
     *
     * @param entryPkId 当前行数据id
     * @return 当前行数据
     */
    private DynamicObject queryCurrentRow(Long entryPkId) {
        String entityTypeId = ((ListView)this.getView()).getEntityTypeId();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityTypeId);
        // Only these three fields are loaded, and the link handler reads employeev.boid from them.
        String selectFields = "coordbizobject.number,employeev.id,employeev.boid";
        return helper.queryOriginalOne(selectFields, entryPkId);
    }
}
