/*
 * Grid control that pages bill entry rows through BizDataBillEntryGridHelper instead of the
 * model's entry collection. The exception is when the page cache holds "newentryoperation" =
 * "ADD"; then every path falls back to the model or the parent grid. onFetchPageData records the
 * page start and size on the data entity state. getEntryDataEntities loads one page and resolves
 * reference fields. getRowCount gives the total for paging, and getSelectRows maps absolute
 * selections to positions within the current page.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.List;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.control.AbstractGrid;
import kd.swc.hsbp.business.dynamicentry.SWCDynamicEntryGrid;

public class BizDataBillEntryGrid extends SWCDynamicEntryGrid {
    private static final String SELECTED_PROPERTIES = "id, bizdatabillid, bizdate, currency.id as currency_id, " +
            "calfrequency.id as calfrequency_id, effectivedateent, expirydateent, updateexpirydate, updateddesc, remark, " +
            "dataapprovestatus, approvedesc, bizdatastatus, errormsg, submiterror, bizdatacode,"+
            "empposorgrel.id as empposorgrel_id, "+
            "empposorgrel.company.id as company_id, "+
            "empposorgrel.position.id as position_id, "+
            "empposorgrel.job.id as job_id, "+
            "empposorgrel.postype.id as postype_id, "+
            "empposorgrel.employee.empnumber as employee_empnumber, "+
            "empposorgrel.employee.id as employee_id, "+
            "empposorgrel.isprimary as isprimary, "+
            "empposorgrel.startdate as startdate, "+
            "empposorgrel.enddate as enddate, "+
            "empposorgrel.adminorg.id as entadminorg_id," +
    	    "payrollgrp.id as payrollgrp_id," +
            "entryentity.id, entryentity.bizitem.id as bizitem_id, entryentity.bizitem.number as bizitem_number," +
            " entryentity.value as value, entryentity.effectivedate as effectivedate," +
            " entryentity.expirydate as expirydate";
    private static final String KEY_ENTITY = "hpdi_bizdatabillent";
    private static final String KEY_ENTRYENTITY = "entryentity";
    private static final String KEY_VALUE = "value";

    protected boolean onFetchPageData(int pageIndex, int pageRows) {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        // Pages are 1-based: page 3 with 50 rows per page starts at row 100.
        int startRowIndex = (pageIndex - 1) * pageRows;
        String sourceType = this.getView().getPageCache().get("newentryoperation");
        if (null != sourceType && "ADD".equals(sourceType)) {
            // In ADD mode the start index is pinned to 0 whatever page is requested.
            dataEntity.getDataEntityState().setEntryStartRowIndex(getKey(), 0);
        }else{
            dataEntity.getDataEntityState().setEntryStartRowIndex(getKey(), startRowIndex);
        }
        // The page size is recorded in both modes.
        dataEntity.getDataEntityState().setEntryPageSize(getKey(), pageRows);
        return true;
    }
    
    @Override
    protected DynamicObject[] getEntryDataEntities(int startIndex, int endIndex) {

        // 新增分录时，走父类逻辑
        String sourceType = this.getView().getPageCache().get("newentryoperation");
        // ADD mode reads rows from the model through the parent, so newly added entries are shown.
        if (null != sourceType && "ADD".equals(sourceType)) {
            return super.getEntryDataEntities(startIndex, endIndex);
        }
        
        DynamicObjectCollection entryEntities = getModel().getEntryEntity(getKey());

        // The entry type comes from the model's collection, so reference fields in the helper's
        // rows are resolved against the entry's own metadata.
        DynamicObjectType entryType = entryEntities.getDynamicObjectType();
        
        // The helper supplies only the rows between startIndex and endIndex for the current view.
        List<DynamicObject> ret = BizDataBillEntryGridHelper.getEntryDataEntitiesCore(this.getView(),startIndex,endIndex);

        //加载基础资料引用字段到参数对象的属性中
        BusinessDataReader.loadRefence(ret.toArray(), entryType);
        
        // The returned array holds the same objects whose references were just loaded.
        return ret.toArray(new DynamicObject[ret.size()]);
	}

    protected int getRowCount(){
        String sourceType = this.getView().getPageCache().get("newentryoperation");
        if (null != sourceType && "ADD".equals(sourceType)) {
            // In ADD mode the total is the model's own "entryentity" row count, matching the rows
            // the parent returns.
            return this.getModel().getEntryRowCount(KEY_ENTRYENTITY);
        }

        return BizDataBillEntryGridHelper.getRowCountCore(this.getView());
    }
    
    // 将选中行转换为当前页内的行号
    public int[] getSelectRows() {
    	AbstractGrid.GridState entryState = this.getEntryState();
        int[] index = entryState.getSelectedRows();
        Integer pageRows = entryState.getPageRows();
        Integer pageIndex = entryState.getCurrentPageIndex();
        for (int i = 0; i < index.length; i++) {
            // Subtracts the offset of earlier pages: with 20 rows per page on page 2, absolute row
            // 25 becomes 5.
            index[i] = index[i] - (pageIndex - 1) * pageRows;
        }
        return index;
    }
}
