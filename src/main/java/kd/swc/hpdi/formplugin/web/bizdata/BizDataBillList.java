/*
 * Drives the business data bill list: it fills a countdown column, puts three batch actions behind
 * checks and a confirm box, opens a template chooser before a new bill, and presets or narrows the
 * list filters. Before each page is packaged, beforePackageData queries pay node times for the
 * page's rows and stores a map from id to countdown in the page cache, which packageData then
 * reads cell by cell. For calsalary, rollback and abandon, beforeDoOperation checks the selection,
 * cancels the first attempt and shows a confirm box. On Yes, confirmCallBack runs the same
 * operation again with a marker option, and that second pass skips the checks. The chooser form's
 * close callback opens the new bill form with the chosen values.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.swc.hpdi.business.helper.BizDataBillMutexHelper;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.BizDataTransSalaryStatusHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hpdi.business.util.HPDIServiceUtils;
import kd.swc.hpdi.formplugin.web.HPDIResMgrFormPlugin;
import kd.swc.hsbp.business.calstep.CalStepHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 业务数据提报
 *
 */
public final class BizDataBillList extends SWCDataBaseList {

	private static final Log logger = LogFactory.getLog(BizDataBillList.class);
	/**
	 * Page cache key for the map from bill id, as a string, to countdown text; only
	 * beforePackageData writes it and only packageData reads it.
	 */
	private static final String PAGE_CACHE_KEY = "countDownMap";
	/**
	 * Option variable that marks an operation as run again after the user confirmed;
	 * beforeDoOperation checks only that it is present, not its value, and then lets the operation
	 * run.
	 */
	private static final String AFTER_CONFIRM_CALLBACK = "after_confirm_callback";

	/**
	 * Runs once per page before its cells are formatted. The old map is removed first, so a failed
	 * query or a page with no data shows blank countdowns instead of values left from an earlier
	 * page.
	 */
	@Override
	public void beforePackageData(BeforePackageDataEvent dataEvent) {
		super.beforePackageData(dataEvent);
		SWCPageCache hpdiPageCache = new SWCPageCache(this.getView());
		hpdiPageCache.remove(PAGE_CACHE_KEY);

		// No query is made when this gives no entries, and the cache then stays cleared.
		List<Map<String, Object>> params = getParamsOfQueryPayNodeTimes(dataEvent);
		if (SWCListUtils.isEmpty(params)) {
			return;
		}

		Map<String, Object> result = HPDIServiceUtils.queryPayNodeTimes(params);
		// A failed batch query is only logged; nothing is put in the cache, so every countdown
		// cell on the page stays blank.
		boolean isSuccess = (boolean) result.get("success");
		if (!isSuccess) {
			logger.error(
					MessageFormat.format("BizDataBillList-PayNodeHelper.queryPayNodeTimeBatch() exception:{0}", result.get("message")));
			// 批量查询异常 查询剩余时间的结果为空
		} else {
			if (null == result.get("data")) {
				return;
			}
			Map<String, String> idAndCountDownMap = new HashMap<>(16);
			JSONArray data = (JSONArray) result.get("data");
			// Each returned entry carries the bill id as a string plus start and end times. The
			// countdown is computed against the current time, and an empty countdown string is
			// left out of the map.
			for (int j = 0; j < data.size(); j++) {
				String returnedId = (String) data.getJSONObject(j).get("id");
				Date endTime = (Date) data.getJSONObject(j).get("endtime");
				Date startTime = (Date) data.getJSONObject(j).get("starttime");
				logger.info(MessageFormat.format("BizDataBillList-result:startTime is {0}, endTime is {1}", startTime, endTime));
				String countDownByTime = BizDataHelper.getCountDownByTime(endTime, new Date());
				if (!SWCStringUtils.isEmpty(countDownByTime)) {
					idAndCountDownMap.put(returnedId, countDownByTime);
				}
			}
			// Keys are the returned id strings, so packageData must look them up with
			// String.valueOf of the row's long id; for example, row id 1001 is found under "1001".
			hpdiPageCache.put(PAGE_CACHE_KEY, idAndCountDownMap);
		}
	}

