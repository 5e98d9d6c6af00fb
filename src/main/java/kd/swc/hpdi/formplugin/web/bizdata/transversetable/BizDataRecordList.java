/*
 * Drives a list page of business-data records: it gates the abandon, push-to-salary, rollback,
 * trail-view and modify operations before they run, reacts to their results afterwards, and seeds
 * filters from the "condition" custom parameter. The modify flow spans three callbacks:
 * beforeDoOperation only checks, afterDoOperation acquires a record lock and a bill lock and opens
 * a modal form, and closedCallBack releases the bill lock when that form closes. Locked bill ids
 * are kept both in the lockedBillIdsForUpdate field and in an app cache keyed by page id, so the
 * release can find them. Rollback runs twice: the first pass is cancelled to show a confirm box,
 * and a Yes answer re-invokes it with a marker option that lets it through.
 */
package kd.swc.hpdi.formplugin.web.bizdata.transversetable;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.HPDIResMgrBusiness;
import kd.swc.hpdi.business.helper.BizDataBillMutexHelper;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.BizDataUpdateHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.calstep.CalStepHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.enums.BizDataStatusEnum;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

import org.apache.commons.collections.MapUtils;

/**
 * 业务数据 表单列表插件
 */
public final class BizDataRecordList extends SWCDataBaseList {
    /**
     * Option variable name set only by confirmCallBack on a Yes answer; doNoCircleRollback tests
     * for its presence, not its value, to let the re-invoked rollback run.
     */
    private static final String AFTER_CONFIRM_CALLBACK = "after_confirm_callback";
    
    // 修改业务数据时已锁定的单据id，关闭修改页面时释放
    private List<Long> lockedBillIdsForUpdate = Collections.emptyList();
    
    /**
     * Adds the click listener for the abandon toolbar item on top of whatever the base class
     * registers.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addItemClickListeners(
            // 废弃
            "abandon");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }


    /**
     * Dispatches on the operation key; a branch blocks the operation only by setting cancel on
     * args, and returning without cancelling lets it proceed. Abandon, push, rollback and modify
     * all call checkMutex first, so a record locked by another operation stops any of them.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
        case "abandon":
            // 废弃
            if(this.checkMutex(args)) {
                args.setCancel(true);
                return;
            }
            ListSelectedRowCollection selectedAbandonRows = ((IListView) this.getView()).getSelectedRows();
            if (selectedAbandonRows.size() == 0) {
                return;
            }
            // Keys are passed as plain Objects here, unlike the other branches that cast to Long.
            Object[] bizDataRecordIds = selectedAbandonRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
            DynamicObject[] bizDataRecordArr = HPDIDataServiceHelper.HPDI_BIZDATARECORD_HELPER.query(bizDataRecordIds);
            // Every loaded record must match one of the three status codes named in the message;
            // allMatch is true on an empty array, so if none of the ids load, abandonBeforeDo
            // still runs.
            boolean allAbandonable = Arrays.stream(bizDataRecordArr).allMatch(dy -> BizDataStatusEnum.TO_BE_PUSH_SALARY.getCode().equals(dy.getString("bizdatastatus"))
                    || BizDataStatusEnum.PUSHED_SALARY_FAIL.getCode().equals(dy.getString("bizdatastatus"))
                    || BizDataStatusEnum.WITHDRAWN.getCode().equals(dy.getString("bizdatastatus")));
            if (!allAbandonable) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("仅支持“待推送算薪”、“推送算薪失败”、“已撤回”的数据进行废弃处理。",
                                "BizDataList_13", "swc-hpdi-formplugin"));
                return;
            }
            // Reached only when the selection is non-empty and passed the status check.
            BizDataHelper.abandonBeforeDo(this.getView());
            break;
        case "calsalary":
            // 推送算薪
            String batchOpCompleted = ((AbstractOperate)args.getSource()).getOption().getVariableValue("batchop_completed", "false");
            if ("true".equals(batchOpCompleted)) {
                return;
            }
            if(this.checkMutex(args)) {
                args.setCancel(true);
                return;
            }
            this.beforeTransSalary(args);
            break;
        case "nocirclerollback":
            // 撤回
            if(this.checkMutex(args)) {
                args.setCancel(true);
                return;
            }
            this.doNoCircleRollback(args);
            break;
        case "donothing_viewoprecord":
            // 查看数据轨迹
            DynamicObject bizItemGroup = this.getView().getParentView().getModel().getDataEntity().getDynamicObject("bizitemgroup");
            if (SWCObjectUtils.isEmpty(bizItemGroup)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择“业务数据模板”。", "BizDataRecordList_2", "swc-hpdi-formplugin"));
                args.setCancel(true);
                return;
            }
            ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
            // Primary keys are cast to Long, so a list whose keys are not Long would throw
            // ClassCastException here.
            List<Long> selectRowIds = selectedRows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
            this.showBizDataOpRecord(selectRowIds);
            break;
        case "listrow_viewoprecord":
            // 查看数据轨迹（行级）
            Long currentSelectBizDataId = (Long) ((IListView) this.getView()).getCurrentSelectedRowInfo().getPrimaryKeyValue();
            List<Long> currentSelectBizDataIds = new ArrayList<>(1);
            currentSelectBizDataIds.add(currentSelectBizDataId);
            this.showBizDataOpRecord(currentSelectBizDataIds);
            break;
        case "donothing_update":
            // 修改业务数据
            if (!this.validateUpdate()) {
                args.setCancel(true);
                return;
            }
            if(this.checkMutex(args)) {
                args.setCancel(true);
                return;
            }
            if (this.checkBillMutexForUpdate()) {
                args.setCancel(true);
                return;
            }
            break;
        default:
            break;
        }

    }
    
    /**
     * Conflict messages come from BizDataUpdateHelper for the list's bill form id and the selected
     * ids; a null or empty list means no conflict. Otherwise the messages are joined one per line,
     * shown, the operation is cancelled and true is returned, so callers also setting cancel is
     * harmless.
     */
    private boolean checkMutex(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection selectedRow = args.getListSelectedData();
        List<Long> selectIds = selectedRow.stream().map(row -> (Long)row.getPrimaryKeyValue()).collect(Collectors.toList());
        ListShowParameter listShow = (ListShowParameter)this.getView().getFormShowParameter();
        String billFormId = listShow.getBillFormId();
        
        List<String> mutexMsg = new BizDataUpdateHelper().checkMutex(billFormId, selectIds);
        if(CollectionUtils.isEmpty(mutexMsg)) {
            return false;
        }
        this.getView().showTipNotification(mutexMsg.stream().collect(Collectors.joining(System.lineSeparator())));
        args.setCancel(true);
        return true;
    }

