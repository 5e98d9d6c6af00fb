/*
 * Drives the detail-entry toolbar of a business-data bill: beforeDoOperation intercepts operations
 * to open a picker, a prompt or the modal entry form, and closedCallBack and confirmCallBack
 * finish each flow once the user answers. Adding rows takes two hops. An employee picker closes
 * under the "newentry" action with the selected keys, or an "addentry" operation carries a JSON
 * mapping, and both end in openBizDataBillNewEntry. That method copies bill header values and
 * page-cache rules into the modal's custom parameters. When the modal closes, the bill is
 * refreshed, returned to modify mode and its entry fields re-styled, while afterDoOperation
 * restores edit or view status after list-changing operations.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hpdi.business.helper.BizDataBillHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillPlugin;

import org.apache.commons.collections.MapUtils;

/**
 * @desc 业务数据单 - 新增明细单
 */
public final class BizDataBillNewEntryBillPlugin extends SWCCoreBaseBillPlugin implements EntryGridBindDataListener, PagerClickListener {
    public static final Log logger = LogFactory.getLog(BizDataBillNewEntryBillPlugin.class);


    @Override
    public void registerListener(EventObject eventObject) {
        // The grid key "entryentity" must match the form's entry control; this plugin registers
        // itself for both data binding and paging of that grid.
        super.registerListener(eventObject);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addDataBindListener(this);
        entryGrid.addPagerClickListener(this);
    }

    @Override
    public void entryGridBindData(EntryGridBindDataEvent event) {
        EntryGridBindDataListener.super.entryGridBindData(event);
    }