	/**
	 * Called once per cell, but only the "countdown" column is formatted, from the map cached for
	 * this page; cells whose row is missing from the map keep their default value.
	 */
	@Override
	public void packageData(PackageDataEvent packageDataEvent) {
		super.packageData(packageDataEvent);
		Object source = packageDataEvent.getSource();
		String fieldKey = null;
		if (source instanceof AbstractColumnDesc) {
			fieldKey = ((AbstractColumnDesc) packageDataEvent.getSource()).getFieldKey();
		}
		DynamicObject rowData = packageDataEvent.getRowData();
		if ("countdown".equals(fieldKey)) {
			long id = rowData.getLong("id");
			SWCPageCache hpdiPageCache = new SWCPageCache(this.getView());
			// An absent or empty map means no countdowns were computed for this page.
			Map<String, String> idAndCountDownMap = hpdiPageCache.get(PAGE_CACHE_KEY, Map.class);
			if (idAndCountDownMap == null || idAndCountDownMap.isEmpty()) {
				return;
			}
			String countDownByTime = idAndCountDownMap.get(String.valueOf(id));
			if (SWCStringUtils.isEmpty(countDownByTime)) {
				return;
			}
			packageDataEvent.setFormatValue(countDownByTime);
		}
	}

	/**
	 * Bills opened from the list are always shown read-only unless they are being created.
	 */
	@Override
	public void beforeShowBill(BeforeShowBillFormEvent event) {
		super.beforeShowBill(event);
		BillShowParameter billShowParameter = event.getParameter();
		if (!billShowParameter.getStatus().equals(OperationStatus.ADDNEW))
			billShowParameter.setStatus(OperationStatus.VIEW);
	}