    /**
     * 检查选中业务数据对应单据的互斥锁，存在冲突则提示并阻止
     */
    private boolean checkBillMutexForUpdate() {
        ListSelectedRowCollection selectedRow = ((IListView)this.getView()).getSelectedRows();
        List<Long> selectIds = selectedRow.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        // Maps the selected record ids to their bill ids; when none map, there is nothing to
        // conflict with and the check passes.
        List<Long> billIds = BizDataBillMutexHelper.getBillIdsByDataIds(
                HPDIDataServiceHelper.HPDI_BIZDATARECORD_HELPER, selectIds);
        if (CollectionUtils.isEmpty(billIds)) {
            return false;
        }
        // Only inspects existing bill locks without acquiring any; any message makes the caller
        // cancel the modify operation.
        List<String> conflictMsgs = BizDataBillMutexHelper.checkBillMutex(billIds);
        if (!conflictMsgs.isEmpty()) {
            this.getView().showTipNotification(String.join(System.lineSeparator(), conflictMsgs));
            return true;
        }
        return false;
    }

    /**
     * 修改业务数据关闭后释放关联单据锁
     */
    private void releaseBillMutexForUpdate() {
        // The cache key is page id plus "_bizdatamodify_lockids", the same key afterDoUpdate
        // writes after locking, so a close on this page finds its own lock list.
        ISWCAppCache billIdCache = SWCAppCache.get("bizdatagroupcacheid");
        String cacheKey = this.getView().getPageId() + "_bizdatamodify_lockids";
        String billIdsStr = billIdCache.get(cacheKey, String.class);
        List<Long> billIds;
        if (SWCStringUtils.isNotEmpty(billIdsStr)) {
            // 缓存命中，优先使用
            billIds = (List<Long>) SerializationUtils.deSerializeFromBase64(billIdsStr);
            billIdCache.remove(cacheKey);
        } else {
            // 缓存未命中时使用本页面记录的已锁定单据id
            billIds = this.lockedBillIdsForUpdate;
        }
        if (!CollectionUtils.isEmpty(billIds)) {
            BizDataBillMutexHelper.releaseBillMutex(billIds, "bizdatamodify");
        }
        // Reset after every release, so a later call without a fresh lock releases nothing from
        // the field.
        this.lockedBillIdsForUpdate = Collections.emptyList();
    }