    @Override
    public void pagerClick(PagerClickEvent pagerClickEvent) {

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Branches on the operation key only; keys not listed below pass through untouched.
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // 选择人员
            case "donothing_newentry":
                // The helper receives the event args as well as the view. The picker opens only
                // when the helper reports success, and then only for bill type "1"; any other type
                // does nothing here.
                boolean isSuccess = BizDataBillHelper.checkAndSaveBaseData(getView(), args);
                if (isSuccess) {
                    String billType = getModel().getDataEntity().getString("billtype");
                    switch (billType) {
                        case "1":
                            this.showEmpPosOrgRelF7();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case "donothing_clearallentry":
                // Existence is checked against stored entry records whose bizdatabillid equals
                // this bill's primary key, not against the rows currently shown in the grid.
                Object pkValue = getModel().getDataEntity().getPkValue();
                QFilter qFilter = new QFilter("bizdatabillid", "=", pkValue);
                boolean isExistsEntry = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.isExists(new QFilter[]{qFilter});
                if (isExistsEntry) {
                    String showMsg = ResManager.loadKDString("将清空已添加的所有业务数据，是否继续？", "BizDataBillNewEntryPlugin_2", "swc-hpdi-formplugin", new Object[0]);
                    // Deletion is deferred: the callback id equals the operation key, so
                    // confirmCallBack can recognize the answer and call deleteEntryData.
                    this.getView().showConfirm(showMsg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("donothing_clearallentry"));
                } else {
                    String showMsg = ResManager.loadKDString("无业务数据，无需清空。", "BizDataBillNewEntryPlugin_3", "swc-hpdi-formplugin", new Object[0]);
                    // With nothing stored, a plain OK box is shown with no callback registered, so
                    // nothing is deleted.
                    this.getView().showConfirm(showMsg, MessageBoxOptions.OK);
                }
                break;
            case "donothing_addentry":
                // Opens the entry form from a mapping passed in the operation option rather than
                // from the picker.
                this.handlerForDoNothingAddEntry(args);
                break;
            default:
                break;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();


        // Import stores "edit" in the page cache under the same key that the status logic below
        // compares with "VIEW".
        if ("donothing_import".equals(key)) {
            this.getPageCache().put("bizdatabill_operationstatus", "edit");
        }
        switch (key) {
            case "donothing_newentry":
            case "donothing_import":
            case "donothing_export":
            case "donothing_deleteentry":
            case "donothing_clearallentry":
            case "refreshcountdown":
            case "refresh":
            case "donothing_exportbytpl":
            case "donothing_addentry":
                // The status handling below runs only for the operation keys listed in these
                // cases.
                String billStatus = getModel().getDataEntity().getString("billstatus");
                OperationResult opResult = args.getOperationResult();


                // A refresh always proceeds; other operations proceed only with a non-null,
                // successful result, so a failed or missing result leaves the view status
                // unchanged.
                if ("refresh".equals(key) || (opResult != null && opResult.isSuccess())) {
                    String modelBillNo = (String) getView().getFormShowParameter().getCustomParam("modelbillno");
                    String viewStatus = this.getPageCache().get("bizdatabill_operationstatus");


                    // Applies only when the form was opened with a non-empty "modelbillno"
                    // parameter and the bill status is "D". Each later step overwrites the earlier
                    // status, so the last matching rule wins: EDIT by default, VIEW when the cache
                    // holds "VIEW", then EDIT again when the show parameter itself was opened in
                    // EDIT.
                    if (!SWCStringUtils.isEmpty(modelBillNo) && SWCStringUtils.equals(billStatus, "D")) {
                        getView().setStatus(OperationStatus.EDIT);
                        if (SWCStringUtils.equals(viewStatus, "VIEW")) {
                            ((IBillView) getView()).setBillStatus(BillOperationStatus.VIEW);
                            getView().setStatus(OperationStatus.VIEW);
                        }


                        OperationStatus operationStatus = getView().getFormShowParameter().getStatus();
                        if (operationStatus == OperationStatus.EDIT) {
                            ((IBillView) getView()).setBillStatus(BillOperationStatus.EDIT);
                            getView().setStatus(OperationStatus.EDIT);
                        }
                    }
                }


                break;
            default:
                break;
        }
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String key = messageBoxClosedEvent.getCallBackId();
        switch (key) {
            case "donothing_clearallentry":
                // 清空所有数据
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    // Runs only on a Yes result; any other answer closes the box and keeps the
                    // entries.
                    BizDataBillEntryHelper.deleteEntryData(this.getView());
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Each action id matches a CloseCallBack created in this class: "newentry" from the
        // employee picker, the other from the modal entry form.
        switch (actionId) {
            case "newentry":
                // A null return value is skipped; otherwise the selected primary keys open the
                // entry form with no mapping list.
                if (null != returnData) {
                    Object[] primaryKeyValues = ((ListSelectedRowCollection) returnData).getPrimaryKeyValues();
                    if (Objects.nonNull(primaryKeyValues)) {
                        this.openBizDataBillNewEntry(primaryKeyValues, null);
                    }
                }
                break;
            case "hpdi_bizdatabillnewentry_open":
                // Refresh reloads the bill and modify puts it back into editing. Only after both
                // do field enablement, the required flag for the expiry-date update and text
                // alignment get applied, so they act on the reloaded view.
                this.getView().invokeOperation("refresh");
                this.getView().invokeOperation("modify");
                BizDataBillEntryHelper.setEntryFieldEnable(this.getView());
                BizDataBillEntryHelper.setMustInputForUpdateExpiryDate(this.getView());
                BizDataBillEntryHelper.setFieldsTextAlign(this.getView());
                break;
            default:
                break;
        }
    }


    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);
    }


    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
    }