	/**
	 * For calsalary, rollback and abandon, the first pass checks the selection and cancels. The
	 * pass started by confirmCallBack carries the marker option and returns at once, so the
	 * operation runs unchanged.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		switch (formOperate.getOperateKey()) {
			case "calsalary":
				if (formOperate.getOption().tryGetVariableValue(AFTER_CONFIRM_CALLBACK, new RefObject<>())) {
					return;
				}
				beforeBizDataBillCalSalary(args);
				break;
			case "abandon":
				BizDataHelper.abandonBeforeDo(this.getView());
				break;
			case "donothing_rollbackbizdata":
				if (formOperate.getOption().tryGetVariableValue(AFTER_CONFIRM_CALLBACK, new RefObject<>())) {
					return;
				}
				beforeBizDataBillRollback(args);
				break;
			// Refreshes the push status of the selected bills from the list itself, reloads the
			// list and then cancels the operation, since the work is already done. With nothing
			// selected it breaks without cancelling.
			case "refreshstatus": {
				ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
				if (selectedRows.isEmpty()) {
					break;
				}
				// Primary keys are cast straight to Long, so the list's keys must be long ids.
				List<Long> bizDataBillIds = selectedRows.stream()
						.map(row -> (Long) row.getPrimaryKeyValue())
						.collect(Collectors.toList());
				BizDataTransSalaryStatusHelper.refreshBizDataBillTransStatus(bizDataBillIds);
				this.getView().invokeOperation("refresh");
				this.getView().showSuccessNotification(HPDIResMgrFormPlugin.getMsgOfRefreshTransStatusSuccess());
				args.setCancel(true);
				break;
			}
			case "donothing_abandonbizdata": {
				if (formOperate.getOption().tryGetVariableValue(AFTER_CONFIRM_CALLBACK, new RefObject<>())) {
					return;
				}
				beforeBizDataBillAbandonBizData(args);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Routes each finished operation to its follow-up; both donothing keys open the template
	 * chooser, with 1 for a new bill and 2 for an expiry date update.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		switch (args.getOperateKey()) {
			case "submitandeffect":
				afterSubmitAndEffect(args);
				break;
			case "donothing_updateexpirydate":
				openBizDataBillChoice(2);
				break;
			case "donothing_newbill":
				openBizDataBillChoice(1);
				break;
			case "calsalary":
				afterBizDataBillCalSalary(args);
				break;
			case "doabandon": {
				this.getView().invokeOperation("refresh");
				break;
			}
			case "donothing_rollbackbizdata": {
				afterBizDataBillRollback(args);
				break;
			}
			case "donothing_abandonbizdata": {
				afterBizDataBillAbandonBizData(args);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Only a Yes answer runs the operation again; any other answer leaves it cancelled from the
	 * first pass. Each rerun gets a fresh option holding the marker and the list's bill form id.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		switch (messageBoxClosedEvent.getCallBackId()) {
			case "abandon_confirm":
				BizDataHelper.abandonCheckClose(this.getView(), messageBoxClosedEvent);
				break;
			case "rollback_bizdata_confirm":
				if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
					OperateOption rollbackOp = OperateOption.create();
					rollbackOp.setVariableValue(AFTER_CONFIRM_CALLBACK, "yes");
					rollbackOp.setVariableValue("billFormId", ((IListView)this.getView()).getBillFormId());
					this.getView().invokeOperation("donothing_rollbackbizdata", rollbackOp);
				}
				break;
			case "calsalary_confirm":
				if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
					OperateOption calSalaryOp = OperateOption.create();
					calSalaryOp.setVariableValue(AFTER_CONFIRM_CALLBACK, "yes");
					calSalaryOp.setVariableValue("billFormId", ((IListView)this.getView()).getBillFormId());
					this.getView().invokeOperation("calsalary", calSalaryOp);
				}
				break;
			case "abandon_bizdata_confirm":
				if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
					OperateOption abandonBizDataOp = OperateOption.create();
					abandonBizDataOp.setVariableValue(AFTER_CONFIRM_CALLBACK, "yes");
					abandonBizDataOp.setVariableValue("billFormId", ((IListView)this.getView()).getBillFormId());
					this.getView().invokeOperation("donothing_abandonbizdata", abandonBizDataOp);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Presets filter defaults from the "condition" custom parameter passed when the list is
	 * opened. Each date or status range is read as a list and its first two items are used, so
	 * every such list must hold at least two entries.
	 */
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		args.getFilterContainerInitEvent().getFastFilterColumns();
		Map<String, Object> customParam = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("condition");
		if (customParam != null && customParam.size() > 0) {
			Object statusTrackFlag = customParam.get("isStatusTrackFlag");
			List<FilterColumn> commonFilterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
			if (commonFilterColumnList != null) {
				boolean fromBizDataBillCard = false;
				CommonFilterColumn orgFilterColumn = null;
				for (FilterColumn listFilter : commonFilterColumnList) {
					CommonFilterColumn commFilter = (CommonFilterColumn) listFilter;
					String fieldName = commFilter.getFieldName();
					// When the status-track flag holds exactly "isStatusTrackFlag", the audit date
					// range is preset; otherwise the create time range is.
					if (statusTrackFlag != null && SWCStringUtils.isNotEmpty((String) statusTrackFlag)
							&& SWCStringUtils.equals((String) statusTrackFlag, "isStatusTrackFlag")) {
						if (fieldName.equals("auditdate") && customParam.get("auditdate") != null) {
							List<Date> datarange = (List<Date> ) customParam.get(fieldName);
							commFilter.setDefaultValues(new Object[]{datarange.get(0), datarange.get(1)});
						}
					} else {
						if (fieldName.equals("createtime") && customParam.get("createtime") != null) {
							List<Date> datarange = (List<Date> ) customParam.get(fieldName);
							commFilter.setDefaultValues(new Object[]{datarange.get(0), datarange.get(1)});
						}

					}

					if (fieldName.equals("billstatus") && customParam.get("billstatus") != null) {
						// billstatus arrives as a JSON array string and is parsed into the default
						// values.
						commFilter.setDefaultValues(JSON.parseArray(String.valueOf(customParam.get(fieldName))));
						fromBizDataBillCard = true;
					}

					if (fieldName.equals("bizitemgroup.name") && customParam.get("bizitemgroup") != null) {
						commFilter.setDefaultValues(new Object[]{String.valueOf(customParam.get("bizitemgroup"))});
					}

					if (fieldName.equals("datastatus") && customParam.get("datastatus") != null) {
						List<String> datarange = (List<String>) customParam.get(fieldName);
						commFilter.setDefaultValues(new Object[]{datarange.get(0), datarange.get(1)});
						fromBizDataBillCard = true;
					}

					if (fieldName.equals("org.name")) {
						orgFilterColumn = commFilter;
					}
				}

				// 从业务提报卡片跳转时清空组织过滤的默认值
				if (fromBizDataBillCard && (null != orgFilterColumn)) {
					// Reached only when a billstatus or datastatus default was applied and an
					// org.name column exists; the org default becomes a single empty string.
					orgFilterColumn.setDefaultValues(new Object[]{""});
				}
			}
		}
	}

	/**
	 * Narrows the list to the data rules the user is authorized for on this entity. Lists opened
	 * with appid "hstc" and sourceSSCMenu equal to "true" also show only bills created by the
	 * current user.
	 */
	@Override
	public void setFilter(SetFilterEvent filterEvent) {
		List<QFilter> authorizedDataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(
				this.getCheckRightAppId("0NXW1VOPH+QV"), "hpdi_bizdatabill", "47150e89000000ac");
		if (authorizedDataRuleQFilter != null) {
			filterEvent.getQFilters().addAll(authorizedDataRuleQFilter);
		}
		if ("hstc".equals(this.getView().getFormShowParameter().getCustomParam("appid"))) {
			List<QFilter> qFilters = filterEvent.getQFilters();
			if (qFilters != null) {
				String sourceSSCMenu = (String) this.getView().getFormShowParameter().getCustomParam("sourceSSCMenu");
				if (HRStringUtils.equals(Boolean.toString(Boolean.TRUE), sourceSSCMenu)) {
					qFilters.add(new QFilter("creator", "=", RequestContext.get().getCurrUserId()));
				}
			}
		}
	}

	/**
	 * The chooser opened by openBizDataBillChoice closes with this action id, and its return data
	 * drives openBizDataBill.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		super.closedCallBack(event);
		if (StringUtils.equals(event.getActionId(), "hpdi_bizdatabillchoicetplopen")) {
			openBizDataBill(event);
		}
	}

	/**
	 * 列表过滤
	 *
	 * @param args
	 */
	@Override
	public void filterColumnSetFilter(SetFilterEvent args) {
		super.filterColumnSetFilter(args);
		// The column filter and the F7 picker for the template both limit the choices with the
		// same organization permission filter for this app.
		switch (args.getFieldName()) {
			case "bizitemgroup.name":
				// 按模板业务核算组织过滤
				List<QFilter> filters = args.getQFilters();
				QFilter orgFilter = BizDataHelper.getOrgFilterBizOrgPerm(this.getCheckRightAppId("0NXW1VOPH+QV"));
				filters.add(orgFilter);
				break;
		}
	}

	/**
	 * 条件过滤
	 *
	 * @param args
	 */
	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		super.filterContainerBeforeF7Select(args);
		switch (args.getFieldName()) {
			case "bizitemgroup.name":
				// 按模板业务核算组织过滤
				List<QFilter> filters = args.getQfilters();
				QFilter orgFilter = BizDataHelper.getOrgFilterBizOrgPerm(this.getCheckRightAppId("0NXW1VOPH+QV"));
				filters.add(orgFilter);
				break;
		}
	}

	/**
	 * Builds one query entry per page row. If any row lacks the bizitemgroup or calperiod
	 * property, it returns null for the whole page instead of a partial list. Rows with an empty
	 * group, an empty period or a zero period type id are skipped. Each entry holds the period
	 * type, group id, period number, bill id and the group's create org id.
	 */
	private List<Map<String, Object>> getParamsOfQueryPayNodeTimes(BeforePackageDataEvent dataEvent) {
		DynamicObjectCollection pageData = dataEvent.getPageData();
		int pageDataSize = pageData.size();
		List<Map<String, Object>> params = new ArrayList<>(pageDataSize);
		for (int i = 0; i < pageDataSize; i++) {
			DynamicObject rowData = pageData.get(i);
			if (!rowData.containsProperty("bizitemgroup") || !rowData.containsProperty("calperiod")) {
				return null;
			}
			Map<String, Object> paramMap = new HashMap<>(7);
			DynamicObject bizItemGroup = rowData.getDynamicObject("bizitemgroup");
			if (SWCObjectUtils.isEmpty(bizItemGroup)) {
				continue;
			}
			DynamicObject calPeriod = rowData.getDynamicObject("calperiod");
			if (SWCObjectUtils.isEmpty(calPeriod)) {
				continue;
			}
			// 薪资核算周期类型
			long calPeriodTypeId = bizItemGroup.getLong("calperiodtype.id");
			if (calPeriodTypeId == 0)
				continue;
			// 业务项目组
			long bizItemGroupId = bizItemGroup.getLong("id");
			// 核算期间
			String periodNumber = calPeriod.getString("number");
			// 业务数据单据id
			long id = rowData.getLong("id");
			paramMap.put("calperiodtype", calPeriodTypeId);
			paramMap.put("bizitemgroupid", bizItemGroupId);
			paramMap.put("periodnumber", periodNumber);
			paramMap.put("id", id);
			paramMap.put("orgId", bizItemGroup.getLong("createorg.id"));
			params.add(paramMap);
		}
		return params;
	}

	/**
	 * An operation with errors or validation info only reloads the list. A non-empty result
	 * message is logged, and the method returns without reloading. Otherwise the platform's own
	 * message is turned off, a success notification is shown in its place, and the list reloads.
	 */
	private void afterSubmitAndEffect(AfterDoOperationEventArgs args) {
		List<IOperateInfo> allErrorList = args.getOperationResult().getAllErrorOrValidateInfo();
		if (!CollectionUtils.isEmpty(allErrorList)) {
			this.getView().invokeOperation("refresh");
			return;
		}
		String message = args.getOperationResult().getMessage();
		if (SWCStringUtils.isNotEmpty(message)) {
			logger.info(
					MessageFormat.format("BizDataBillList-afterSubmitAndEffect args.getOperationResult().getMessage() is:{0}", message));
			return;
		}
		OperationResult operationResult = args.getOperationResult();
		operationResult.setShowMessage(false);
		this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "BizDataBillList_0", "swc-hpdi-formplugin", new Object[0]));
		this.getView().invokeOperation("refresh");
	}

	/**
	 * Opens the bill form in a new main tab with the chooser's billtype, group id and org id;
	 * mulBizItemIds is passed only when it is not empty. Null return data opens nothing.
	 */
	private void openBizDataBill(ClosedCallBackEvent event) {
		BillShowParameter show = new BillShowParameter();

		Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
		if (null == returnData) {
			return;
		}
		show.setFormId("hpdi_bizdatabill");
		show.getOpenStyle().setShowType(ShowType.MainNewTabPage);

		show.setCustomParam("billtype", returnData.get("billtype"));
		show.setCustomParam("bizItemGroupId", returnData.get("bizItemGroupId"));
		show.setCustomParam("orgId", returnData.get("orgId"));
		List<Long> mulBizItemIds = (List<Long>) returnData.get("mulBizItemIds");
		if (!CollectionUtils.isEmpty(mulBizItemIds)) {
			show.setCustomParam("mulBizItemIds", mulBizItemIds);
		}
		CalStepHelper.setPageDrawer(getView(), show);
		this.getView().showForm(show);
	}

	/**
	 * 打开业务数据提报模板选择窗口
	 */
	private void openBizDataBillChoice(int type) {
		FormShowParameter show = new FormShowParameter();
		show.setFormId("hpdi_bizdatabillchoicetpl");
		show.setCaption(ResManager.loadKDString("业务数据提报", "BizDataBillList_1", "swc-hpdi-formplugin", new Object[0]));
		SWCSecurityServiceHelper.setSwcSecurityFlag(show);
		show.getOpenStyle().setShowType(ShowType.Modal);
		// billtype is the type: "1" new bill, "2" expiry date update.
		show.setCustomParam("billtype", String.valueOf(type));
		CloseCallBack callBack = new CloseCallBack(this, "hpdi_bizdatabillchoicetplopen");
		show.setCloseCallBack(callBack);
		this.getView().showForm(show);
	}

	/**
	 * Stops with a message and cancels on an empty selection, on any mutex conflict, or on any
	 * bill whose billstatus is not "C". If every check passes it still cancels, then asks for
	 * confirmation, and a Yes runs calsalary again with the marker.
	 */
	private void beforeBizDataBillCalSalary(BeforeDoOperationEventArgs args) {
		ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
		if (selectedRows.isEmpty()) {
			this.getView().showErrorNotification(ResManager.loadKDString("请选择要执行的数据。", "BizDataBillList_3", "swc-hpdi-formplugin", new Object[0]));
			args.setCancel(true);
			return;
		}

		List<Long> billIds = selectedRows.stream()
				.map(row -> (Long) row.getPrimaryKeyValue())
				.collect(Collectors.toList());

		List<String> conflictMsgs = BizDataBillMutexHelper.checkBillMutex(billIds);
		if (!conflictMsgs.isEmpty()) {
			// All conflict messages are joined, one per line, into a single notification.
			this.getView().showErrorNotification(String.join("\n", conflictMsgs));
			args.setCancel(true);
			return;
		}

		// The bills are read again by id, so the status check uses stored values and not the list
		// rows.
		DynamicObject[] bizDataBills = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER
				.query("id, billno, billstatus", new QFilter[]{new QFilter("id", "in", billIds)});
		for (DynamicObject bill : bizDataBills) {
			if (!"C".equals(bill.getString("billstatus"))) {
				String billNo = bill.getString("billno");
				this.getView().showErrorNotification(
						ResManager.loadKDString("仅支持“审批状态”为“审批通过”的数据进行处理。", "BizDataBillList_12",
								"swc-hpdi-formplugin", new Object[]{billNo}));
				args.setCancel(true);
				return;
			}
		}

		// Cancelling here stops this first attempt; the real run only happens after a Yes in the
		// confirm box.
		args.setCancel(true);
		ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("calsalary_confirm", this);
		this.getView().showConfirm(ResManager.loadKDString("将会对所选单据中所有符合条件的数据进行处理（业务数据推送状态在\u201C待推送算薪、推送算薪失败、已撤回\u201D中的数据），是否继续？", "BizDataBillList_4", "swc-hpdi-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBack);
	}

	/**
	 * Reloads the list whatever the outcome; on success the notice says the push is still running
	 * and that its status can be checked later.
	 */
	private void afterBizDataBillCalSalary(AfterDoOperationEventArgs args) {
		this.getView().invokeOperation("refresh");
		if (args.getOperationResult().isSuccess()) {
			this.getView().showSuccessNotification(ResManager.loadKDString("业务数据推送算薪处理中，请稍后点击“刷新推送状态”查看业务数据处理状态。", "BizDataBillList_5", "swc-hpdi-formplugin", new Object[0]));
		}
	}

	/**
	 * Same checks as calsalary, and bizitemgroup.cycletype must also be "0"; the first failing
	 * bill ends the check.
	 */
	private void beforeBizDataBillRollback(BeforeDoOperationEventArgs args) {
		ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
		if (selectedRows.isEmpty()) {
			this.getView().showErrorNotification(ResManager.loadKDString("请选择要执行的数据。", "BizDataBillList_6", "swc-hpdi-formplugin", new Object[0]));
			args.setCancel(true);
			return;
		}

		List<Long> billIds = selectedRows.stream()
				.map(row -> (Long) row.getPrimaryKeyValue())
				.collect(Collectors.toList());

		List<String> rollbackConflictMsgs = BizDataBillMutexHelper.checkBillMutex(billIds);
		if (!rollbackConflictMsgs.isEmpty()) {
			this.getView().showErrorNotification(String.join("\n", rollbackConflictMsgs));
			args.setCancel(true);
			return;
		}

		DynamicObject[] bizDataBills = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER
				.query("id, billno, billstatus,bizitemgroup.cycletype",
						new QFilter[]{new QFilter("id", "in", billIds)});
		for (DynamicObject bill : bizDataBills) {
			String billNo = bill.getString("billno");
			String cycleType = bill.getString("bizitemgroup.cycletype");
			if (!"C".equals(bill.getString("billstatus"))
					|| !"0".equals(cycleType)) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("仅支持“审批状态”为“审批通过”且“模板类型”为“非循环”的数据进行处理。", "BizDataBillList_13",
								"swc-hpdi-formplugin", new Object[]{billNo}));
				args.setCancel(true);
				return;
			}
		}

		args.setCancel(true);
		ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("rollback_bizdata_confirm", this);
		this.getView().showConfirm(ResManager.loadKDString("将会对所选单据中所有符合条件的数据进行处理（业务数据推送状态为\u201C已推送算薪\u201D的数据），若已经被薪资核算使用的数据将不会被撤回，是否继续？", "BizDataBillList_7", "swc-hpdi-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBack);
	}

	/**
	 * Same checks as calsalary, but the confirmation comes back through abandon_bizdata_confirm.
	 */
	private void beforeBizDataBillAbandonBizData(BeforeDoOperationEventArgs args) {
		ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
		if (selectedRows.isEmpty()) {
			this.getView().showErrorNotification(ResManager.loadKDString("请选择要执行的数据。", "BizDataBillList_9", "swc-hpdi-formplugin", new Object[0]));
			args.setCancel(true);
			return;
		}

		List<Long> billIds = selectedRows.stream()
				.map(row -> (Long) row.getPrimaryKeyValue())
				.collect(Collectors.toList());

		List<String> abandonConflictMsgs = BizDataBillMutexHelper.checkBillMutex(billIds);
		if (!abandonConflictMsgs.isEmpty()) {
			this.getView().showErrorNotification(String.join("\n", abandonConflictMsgs));
			args.setCancel(true);
			return;
		}

		DynamicObject[] bizDataBills = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER
				.query("id, billno, billstatus", new QFilter[]{new QFilter("id", "in", billIds)});
		for (DynamicObject bill : bizDataBills) {
			if (!"C".equals(bill.getString("billstatus"))) {
				String billNo = bill.getString("billno");
				this.getView().showErrorNotification(
						ResManager.loadKDString("仅支持“审批状态”为“审批通过”的数据进行处理。", "BizDataBillList_12",
								"swc-hpdi-formplugin", new Object[]{billNo}));
				args.setCancel(true);
				return;
			}
		}

		args.setCancel(true);
		ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("abandon_bizdata_confirm", this);
		this.getView().showConfirm(ResManager.loadKDString("将会对所选单据中所有符合条件的数据进行处理（业务数据推送状态在\u201C待推送算薪、推送算薪失败、已撤回\u201D中的数据），是否继续？", "BizDataBillList_10", "swc-hpdi-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBack);
	}

	/**
	 * Unlike the rollback and calsalary follow-ups, this refreshes the push status of the bills
	 * still selected before reloading the list; with no selection the list is not reloaded at all.
	 */
	private void afterBizDataBillAbandonBizData(AfterDoOperationEventArgs args) {
		ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
		if (!selectedRows.isEmpty()) {
			List<Long> billIds = selectedRows.stream()
					.map(row -> (Long) row.getPrimaryKeyValue())
					.collect(Collectors.toList());
			BizDataTransSalaryStatusHelper.refreshBizDataBillTransStatus(billIds);
			this.getView().invokeOperation("refresh");
		}

		if (args.getOperationResult().isSuccess()) {
			this.getView().showSuccessNotification(ResManager.loadKDString("业务数据废弃处理中，请稍后点击“刷新推送状态”查看业务数据处理状态。", "BizDataBillList_11", "swc-hpdi-formplugin", new Object[0]));
		}
	}

	/**
	 * Reloads the list and, on success, tells the user the rollback is still running and can be
	 * checked later.
	 */
	private void afterBizDataBillRollback(AfterDoOperationEventArgs args) {
		this.getView().invokeOperation("refresh");
		if (args.getOperationResult().isSuccess()) {
			this.getView().showSuccessNotification(ResManager.loadKDString("业务数据撤回处理中，请稍后点击“刷新推送状态”查看业务数据处理状态。", "BizDataBillList_8", "swc-hpdi-formplugin", new Object[0]));
		}
	}

}
