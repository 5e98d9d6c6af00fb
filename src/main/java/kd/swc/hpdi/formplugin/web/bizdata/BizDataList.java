/*
 * Backs the business-data list form: it fixes and hides columns, narrows filters and F7 pickers by
 * permission, and guards the list operations (abandon, push to salary, two kinds of rollback,
 * update, view operation records). Each guarded operation passes through beforeDoOperation, where
 * a data-level mutex check and status checks may cancel it. Rollback and push-to-salary run twice:
 * the first pass cancels and shows a confirm box, and confirmCallBack re-invokes the operation
 * with an "after_confirm_callback" option so the second pass goes through. Update locks data in
 * afterDoOperation, locks the bills in afterDoUpdate, and releases the bill locks when its dialog
 * closes or locking throws.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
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

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ListVisible;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.swc.hpdi.business.HPDIResMgrBusiness;
import kd.swc.hpdi.business.helper.BizDataBillMutexHelper;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.BizDataUpdateHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.calstep.CalStepHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.enums.BizDataStatusEnum;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

import org.apache.commons.collections.MapUtils;

public final class BizDataList extends SWCDataBaseList {
    /**
     * Same option key as the literal "after_confirm_callback" that confirmCallBack sets and the
     * before-operation checks look for; the two must stay equal for the confirm round trip to
     * work.
     */
    private static final String AFTER_CONFIRM_CALLBACK = "after_confirm_callback";

    private static final String DATA_LIMIT_SHOW_PROCESS = "1000";

    private static final Log LOGGER = LogFactory.getLog(BizDataList.class);

    private Map<String, Boolean> relationMap = new NullableConcurrentHashMap<>(16, true);

    /**
     * Bill ids locked by afterDoUpdate in this plugin instance. releaseBillMutexForUpdate uses it
     * only when the page cache entry is missing, and always resets it to an empty list after
     * releasing.
     */
    private List<Long> lockedBillIdsForUpdate = Collections.emptyList();

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Keeps the employee number and name columns fixed while the other columns scroll
        // horizontally.
        args.getListColumn("empposorgrel.employee.empnumber").setFixed(true);/*工号*/
        args.getListColumn("empposorgrel.employee.name").setFixed(true);/*姓名*/
        // The expiry date column is hidden only on the "hpdi_notcirclebizdata" list; every other
        // bill form keeps it.
        String billFormId = ((ListView) this.getView()).getBillFormId();
        if ("hpdi_notcirclebizdata".equals(billFormId)) {
            args.getListColumn("expirydate").setVisible(ListVisible.NOT.getVisible());
        }

    }

    /**
     * Narrows the values offered by a filter column: the item-group name filter gets modeltype 1
     * and the business-org permission filter. Other fields get nothing beyond what the parent
     * adds.
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        List<QFilter> filters = args.getQFilters();
        switch (fieldName) {
            case "bizitemgroup.name": {
                filters.add(new QFilter("modeltype", "=", "1"));
                /*业务项的业务组织权限过滤*/
                QFilter orgFilter = BizDataHelper.getOrgFilterBizOrgPerm(
                    this.getCheckRightAppId("0NXW1VOPH+QV"));
                filters.add(orgFilter);
                break;
            }
            default:
                // do nothing
        }
    }

    /**
     * Applies the same item-group restriction as filterColumnSetFilter to the filter-container F7
     * pickers, by id or by name.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        List<QFilter> filters = args.getQfilters();
        switch (fieldName) {
            case "bizitemgroup.id":
            case "bizitemgroup.name": {
                filters.add(new QFilter("modeltype", "=", "1"));
                /*业务项的业务组织权限过滤*/
                QFilter orgFilter = BizDataHelper.getOrgFilterBizOrgPerm(
                    this.getCheckRightAppId("0NXW1VOPH+QV"));
                filters.add(orgFilter);
                break;
            }
            // Payroll groups are limited to those the permission helper allows for this app and
            // bill form. A null set adds no filter, so all groups stay selectable.
            case "payrollgrp.name": {
                // 控制薪酬组过滤
                String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
                Set<Long> payRollGrpIds = SWCPermissionServiceHelper.getPayrollGrpSetByPermItem(
                    this.getCheckRightAppId("0NXW1VOPH+QV"), billFormId,
                    "47150e89000000ac");
                if (null != payRollGrpIds) {
                    QFilter payRollGrpFilter = new QFilter("id", "in", payRollGrpIds);
                    filters.add(payRollGrpFilter);
                }
                break;
            }
            default:
                // do nothing
        }
    }

    /**
     * When the list is opened with custom param isCloseBizDataBillShowF7 equal to "1", its rows
     * come from BizDataListDataProvider instead of the default provider. Any other value, or none,
     * keeps the default.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String isCloseBizDataBillShowF7 = (String) formShowParameter.getCustomParam("isCloseBizDataBillShowF7");
        LOGGER.info(MessageFormat.format("BizDataList-beforeCreateListDataProvider isCloseBizDataBillShowF7={0}", isCloseBizDataBillShowF7));
        if (SWCStringUtils.equals(isCloseBizDataBillShowF7, "1")) {
            args.setListDataProvider(new BizDataListDataProvider());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        // Runs before the per-operation switch, so a failed permission check on the parent view
        // stops every operation here.
        SWCPermissionServiceHelper.checkCancelDataAndFunctionRightWithException(this.getView().getParentView(), true);
        OperateOption option = formOperate.getOption();
        // Every operation started from this list runs in batches of 500 records.
        option.setVariableValue("batchop_batchsize", String.valueOf(500));
        String key = formOperate.getOperateKey();
        switch (key) {
            case "abandon":
                // For abandon, calsalary and both rollbacks, a data-mutex conflict cancels the
                // operation before any status check or confirm box runs.
                if (checkMutex(args)) {
                    args.setCancel(true);
                    return;
                }
                beforeDoAbandon(args);
                break;
            case "calsalary":
                if (checkMutex(args)) {
                    args.setCancel(true);
                    return;
                }
                beforeCalSalary(args);
                break;
            // dealdesc opens a modal explanation form and does nothing else, since args is not
            // cancelled.
            case "dealdesc":
                // 操作说明
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("hpdi_bizdataoperatetip");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                // 安全控制
                SWCSecurityServiceHelper.setSwcSecurityFlag(parameter);
                getView().showForm(parameter);
                break;
            case "circlerollback":
                if (checkMutex(args)) {
                    args.setCancel(true);
                    return;
                }
                doCircleRollback(args);
                break;
            case "nocirclerollback":
                if (checkMutex(args)) {
                    args.setCancel(true);
                    return;
                }
                doNoCircleRollback(args);
                break;
            // Shows the operation records of every selected row. The per-row variant below uses
            // only the row whose action button was clicked.
            case "donothing_viewoprecord": {
                ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
                List<Long> selectBizDataIds =
                    selectedRows.stream().map(row -> (Long)row.getPrimaryKeyValue()).collect(Collectors.toList());
                showBizDataOpRecord(selectBizDataIds);
                break;
            }
            case "listrow_viewoprecord": {
                Long currentSelectBizDataId = (Long)((IListView)this.getView()).getCurrentSelectedRowInfo().getPrimaryKeyValue();
                List<Long> currentSelectBizDataIds = new ArrayList<>(1);
                currentSelectBizDataIds.add(currentSelectBizDataId);
                showBizDataOpRecord(currentSelectBizDataIds);
                break;
            }
            // Update only checks here, in a fixed order: row count and status first, then the data
            // mutex, then the bill mutex. The locks themselves are taken later in afterDoUpdate.
            case "donothing_update":
                if (!validateUpdate()) {
                    args.setCancel(true);
                    return;
                }
                if (checkMutex(args)) {
                    args.setCancel(true);
                    return;
                }
                if (checkBillMutexForUpdate()) {
                    args.setCancel(true);
                    return;
                }
                break;
        }
    }

    /**
     * Asks BizDataUpdateHelper whether any selected record is held by another operation. All
     * conflict messages are shown in one tip, one per line. Returns true and cancels args when
     * there is any conflict; callers also cancel, which repeats the same effect.
     */
    private boolean checkMutex(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection selectedRow = args.getListSelectedData();
        List<Long> selectIds = selectedRow.stream().map(row->(Long)row.getPrimaryKeyValue()).collect(Collectors.toList());
        ListShowParameter listShow = (ListShowParameter) getView().getFormShowParameter();
        String billFormId = listShow.getBillFormId();
        List<String> mutexMsg = new BizDataUpdateHelper().checkMutex(billFormId, selectIds);
        if (!CollectionUtils.isEmpty(mutexMsg)) {
            getView().showTipNotification(mutexMsg.stream().collect(Collectors.joining(System.lineSeparator())));
            args.setCancel(true);
            return true;
        }
        return false;
    }

    /**
     * Maps the selected data ids to the bills that hold them and reports true when
     * BizDataBillMutexHelper finds any of those bills locked. If no bill holds the data, there is
     * nothing to conflict with and false is returned.
     */
    private boolean checkBillMutexForUpdate() {
        ListSelectedRowCollection selectedRow = ((IListView) getView()).getSelectedRows();
        List<Long> selectIds = selectedRow.stream()
            .map(row -> (Long) row.getPrimaryKeyValue())
            .collect(Collectors.toList());
        List<Long> billIds = BizDataBillMutexHelper.getBillIdsByDataIds(
            HPDIDataServiceHelper.HPDI_BIZDATA_HELPER, selectIds);
        if (CollectionUtils.isEmpty(billIds)) {
            return false;
        }

        List<String> conflictMsgs = BizDataBillMutexHelper.checkBillMutex(billIds);
        if (!conflictMsgs.isEmpty()) {
            getView().showTipNotification(String.join(System.lineSeparator(), conflictMsgs));
            return true;
        }
        return false;
    }

    /**
     * Releases the "bizdatamodify" bill locks taken by afterDoUpdate. The Base64 list stored in
     * the page-scoped cache entry takes precedence and is removed once read. The instance field is
     * the fallback, so either source alone is enough to free the bills.
     */
    private void releaseBillMutexForUpdate() {
        ISWCAppCache billIdCache = SWCAppCache.get("bizdatagroupcacheid");
        String cacheKey = getView().getPageId() + "_bizdatamodify_lockids";
        String billIdsStr = billIdCache.get(cacheKey, String.class);
        List<Long> billIds;
        if (SWCStringUtils.isNotEmpty(billIdsStr)) {
            billIds = (List<Long>) SerializationUtils.deSerializeFromBase64(billIdsStr);
            billIdCache.remove(cacheKey);
        } else {
            billIds = lockedBillIdsForUpdate;
        }

        // An empty or missing list skips the release call entirely.
        if (!CollectionUtils.isEmpty(billIds)) {
            BizDataBillMutexHelper.releaseBillMutex(billIds, "bizdatamodify");
        }
        lockedBillIdsForUpdate = Collections.emptyList();
    }

    /**
     * Rejects an update when too many rows are selected or any row is not editable. The limit
     * comes from custom param "update_count" and defaults to 500, so with the default, 501
     * selected rows are refused while 500 pass on to the per-record check.
     */
    private boolean validateUpdate() {
        ListSelectedRowCollection selectedRow = ((IListView) getView()).getSelectedRows();
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Integer updateCount = MapUtils.getInteger(customParams, "update_count", 500);
        if (selectedRow.size() > updateCount) {
            getView().showTipNotification(
                ResManager.loadKDString("一次仅支持修改不超过{0}条数据。", "BizDataList_15",
                        "swc-hpdi-formplugin", updateCount));
            return false;
        } else {
            SWCDataServiceHelper bizDataHelper = new SWCDataServiceHelper("hpdi_bizdata");
            DynamicObject[] selectedObjects = bizDataHelper.loadDynamicObjectArray(
                    new QFilter[] {new QFilter("id", "in", selectedRow.stream().mapToLong(item -> (Long) item.getPrimaryKeyValue()).toArray())});
            // When no records load, the loop is skipped and validation passes.
            if (selectedObjects != null && selectedObjects.length > 0) {
               for (DynamicObject selectedObject : selectedObjects) {
                   String billType = selectedObject.getString("billtype");
                   String bizDataStatus = selectedObject.getString("bizdatastatus");

                   String errorMsg = ResManager.loadKDString("仅支持对业务数据状态为“待推送算薪、推送算薪失败、已撤回”的数据进行修改。", "BizDataList_14",
                           "swc-hpdi-formplugin", updateCount);
                   // A record is editable only when its billtype is "1" and its bizdatastatus is
                   // "7", "4" or "1". The first record that fails shows the tip and ends
                   // validation.
                   if (!"1".equals(billType) || !Arrays.asList(new String[]{"7", "4", "1"}).contains(bizDataStatus)) {
                       getView().showTipNotification(errorMsg);
                       return false;
                   }
               }
            }
        }
        return true;
    }

    /**
     * Takes the locks an update needs and then opens the modal edit form. If the data mutex cannot
     * be taken, it returns without opening anything.
     */
    private void afterDoUpdate() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hpdi_verbizdatamodify");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        ListSelectedRowCollection selectedRow = ((IListView) getView()).getSelectedRows();
        List<Long> selectIds = selectedRow.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        ListShowParameter formShowParameter = (ListShowParameter) getView().getFormShowParameter();
        String formId = formShowParameter.getBillFormId();

        if (!new BizDataUpdateHelper().requireMutex(formId, selectIds, "donothing_update")) {
            return;
        }
        // When the bill lock fails, the data mutex just taken is released again, so a refused
        // update holds no locks. The reasons are then shown to the user.
        List<Long> billIds = BizDataBillMutexHelper.getBillIdsByDataIds(HPDIDataServiceHelper.HPDI_BIZDATA_HELPER,
            selectIds);
        if (!CollectionUtils.isEmpty(billIds)) {
            if (!BizDataBillMutexHelper.requireBillMutex(billIds, "bizdatamodify")) {
                new BizDataUpdateHelper().releaseMutex(formId, selectIds, "donothing_update");

                List<String> conflictMsgs = BizDataBillMutexHelper.checkBillMutex(billIds);
                if (!conflictMsgs.isEmpty()) {
                    getView().showTipNotification(String.join(System.lineSeparator(), conflictMsgs));
                }
                return;
            }

            // Locked bill ids go both to the field and to the cache under
            // "<pageId>_bizdatamodify_lockids", which is the key releaseBillMutexForUpdate reads.
            lockedBillIdsForUpdate = billIds;

            ISWCAppCache billIdCache = SWCAppCache.get("bizdatagroupcacheid");
            billIdCache.put(getView().getPageId() + "_bizdatamodify_lockids",
                SerializationUtils.serializeToBase64(billIds));
        }

        String billFormId = ((IListView) getView()).getBillFormId();
        // The edit form receives the bill form id, the vertical data type and the selected ids.
        // Its close callback id is what closedCallBack matches to release the bill locks.
        showParameter.getCustomParams().put("BIZ_DATA_INFO", ImmutableMap.of("BILL_FORM_ID", billFormId,
                "BIZ_DATA_TYPE", "VERTICAL", "SELECT_DATA_IDS", selectIds));
        showParameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_CALLBACK_UPDATE_BIZDATA"));
        showParameter.setCaption(ResManager.loadKDString("修改业务数据", "BizDataList_16",
                "swc-hpdi-formplugin"));
        getView().showForm(showParameter);
    }

    /**
     * Abandon is allowed only when every selected record is in one of the three enum states
     * checked below; otherwise a tip is shown and the operation is cancelled. With no rows
     * selected, allMatch is true, so BizDataHelper.abandonBeforeDo still runs.
     */
    private void beforeDoAbandon(BeforeDoOperationEventArgs args) {
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectRows = listView.getSelectedRows();
        Object[] bizDataIds = selectRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
        DynamicObject[] bizData = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.query(bizDataIds);
        boolean allAbandonable = Arrays.stream(bizData).allMatch(
            dy -> BizDataStatusEnum.TO_BE_PUSH_SALARY.getCode().equals(dy.getString("bizdatastatus")) || BizDataStatusEnum.PUSHED_SALARY_FAIL.getCode()
                .equals(dy.getString("bizdatastatus")) || BizDataStatusEnum.WITHDRAWN.getCode()
                .equals(dy.getString("bizdatastatus")));
        if (!allAbandonable) {
            // 仅支持“待推送算薪”、“推送算薪失败”、“已撤回”的数据进行废弃处理。
            this.getView().showTipNotification(
                ResManager.loadKDString("仅支持“待推送算薪”、“推送算薪失败”、“已撤回”的数据进行废弃处理。",
                    "BizDataList_13", "swc-hpdi-formplugin"));
            args.setCancel(true);
            return;
        }
        BizDataHelper.abandonBeforeDo(this.getView());
    }

    /**
     * First pass of the circle rollback. It returns at once when the operation carries
     * after_confirm_callback or batchop_completed, so the re-invoked or batch-completed run is not
     * cancelled. Otherwise it always cancels and shows either a tip or a confirm box.
     */
    private void doCircleRollback(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        if (formOperate.getOption().tryGetVariableValue("after_confirm_callback", new RefObject())) {
            return;
        }
        if (formOperate.getOption().tryGetVariableValue("batchop_completed", new RefObject())) {
            return;
        }
        args.setCancel(true);
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectRows = listView.getSelectedRows();
        // 每次操作最多可处理5000条数据。
        if (selectRows.size() > 5000) {
            this.getView().showTipNotification(
                ResManager.loadKDString("每次操作最多可处理5000条数据。",
                    "BizDataList_12", "swc-hpdi-formplugin"));
            return;
        }
        Object[] bizDataIds = selectRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
        String allCols = SWCEntityServiceHelper.getSelectProperties("hpdi_bizdata");
        DynamicObject[] bizData = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER
            .query(allCols, new QFilter[] {new QFilter("id", "in", bizDataIds)});
        // Every selected record must have bizdatastatus "3". A single other status rejects the
        // whole selection.
        boolean allTransCal = Arrays.stream(bizData)
            .allMatch(dy -> "3".equals(dy.getString("bizdatastatus")));
        if (!allTransCal) {
            this.getView()
                .showTipNotification(ResManager.loadKDString("只能撤回业务数据状态为“已推送算薪”的数据。", "BizDataList_4",
                    "swc-hpdi-formplugin"));
            return;
        }
        // The confirm box's callback id "circlerollback" is matched in confirmCallBack, which
        // re-invokes this operation on Yes.
        ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("circlerollback", this);
        this.getView()
            .showConfirm(ResManager.loadKDString("撤回后数据将无法用于薪资计算，是否继续？", "BizDataList_11",
                "swc-hpdi-formplugin"), MessageBoxOptions.OKCancel, confirmCallBack);
    }

    /**
     * Non-circle counterpart of doCircleRollback, using the same two-pass confirm pattern and the
     * status-"3" rule. It has no row cap and loads records by id only.
     */
    private void doNoCircleRollback(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        formOperate.getOption();
        if (formOperate.getOption().tryGetVariableValue("after_confirm_callback", new RefObject())) {
            return;
        }
        if (formOperate.getOption().tryGetVariableValue("batchop_completed", new RefObject())) {
            return;
        }
        args.setCancel(true);
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectRows = listView.getSelectedRows();
        Object[] bizDataIds = selectRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
        DynamicObject[] bizData = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.query(bizDataIds);
        boolean allTransCal = Arrays.stream(bizData)
            .allMatch(dy -> "3".equals(dy.getString("bizdatastatus")));
        if (!allTransCal) {
            this.getView()
                .showTipNotification(ResManager.loadKDString("只能撤回业务数据状态为“已推送算薪”的数据。", "BizDataList_4",
                    "swc-hpdi-formplugin"));
            return;
        }
        // The callback id "nocirclerollback" leads confirmCallBack to re-invoke the non-circle
        // rollback on Yes.
        ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("nocirclerollback", this);
        this.getView()
            .showConfirm(ResManager.loadKDString("撤回后数据将无法用于薪资计算，是否继续？", "BizDataList_11",
                "swc-hpdi-formplugin"), MessageBoxOptions.OKCancel, confirmCallBack);
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
        evt.getPageData();
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
    }

    /**
     * Checks a push to salary. With no rows selected, or when any record's status is not "1", "4"
     * or "7", it shows an error and cancels. When every record passes and none belongs to a cycle
     * item, the operation runs without a confirm box.
     */
    private void beforeCalSalary(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        if (formOperate.getOption().tryGetVariableValue("after_confirm_callback", new RefObject())) {
            return;
        }
        if (formOperate.getOption().tryGetVariableValue("batchop_completed", new RefObject())) {
            return;
        }
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (selectedRows.size() < 1) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("请选择“业务数据”。", "BizDataList_1",
                            "swc-hpdi-formplugin"));
            args.setCancel(true);
            return;
        }
        List<Long> selectedRowIds = new ArrayList<>(10);
        for (ListSelectedRow selectedRow : selectedRows) {
            selectedRowIds.add((Long)selectedRow.getPrimaryKeyValue());
        }

        SWCDataServiceHelper bizDataHelper = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER;
        QFilter bizDataFilter = new QFilter("id", "in", selectedRowIds);
        // Only id, status and the item's cycle flag are loaded, since the loop below needs nothing
        // else.
        DynamicObject[] bizDataArr =
            bizDataHelper.query("id, bizdatastatus, bizitem.cycle", new QFilter[] {bizDataFilter});

        boolean containCycle = false;
        // The status error stops at the first bad record, even if cycle records were already seen.
        for (DynamicObject bizDataDy : bizDataArr) {
            String bizDataStatus = bizDataDy.getString("bizdatastatus");
            String isCycle = bizDataDy.getString("bizitem.cycle");
            if (!"1".equals(bizDataStatus) && !"4".equals(bizDataStatus) && !"7".equals(bizDataStatus)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("仅支持“待推送算薪”、“推送算薪失败”、“已撤回”的数据进行推送算薪处理。", "BizDataList_2",
                                "swc-hpdi-formplugin"));
                args.setCancel(true);
                return;
            } else if ("1".equals(isCycle)) {
                containCycle = true;
            }
        }
        // When at least one record has cycle flag "1", the operation is cancelled and a confirm
        // box shows the selected count; for 3 selected rows it says 3. Choosing Yes re-invokes
        // calsalary with after_confirm_callback set, which skips these checks.
        if (containCycle) {
            args.setCancel(true);
            ConfirmCallBackListener confirmCallBacks =
                new ConfirmCallBackListener("hpdi_bizdatacalsalary", this);
            this.getView().showConfirm(
                            MessageFormat.format(ResManager.loadKDString(
                                "共选择{0}条数据进行推送算薪处理。循环项的业务数据非首次提报，请注意处理说明。是否继续？", "BizDataList_9",
                                "swc-hpdi-formplugin"), Integer.valueOf(selectedRowIds.size())),
                    MessageBoxOptions.OKCancel, confirmCallBacks);
            return;

        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String key = args.getOperateKey();
        switch (key) {
            // After an abandon, BizDataHelper handles the result and the list is refreshed.
            case "doabandon":
                BizDataHelper.afterDoAbandon(this.getView(), args);
                this.getView().invokeOperation("refresh");
                break;
            case "calsalary":
                // The operation message is shown as a success notification whenever the result
                // asks to show it. The list refreshes only on success.
                if (args.getOperationResult().isShowMessage()) {
                    this.getView().showSuccessNotification(args.getOperationResult().getMessage());
                }
                if (args.getOperationResult().isSuccess()) {
                    this.getView().invokeOperation("refresh");
                }
                break;
            case "circlerollback":
            case "nocirclerollback":
                // On success a rollback message is shown. On failure the summary message is
                // cleared and only errors with code "rollback_fail" are kept for display. The list
                // refreshes in both cases.
                OperationResult operateResult = args.getOperationResult();
                if (operateResult.isSuccess()) {
                    this.getView().showSuccessNotification(HPDIResMgrBusiness.getMsgOfRollbackSuccess());
                } else {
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
            // If taking the update locks or opening the edit form throws, both the data mutex and
            // any bill locks are released so the rows are not left locked, and the exception is
            // thrown on so the user is told.
            case "donothing_update":
                try {
                    afterDoUpdate();
                } catch (Exception ex) {
                    ListSelectedRowCollection selectedRow = ((IListView) getView()).getSelectedRows();
                    List<Long> selectIds =
                        selectedRow.stream().map(row -> (Long)row.getPrimaryKeyValue()).collect(Collectors.toList());
                    ListShowParameter listShow = (ListShowParameter)this.getView().getFormShowParameter();
                    String billFormId = listShow.getBillFormId();
                    new BizDataUpdateHelper().releaseMutex(billFormId, selectIds, "donothing_update");
                    releaseBillMutexForUpdate();
                    throw ex;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the answers of the confirm boxes opened by this list. Apart from abandon_confirm, a
     * positive answer re-invokes the named operation with after_confirm_callback set to "yes", so
     * its before-operation check returns early instead of asking again. Any other answer leaves
     * the operation cancelled.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String key = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        switch (key) {
            case "abandon_confirm":
                BizDataHelper.abandonCheckClose(this.getView(), messageBoxClosedEvent);
                break;
            case "hpdi_bizdatacalsalary":
                if (MessageBoxResult.Yes.equals(result)) {
                    OperateOption bizDataCalSalaryOp = OperateOption.create();
                    bizDataCalSalaryOp.setVariableValue("after_confirm_callback", "yes");
                    this.getView().invokeOperation("calsalary", bizDataCalSalaryOp);
                }
                break;
            case "circlerollback":
                if (MessageBoxResult.Yes.equals(result)) {
                    OperateOption circleRollbackOp = OperateOption.create();
                    circleRollbackOp.setVariableValue("after_confirm_callback", "yes");
                    // The rollback operations receive the list's bill form id as an option
                    // variable.
                    circleRollbackOp.setVariableValue("billFormId", ((IListView)this.getView()).getBillFormId());
                    this.getView().invokeOperation("circlerollback", circleRollbackOp);
                }
                break;
            case "nocirclerollback":
                if (MessageBoxResult.Yes.equals(result)) {
                    OperateOption noCircleRollbackOp = OperateOption.create();
                    noCircleRollbackOp.setVariableValue("after_confirm_callback", "yes");
                    noCircleRollbackOp.setVariableValue("billFormId", ((IListView)this.getView()).getBillFormId());
                    this.getView().invokeOperation("nocirclerollback", noCircleRollbackOp);
                }
                break;
            default:
                break;
        }
    }

    /**
     * When this list has a parent view and is not in the isCloseBizDataBillShowF7 mode, closing it
     * also closes the parent. The action is sent to the parent so that close reaches its page.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent evt) {

        super.beforeClosed(evt);
        IFormView parentView = this.getView().getParentView();
        String isCloseBizDataBillShowF7 =
            (String)this.getView().getFormShowParameter().getCustomParam("isCloseBizDataBillShowF7");
        if (parentView != null && !SWCStringUtils.equals(isCloseBizDataBillShowF7, "1")) {
            parentView.invokeOperation("close");
            this.getView().sendFormAction(parentView);
        }
    }

    /**
     * The edit form opened by afterDoUpdate closing releases its bill locks and refreshes the list
     * to show any changes.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();

        switch (actionId) {
            case "CLOSE_CALLBACK_UPDATE_BIZDATA":
                releaseBillMutexForUpdate();
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the list's row filter from several parts: the data-rule permission filter,
     * bizdatarecord equal to 0, the business-org permission filter, an optional creator filter and
     * an optional apply number.
     */
    @Override
    public void setFilter(SetFilterEvent evt) {
        buildQuickSearch(evt.getQFilters());
        String checkRightAppId =
            this.getCheckRightAppId("0NXW1VOPH+QV");
        // The identify form id is split on "-". With "a-b", entity "b" supplies the data rules;
        // without a "-", "hpdi_bizdata" is used.
        String[] split = this.getView().getFormShowParameter().getIdentifyFormId().split("-");
        List<QFilter> authorizedDataRuleQFilter;
        if (split.length > 1) {
            authorizedDataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(
                checkRightAppId, split[1], "47150e89000000ac");
        } else {
            authorizedDataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(
                checkRightAppId, "hpdi_bizdata", "47150e89000000ac");
        }
        if (authorizedDataRuleQFilter != null) {
            evt.getQFilters().addAll(authorizedDataRuleQFilter);
        }
        QFilter verticalQfilter = new QFilter("bizdatarecord", "=", 0);
        evt.getQFilters().add(verticalQfilter);
        QFilter orgFilter = BizDataHelper.assembleOrgFilterByBizOrgPerm(checkRightAppId);
        evt.getQFilters().add(orgFilter);

        // Opened with appid "hstc" and sourceSSCMenu equal to "true", the list shows only records
        // created by the current user.
        if ("hstc".equals(this.getView().getFormShowParameter().getCustomParam("appid"))) {
            String sourceSSCMenu = (String)this.getView().getFormShowParameter().getCustomParam("sourceSSCMenu");
            if (HRStringUtils.equals(Boolean.toString(Boolean.TRUE), sourceSSCMenu)) {
                evt.getQFilters().add(new QFilter("creator", "=", RequestContext.get().getCurrUserId()));
            }
        }

        // A "condition" custom param with a non-empty applyno limits the list to that apply
        // number. An empty or missing value adds nothing.
        Map<String, Object> customParam =
            (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("condition");
        if (customParam != null && customParam.containsKey("applyno")) {
            String applyNo = (String)customParam.get("applyno");
            if (SWCStringUtils.isNotEmpty(applyNo)) {
                evt.getQFilters().add(new QFilter("applyno", "=", applyNo));
            }
        }
    }

    private List<QFilter> buildQuickSearch(List<QFilter> qFilters) {
        if (qFilters == null || qFilters.size() == 0) {
            return qFilters;
        }
        return qFilters;
    }

    /**
     * Clicking the apply number opens the linked bill instead of the default link action. The bill
     * is found by matching its billno to the row's applyno.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        if (SWCStringUtils.equals("applyno", args.getHyperLinkClickEvent().getFieldName())) {
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            Long id = (Long)listView.getFocusRowPkId();
            DynamicObject bizData = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.queryOne("applyno", id);
            // Both a missing data row and a missing bill with that number show the same "related
            // bill not found" error.
            if (SWCObjectUtils.isEmpty(bizData)) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("关联单据不存在", "BizDataList_0", "swc-hpdi-formplugin"));
                return;
            }
            DynamicObject bizDataBill = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.queryOne("id, org.id", new QFilter[] {
                new QFilter("billno", "=", bizData.getString("applyno"))});
            if (SWCObjectUtils.isEmpty(bizDataBill)) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("关联单据不存在", "BizDataList_0", "swc-hpdi-formplugin"));
                return;
            }

            // Opening the bill also requires permission on the bill's own org, checked separately
            // from the list's filters.
            if (!BizDataHelper.hasOrgPermission(bizDataBill.getLong("org.id"), this.getCheckRightAppId(
                "0NXW1VOPH+QV"))) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("您没有“查询”“业务数据提报”的数据权限规则，请联系管理员。", "BizDataList_10", "swc-hpdi-formplugin"));
                return;
            }

            // The bill opens read-only in a new main tab.
            BaseShowParameter parameter = new BaseShowParameter();
            parameter.setFormId("hpdi_bizdatabill");
            parameter.setPkId(bizDataBill.getLong("id"));
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setStatus(OperationStatus.VIEW);
            CalStepHelper.setPageDrawer(getView(), parameter);
            this.getView().showForm(parameter);
        }
    }

    /**
     * Presets common filter defaults from the "condition" custom param so the list opens already
     * filtered. submitdate takes a two-date list as its start and end, and bizdatastatus and the
     * item-group name take a single value each. A missing or empty condition leaves all defaults
     * untouched.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        Map<String, Object> customParam =
            (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("condition");
        if (customParam != null && customParam.size() > 0) {
            List<FilterColumn> commonFilterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
            if (commonFilterColumnList != null) {
                for (FilterColumn listFilter : commonFilterColumnList) {
                    // Every common filter column is cast to CommonFilterColumn, so the container
                    // must only hold that type.
                    CommonFilterColumn commFilter = (CommonFilterColumn)listFilter;
                    String fieldName = commFilter.getFieldName();
                    if (fieldName.equals("submitdate")) {
                        // A submitdate list with fewer than two dates makes get(1) throw; a null
                        // list is skipped.
                        List<Date> datarange = (List<Date>)customParam.get(fieldName);
                        if (datarange != null) {
                            commFilter.setDefaultValues(new Object[] {datarange.get(0), datarange.get(1)});
                        }
                    }
                    if (fieldName.equals("bizdatastatus")) {
                        if (customParam.containsKey("bizdatastatus")) {
                            commFilter.setDefaultValues(new Object[] {String.valueOf(customParam.get(fieldName))});
                        }
                    }
                    if (fieldName.equals("bizitemgroup.name") && customParam.get("bizitemgroup") != null) {
                        commFilter.setDefaultValues(new Object[] {String.valueOf(customParam.get("bizitemgroup"))});
                    }

                }
            }
        }
    }

    /**
     * Opens the operation-log list in a new tab, passing the parent bill form id and the business
     * data codes of the given ids. The log list filters by those codes rather than by ids.
     */
    private void showBizDataOpRecord(List<Long> bizDataIds) {
        // 查看操作记录
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("hpdi_bizdataoperatelog");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        String billFormId = ((IListView)this.getView()).getBillFormId();
        listShowParameter.setCustomParam("parentBillFormId", billFormId);
        // An empty id list sets no codes param at all, so the log list receives only the parent
        // bill form id.
        if (!CollectionUtils.isEmpty(bizDataIds)) {
            QFilter filter = new QFilter("id", "in", bizDataIds);
            DynamicObject[] bizDatas =
                HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.query("bizdatacode", new QFilter[] {filter});
            List<String> bizDataCodes =
                Arrays.stream(bizDatas).map(dy -> dy.getString("bizdatacode")).collect(Collectors.toList());
            listShowParameter.setCustomParam("bizDataCodes", bizDataCodes);
        }
        CalStepHelper.setPageDrawer(this.getView(), listShowParameter);
        this.getView().showForm(listShowParameter);
    }

}