    /**
     * 显示人员范围选择框
     */
    private void showEmpPosOrgRelF7() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        long orgId = dataEntity.getLong("adminorg.id");
        String submitRangeCtl = dataEntity.getString("bizitemgroup.submitrangectl");
        // The picker is limited to the bill's admin org only when the item group's submitrangectl
        // is "2"; any other value, including empty, passes a null org id. E.g. adminorg id 1001
        // with "2" gives 1001, with "1" gives null.
        Long submitRangeOrgId = "2".equals(submitRangeCtl) ? Long.valueOf(orgId) : null;
        // The picker closes under the callback id "newentry", which routes its selection to
        // closedCallBack and from there to the entry form.
        ListShowParameter listShowParameter = BizDataBillEntryHelper.constructEmpPosOrgRelF7(submitRangeOrgId, this.getCheckRightAppId("0NXW1VOPH+QV"));
        // 设置回调
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "newentry"));
        // 显示
        this.getView().showForm(listShowParameter);
    }


    private void openBizDataBillNewEntry(Object[] primaryKeyValues, List<Map<Object, Object>> depempMappingList) {
        // The modal gets its context only through these custom parameters: the chosen keys, bill
        // header values, ids of the item group, period, orgs and items, and the cached rule
        // strings.
        FormShowParameter show = new FormShowParameter();
        // 打开标识
        show.setFormId("hpdi_bizdatabillnewentry");
        // Marks the parameter with the security flag, the same flag the other forms in this
        // package verify with checkSwcSecurityFlag in preOpenForm.
        SWCSecurityServiceHelper.setSwcSecurityFlag(show);
        show.getOpenStyle().setShowType(ShowType.Modal);
        // 传递数据
        show.setCustomParam("primaryKeyValues", primaryKeyValues);
        show.setCustomParam("id", this.getModel().getValue("id"));
        show.setCustomParam("billno", this.getModel().getValue("billno"));
        show.setCustomParam("billtype", this.getModel().getValue("billtype"));
        show.setCustomParam("billstatus", this.getModel().getValue("billstatus"));
        // approvenode is copied from this form's own open parameters, so it carries whatever this
        // bill was opened with.
        show.setCustomParam("approvenode", this.getView().getFormShowParameter().getCustomParam("approvenode"));
        show.setCustomParam("bizdatabillid", this.getModel().getDataEntity().getPkValue());
        show.setCustomParam("bizItemGroupId", this.getModel().getDataEntity().getLong("bizitemgroup.id"));
        show.setCustomParam("calperiodId", this.getModel().getDataEntity().getLong("calperiod.id"));
        show.setCustomParam("org", this.getModel().getDataEntity().getLong("org.id"));
        show.setCustomParam("adminOrgId", this.getModel().getDataEntity().getLong("adminorg.id"));
        show.setCustomParam("submitRangeCtl", this.getModel().getDataEntity().getString("bizitemgroup.submitrangectl"));
        // Multi-select item values are reduced to their base-data ids. When the field is empty,
        // mulBizItemIds is not set at all rather than set to an empty list.
        MulBasedataDynamicObjectCollection mulBizItems = (MulBasedataDynamicObjectCollection) this.getModel().getDataEntity().get("mulbizitem");
        if (!CollectionUtils.isEmpty(mulBizItems)) {
            List<Long> mulBizItemIds = mulBizItems.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            show.setCustomParam("mulBizItemIds", mulBizItemIds);
        }
        // These three values are read from this view's page cache as stored strings and passed on
        // unchanged.
        show.setCustomParam("bizItems", this.getView().getPageCache().get("bizItems"));
        show.setCustomParam("entryBizDataObjRule", this.getView().getPageCache().get("entryBizDataObjRule"));
        show.setCustomParam("propEntryBizDataObjRule", this.getView().getPageCache().get("propEntryBizDataObjRule"));
        // Null when the flow started from the picker; the add-entry operation passes the parsed
        // mapping list.
        show.setCustomParam("depempMappingList", depempMappingList);
        // The callback id lets closedCallBack refresh and re-style this bill when the modal
        // closes.
        show.setCloseCallBack(new CloseCallBack(this, "hpdi_bizdatabillnewentry_open"));
        this.getView().showForm(show);
    }


    /**
     * 根据已选择好的部门人员关系来打开业务数据单新增明细单
     */
    private void handlerForDoNothingAddEntry(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        OperateOption option = formOperate.getOption();
        // The mapping arrives as a JSON string option on the operation; a missing or empty value
        // ends the handler without opening anything.
        String depempMappingListStr = option.getVariableValue("depempMappingList", null);
        if (SWCStringUtils.isEmpty(depempMappingListStr)) {
            return;
        }
        // Each array element becomes a map; an empty array also ends the handler early.
        List<Map<Object, Object>> depempMappingList = SerializationUtils.fromJsonStringToList(depempMappingListStr, Map.class);
        if (CollectionUtils.isEmpty(depempMappingList)) {
            return;
        }
        // Only depempId is read from each map, as a Long. E.g. [{"depempId":11},{"depempId":12}]
        // yields keys [11, 12], while the full maps still travel as depempMappingList.
        List<Long> depempIds = depempMappingList.stream().map(item -> MapUtils.getLong(item, "depempId")).collect(Collectors.toList());
        this.openBizDataBillNewEntry(depempIds.toArray(), depempMappingList);
    }
}
