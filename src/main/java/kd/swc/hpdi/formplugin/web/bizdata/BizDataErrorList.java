/*
 * Lists business-data error-log records, restricted by data rules and business-unit permission in
 * setFilter. The common filter panel is prefilled either from a "condition" map passed by the
 * opener or with a default thirty-day operate-time window. Clicking a bill number checks the
 * user's org permission, then opens the linked business-data bill in view mode. The item-group
 * column filter and its F7 picker are both limited to item groups of permitted orgs.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * @desc 业务数据异常日志列表插件
 */
public final class BizDataErrorList extends SWCDataBaseList {


    @Override
    public void setFilter(SetFilterEvent evt) {
        // 权限过滤
        String checkRightAppId = this.getCheckRightAppId("0NXW1VOPH+QV");
        // 注意1：同一个标识支持定义多条数据权限规则
        List<QFilter> authorizedDataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(checkRightAppId, "hpdi_bizdataerrorlog", "47150e89000000ac");
        // Several rule filters may come back for the same permission item and all are appended; a
        // null result adds none.
        if (authorizedDataRuleQFilter != null) {
            evt.getQFilters().addAll(authorizedDataRuleQFilter);
        }
        // 按业务单元权限过滤
        QFilter orgFilter = BizDataHelper.assembleOrgFilterByBizOrgPerm(checkRightAppId);
        // The org filter is added even when no data rules came back, so both restrictions apply
        // together.
        evt.getQFilters().add(orgFilter);
    }


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // 过滤面板
        List<FilterColumn> commonFilterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        if (commonFilterColumnList != null) {
            // The opener may pass a "condition" map; when it holds any entry, its values are used
            // instead of the default time window.
            Map<String, Object> customParam = (Map) this.getView().getFormShowParameter().getCustomParam("condition");
            if (customParam != null && customParam.size() > 0) {
                for (FilterColumn listFilter : commonFilterColumnList) {
                    CommonFilterColumn commFilter = (CommonFilterColumn) listFilter;
                    String fieldName = commFilter.getFieldName();
                    if ("operatetime".equals(fieldName)) {
                        // startdate and enddate fill the operate-time range exactly as passed in
                        // the map.
                        commFilter.setDefaultValues(new Object[]{customParam.get("startdate"), customParam.get("enddate")});
                    }
                    // The item-group default applies only when the map has a non-null value,
                    // converted to its string form.
                    if (fieldName.equals("bizitemgroup.name") && customParam.get("bizitemgroup") != null) {
                        commFilter.setDefaultValues(new Object[]{String.valueOf(customParam.get("bizitemgroup"))});
                    }
                }
            } else {
                for (FilterColumn listFilter : commonFilterColumnList) {
                    CommonFilterColumn commFilter = (CommonFilterColumn) listFilter;
                    String fieldName = commFilter.getFieldName();
                    if ("operatetime".equals(fieldName)) {
                        // The default window starts at midnight thirty days back and ends at the
                        // current time. E.g. opened at 15:00 on day D, it runs from 00:00 on D
                        // minus 30 to 15:00 on D, both passed through SWCDateTimeUtils.format.
                        Date startDate = SWCDateTimeUtils.truncateDate(SWCDateTimeUtils.addDay(new Date(), -30L));
                        Date endDate = new Date();
                        commFilter.setDefaultValues(new Object[]{SWCDateTimeUtils.format(startDate, null, null, null), SWCDateTimeUtils.format(endDate, null, null, null)});
                    }
                }
            }
        }
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        if (SWCStringUtils.equals("billno", args.getHyperLinkClickEvent().getFieldName())) {
            // Cancelling stops the framework's own link handling, so only the navigation below
            // runs.
            args.setCancel(true);

            IListView listView = (IListView) this.getView();
            Long id = (Long) listView.getFocusRowPkId();
            // The focused row's primary key looks up the log's billno, which then locates the
            // bill. A missing log, an empty billno or an unmatched bill all end in the same
            // not-found notification.
            DynamicObject errorObj = HPDIDataServiceHelper.HPDI_BIZDATAERRORLOG_HELPER.queryOne("billno", id);
            DynamicObject bizDataBill = null;
            if (!SWCObjectUtils.isEmpty(errorObj) && !SWCStringUtils.isEmpty(errorObj.getString("billno"))) {
                bizDataBill = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.queryOne("id, org.id",
                        new QFilter[] { new QFilter("billno", "=", errorObj.getString("billno")) });
            }
            if (SWCObjectUtils.isEmpty(bizDataBill)) {
                this.getView()
                        .showErrorNotification(
                                ResManager.loadKDString("关联单据不存在", "BizDataList_0", "swc-hpdi-formplugin", new Object[0]));
                return;
            }
            // Even with the bill found, the user needs permission on the bill's org, checked with
            // the same app id used to filter the list.
            if (bizDataBill != null) {
                // 没有业务单元操作权限则不允许操作
                if (!BizDataHelper.hasOrgPermission(bizDataBill.getLong("org.id"),
                        this.getCheckRightAppId("0NXW1VOPH+QV"))) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("您没有“查询”“业务数据提报”的数据权限规则，请联系管理员。", "BizDataList_10",
                                    "swc-hpdi-formplugin", new Object[0]));
                    return;
                }
                // The bill opens by id in a new main tab and in view status, so it cannot be
                // edited from this link.
                BaseShowParameter parameter = new BaseShowParameter();
                parameter.setFormId("hpdi_bizdatabill");
                parameter.setPkId(bizDataBill.getLong("id"));
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(parameter);
            }
        }
    }


    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        switch (fieldName) {
            case "bizitemgroup.name":
                // 单据列表过滤业务单元的业务项目组
                List<QFilter> filters = args.getQFilters();
                // Restricts the item-group column filter to groups of orgs the user holds
                // permission for, using the same app id, entity and permission item as the F7
                // handler below.
                QFilter orgFilter = SWCPermissionServiceHelper.getOrgFilterByOrgPerm(this.getCheckRightAppId("0NXW1VOPH+QV"),
                        "hpdi_bizdatabill", "47150e89000000ac", "hsbs_bizitemgroup");
                filters.add(orgFilter);
                break;
            default:
                break;
        }
    }


    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        switch (fieldName) {
            case "bizitemgroup.name":
                // 过滤面板的业务项目组过滤业务单元
                List<QFilter> filters = args.getQfilters();
                // Applies the same org restriction to the filter panel's F7 picker, so the column
                // filter and the picker offer the same item groups.
                QFilter orgFilter = SWCPermissionServiceHelper.getOrgFilterByOrgPerm(this.getCheckRightAppId("0NXW1VOPH+QV"),
                        "hpdi_bizdatabill", "47150e89000000ac", "hsbs_bizitemgroup");
                filters.add(orgFilter);
                break;
            default:
                break;
        }
    }
}