    private boolean validateUpdate() {
        ListSelectedRowCollection selectedRow = ((IListView)this.getView()).getSelectedRows();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The limit comes from the update_count custom parameter and defaults to 500; for example
        // 501 selected rows with no parameter show the tip and reject.
        Integer updateCount = MapUtils.getInteger(customParams, "update_count", 500);
        if (selectedRow.size() > updateCount) {
            this.getView().showTipNotification(ResManager.loadKDString("一次仅支持修改不超过{0}条数据。",
                    "BizDataRecordList_5", "swc-hpdi-formplugin", updateCount));
            return false;
        }
        
        SWCDataServiceHelper bizDataHelper = new SWCDataServiceHelper( "hpdi_bizdatarecord");
        // Loads the full records by id; every one must have billtype "1" and a status code of 7, 4
        // or 1, and the first failing record stops the loop. If nothing loads, the check passes.
        DynamicObject[] selectedObjects = bizDataHelper.loadDynamicObjectArray(
            new QFilter[]{new QFilter("id", QCP.in, selectedRow.stream().mapToLong(item -> (Long)item.getPrimaryKeyValue()).toArray())});
        if (selectedObjects != null && selectedObjects.length > 0) {
            for (DynamicObject selectedObject : selectedObjects) {
                String billType = selectedObject.getString("billtype");
                String bizDataStatus = selectedObject.getString("bizdatastatus");
                String errorMsg = ResManager.loadKDString("仅支持对业务数据状态为“待推送算薪、推送算薪失败、已撤回”的数据进行修改。",
                        "BizDataRecordList_4", "swc-hpdi-formplugin", updateCount);
                if (!"1".equals(billType) ||
                    !Arrays.asList("7", "4", "1").contains(bizDataStatus)) {
                    this.getView().showTipNotification(errorMsg);
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * Runs after the modify operation completes: it takes the record mutex, then the bill mutex,
     * and opens the modal form only when both succeed. If the bill lock fails, the record mutex
     * just taken is released again so no half-held lock remains.
     */
    private void afterDoUpdate() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hpdi_horbizdatamodify");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        ListSelectedRowCollection selectedRow = ((IListView)this.getView()).getSelectedRows();
        ISWCAppCache appCache = SWCAppCache.get("bizdatagroupcacheid");
        // Item ids are cached under page id plus "_mulbizitemid" as a Base64-serialized list; when
        // absent, an empty list is passed as itemIdList.
        String mulBizItemIdStr = appCache.get(this.getView().getPageId() + "_mulbizitemid", String.class);
        List<Long> mulBizItemIds = new ArrayList<>(10);
        if(SWCStringUtils.isNotEmpty(mulBizItemIdStr)){
            mulBizItemIds = (List<Long>) SerializationUtils.deSerializeFromBase64(mulBizItemIdStr);
        }
        // 获取当前选中的数据行id
        List<Long> selectIds = selectedRow.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        
        // 拿到当前列表对应的单据表单id
        ListShowParameter formShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
        String formId = formShowParameter.getBillFormId();
        // 设置互斥缓存
        if(!new BizDataUpdateHelper().requireMutex(formId, selectIds, "donothing_update")) {
            return;
        }
        // 锁定选中业务数据对应的单据
        List<Long> billIds = BizDataBillMutexHelper.getBillIdsByDataIds(
                HPDIDataServiceHelper.HPDI_BIZDATARECORD_HELPER, selectIds);
        if (!CollectionUtils.isEmpty(billIds)) {
            if (!BizDataBillMutexHelper.requireBillMutex(billIds, "bizdatamodify")) {
                // 释放业务数据锁
                new BizDataUpdateHelper().releaseMutex(formId, selectIds, "donothing_update");
                List<String> conflictMsgs = BizDataBillMutexHelper.checkBillMutex(billIds);
                if (!conflictMsgs.isEmpty()) {
                    this.getView().showTipNotification(String.join(System.lineSeparator(), conflictMsgs));
                }
                return;
            }
            // 加锁成功后记录已锁定的 billIds，并写缓存以便关闭时释放
            this.lockedBillIdsForUpdate = billIds;
            ISWCAppCache billIdCache = SWCAppCache.get("bizdatagroupcacheid");
            billIdCache.put(this.getView().getPageId() + "_bizdatamodify_lockids",
                    SerializationUtils.serializeToBase64(billIds));
        }
        
        String billFormId = ((IListView) this.getView()).getBillFormId(); 
        // ImmutableMap.of throws NullPointerException on a null value, which afterDoOperation
        // catches and answers by releasing both locks.
        showParameter.getCustomParams().put("BIZ_DATA_INFO", ImmutableMap.of("BILL_FORM_ID", billFormId, 
            "BIZ_DATA_TYPE", "HORIZONTAL",
            "SELECT_DATA_IDS", selectIds,
            "itemIdList", mulBizItemIds));
        showParameter.setCustomParam("bizItemGroupId",this.getView().getParentView().getModel().getDataEntity().getLong("bizitemgroup.id"));
        // This callback id is matched in closedCallBack, which releases the bill lock when the
        // modal form closes.
        showParameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_CALLBACK_UPDATE_BIZDATA"));
        showParameter.setCaption(ResManager.loadKDString("修改业务数据", "BizDataRecordList_3", "swc-hpdi-formplugin"));
        this.getView().showForm(showParameter);
    }

    /**
     * For the modify form, the bill locks are released before the refresh so the reloaded list no
     * longer sees them held by this page.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        switch (actionId) {
            case "CLOSE_CALLBACK_UPDATE_BIZDATA":
                // 释放单据锁
                this.releaseBillMutexForUpdate();
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    /**
     * The abandon result arrives under the key "doabandon", not the "abandon" key checked before
     * the operation.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
        case "doabandon":
            BizDataHelper.afterDoAbandon(this.getView(), args);
            this.getView().invokeOperation("refresh");
            break;
        case "calsalary":
            this.getView().showSuccessNotification(args.getOperationResult().getMessage());
            this.getView().invokeOperation("refresh");
            break;
        case "nocirclerollback":
            OperationResult operateResult = args.getOperationResult();
            if (operateResult.isSuccess()) {
                this.getView().showSuccessNotification(HPDIResMgrBusiness.getMsgOfRollbackSuccess());
            } else {
                // 失败时清空汇总消息，仅保留撤回失败的错误信息
                operateResult.setMessage(null);
                List<OperateErrorInfo> errorInfos = operateResult.getAllErrorInfo();
                if (!CollectionUtils.isEmpty(errorInfos)) {
                    Iterator<OperateErrorInfo> it = errorInfos.iterator();
                    while (it.hasNext()) {
                        OperateErrorInfo errorInfo = it.next();
                        if (!"rollback_fail".equals(errorInfo.getErrorCode())) {
                            it.remove();
                        }
                    }
                }
            }
            this.getView().invokeOperation("refresh");
            break;
        case "donothing_update":
            try {
                // Any exception from afterDoUpdate is caught here; because the modal form never
                // opened, closedCallBack will not run, so the record mutex for the current
                // selection and the bill locks are released in the handler, and the exception is
                // thrown on so the user is told.
                this.afterDoUpdate();
            } catch (Exception ex) {
                // 出错时清掉锁的缓存，避免跳转页面之前就报错导致缓存没有清理
                ListSelectedRowCollection selectedRow = ((IListView)this.getView()).getSelectedRows();
                List<Long> selectIds = selectedRow.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
                ListShowParameter listShow = (ListShowParameter)this.getView().getFormShowParameter();
                String billFormId = listShow.getBillFormId();
                new BizDataUpdateHelper().releaseMutex(billFormId,selectIds, "donothing_update");
                // 同时释放单据锁
                this.releaseBillMutexForUpdate();
                throw ex;
            }
            break;
        default:
            break;
        }
    }

    /**
     * For the rollback confirm box, only a Yes result re-invokes the operation with
     * AFTER_CONFIRM_CALLBACK and the bill form id set; any other result leaves the cancelled first
     * pass as the end.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String key = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        switch (key) {
        case "abandon_confirm":
            BizDataHelper.abandonCheckClose(this.getView(), event);
            break;
        case "nocirclerollback":
            if (MessageBoxResult.Yes.equals(result)) {
                OperateOption noCircleRollbackOp = OperateOption.create();
                noCircleRollbackOp.setVariableValue(AFTER_CONFIRM_CALLBACK, "yes");
                noCircleRollbackOp.setVariableValue("billFormId", ((IListView) this.getView()).getBillFormId());
                this.getView().invokeOperation("nocirclerollback", noCircleRollbackOp);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args){
        super.filterContainerInit(args);
        // The condition map may hold a submitdate range and a bizdatastatus value; only common
        // filter columns with those field names receive defaults.
        Map<String,Object> customParam = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("condition");
        if(customParam != null && customParam.size() > 0){
            List<FilterColumn> commonFilterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
            if(SWCListUtils.isEmpty(commonFilterColumnList)){
                return;
            }
            for(FilterColumn listFilter : commonFilterColumnList){
                CommonFilterColumn commFilter = (CommonFilterColumn)listFilter;
                String fieldName = commFilter.getFieldName();
                if (fieldName.equals("submitdate")) {
                    List<Date> dataRange = (List<Date>) customParam.get(fieldName);
                    if(dataRange != null){
                        // The range is taken as the list's first two entries, so a list with fewer
                        // than two dates throws IndexOutOfBoundsException.
                        commFilter.setDefaultValues(new Object[]{dataRange.get(0), dataRange.get(1)});
                    }
                }
                if (fieldName.equals("bizdatastatus")) {
                    if(customParam.containsKey("bizdatastatus")){
                        // The value is stringified, so a non-string status in the map becomes its
                        // toString form as the default.
                        commFilter.setDefaultValues(new Object[]{String.valueOf(customParam.get(fieldName))});
                    }
                }
            }
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        List<QFilter> filters = args.getQfilters();
        switch (fieldName) {
            // 按权限过滤薪资核算组
            case "payrollgrp.name":
                // Limits the payroll group picker to groups allowed for the hpdi_bizdatarecord
                // permission item; a null set adds no filter and leaves the picker unrestricted.
                Set<Long> payRollGrpIds = SWCPermissionServiceHelper.getPayrollGrpSetByPermItem(this.getCheckRightAppId("0NXW1VOPH+QV"), "hpdi_bizdatarecord", "47150e89000000ac");
                if (null != payRollGrpIds) {
                    filters.add(new QFilter("id", QCP.in, payRollGrpIds));
                }
                break;
            default:
                break;
        }
    }

    /**
     * An empty selection shows an error and cancels. Otherwise only id and bizdatastatus are
     * queried, and any record whose status code is not 1, 4 or 7 cancels the push at the first
     * such record.
     */
    private void beforeTransSalary(BeforeDoOperationEventArgs args) {
        // 1.校验入参
        IListView listView = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if(selectedRows.size() < 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择“业务数据”。", "BizDataList_1", "swc-hpdi-formplugin"));
            args.setCancel(true);
            return;
        }

        // 2.收集有效数据
        List<Long> selectedRowIds = new ArrayList<>(10);
        for(ListSelectedRow selectedRow : selectedRows) {
            selectedRowIds.add((Long)selectedRow.getPrimaryKeyValue());
        }

        // 3.校验业务数据状态
        SWCDataServiceHelper bizDataRecordHelper = HPDIDataServiceHelper.HPDI_BIZDATARECORD_HELPER;
        QFilter qFilter = new QFilter("id", QCP.in, selectedRowIds);
        DynamicObject[] bizDataRecordArr = bizDataRecordHelper.query("id, bizdatastatus", new QFilter[]{qFilter});
        for(DynamicObject bizDataRecord : bizDataRecordArr) {
            String bizDataStatus = bizDataRecord.getString("bizdatastatus");
            if(!"1".equals(bizDataStatus) && !"4".equals(bizDataStatus) && !"7".equals(bizDataStatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("仅支持“待推送算薪”、“推送算薪失败”、“已撤回”的数据进行推送算薪处理。", "BizDataRecordList_1", "swc-hpdi-formplugin"));
                args.setCancel(true);
                return;
            }
        }
    }

    /**
     * The two early returns let the operation through: when the confirm marker is present it is
     * the re-invoked pass, and when batchop_completed is present at all it proceeds regardless of
     * that variable's value. Every other call is cancelled first, then validated and answered with
     * a confirm box.
     */
    private void doNoCircleRollback(BeforeDoOperationEventArgs args) {
        // 是确认弹窗点击确认时触发的操作，进入此方法
        FormOperate formOperate = (FormOperate)args.getSource();
        if (formOperate.getOption().tryGetVariableValue(AFTER_CONFIRM_CALLBACK, new RefObject<>())) {
            return;
        }

        if (formOperate.getOption().tryGetVariableValue("batchop_completed", new RefObject<>())) {
            return;
        }

        // 撤回按钮按下时直接进入此操作
        args.setCancel(true);

        // 1.校验业务数据状态，只有已推送算薪才rollback
        IListView listView = (IListView)this.getView();
        ListSelectedRowCollection selectRows = listView.getSelectedRows();
        List<Long> bizDataRecordIds = selectRows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        // Queries the business-data entity through its bizdatarecord field rather than the record
        // list itself; every row found must have status "3".
        QFilter qFilter = new QFilter("bizdatarecord", QCP.in, bizDataRecordIds);
        DynamicObject[] bizDataArray = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.query("id, bizdatastatus", qFilter.toArray());
        // allMatch on an empty result is true, so selected records with no matching rows still
        // reach the confirm box.
        boolean allTransCal = Arrays.stream(bizDataArray).allMatch(dy -> "3".equals(dy.getString("bizdatastatus")));
        if (!allTransCal) {
            this.getView().showTipNotification(ResManager.loadKDString("只能撤回业务数据状态为“已推送算薪”的数据。", "BizDataList_4", "swc-hpdi-formplugin"));
            return;
        }
        ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("nocirclerollback", this);
        // The callback id "nocirclerollback" is what confirmCallBack switches on to re-invoke the
        // operation.
        this.getView().showConfirm(ResManager.loadKDString("撤回后数据将无法用于薪资计算，是否继续？", "BizDataList_11", "swc-hpdi-formplugin"), MessageBoxOptions.OKCancel, confirmCallBack);
    }

    /**
     * 打开数据操作记录列表页面
     *
     * @param bizDataRecordIds 需要查询的数据id
     */
    private void showBizDataOpRecord(List<Long> bizDataRecordIds) {
        // Opens the operate-log list in a new main tab, passing the parent bill form id, the
        // parent view's template id and, when ids are given, the bizdatacode of each record.
        ListShowParameter listShowParameter = new ListShowParameter();
        // bos_list 为列表表单
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("hpdi_bizdataoperatelog");
        // 在主页面新标签页打开
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        // 传入两个参数：所在父表单id，业务数据模板id
        String billFormId = ((IListView)this.getView()).getBillFormId();
        listShowParameter.setCustomParam("parentBillFormId", billFormId);
        listShowParameter.setCustomParam("bizItemGroupId",this.getView().getParentView().getModel().getDataEntity().getLong("bizitemgroup.id"));

        // 查询操作记录需要bizDataCode作为查询条件
        if (!CollectionUtils.isEmpty(bizDataRecordIds)) {
            QFilter filter = new QFilter("id", QCP.in, bizDataRecordIds);
            DynamicObject[] bizDatas = HPDIDataServiceHelper.HPDI_BIZDATARECORD_HELPER.query("bizdatacode", new QFilter[]{filter});
            List<String> bizDataCodes = Arrays.stream(bizDatas).map(dy -> dy.getString("bizdatacode")).collect(Collectors.toList());
            listShowParameter.setCustomParam("bizDataCodes", bizDataCodes);
        }
        // Called before showForm so its changes to the show parameter take effect on the opened
        // page.
        CalStepHelper.setPageDrawer(this.getView(), listShowParameter);
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // An applyno in the condition map adds an equality filter; a missing, null or empty value
        // adds none, and a non-string value would throw ClassCastException on the cast.
        Map<String,Object> customParam = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("condition");
        if(null != customParam && customParam.containsKey("applyno")){
            String applyNo = (String)customParam.get("applyno");
            if(SWCStringUtils.isNotEmpty(applyNo)){
                evt.getQFilters().add(new QFilter("applyno", QCP.equals, applyNo));
            }
        }
    }
}
