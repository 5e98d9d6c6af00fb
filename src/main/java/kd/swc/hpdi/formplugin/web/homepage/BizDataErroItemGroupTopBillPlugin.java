/*
 * Shows the top error-producing business item groups on a home page widget as up to seven
 * name-and-count panels. beforeBindData checks the date range through
 * BizDataErrorCompareBillPlugin, then initItemGroupData reads the start date, end date and selected
 * group from the parent view. getErrorItemGroupData queries the error log under date, group,
 * permission and organization filters. It counts records per group and sorts the counts in
 * descending order. getErrorItemGroupNameList then resolves each group id to a display name, and
 * the results fill panels panel0 to panel6, or the no-data panel is shown when nothing is found.
 */
package kd.swc.hpdi.formplugin.web.homepage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillPlugin;

/**
 * description: 薪酬异常算法组分布情况的类
 */
public final class BizDataErroItemGroupTopBillPlugin extends SWCCoreBaseBillPlugin {

    /**
     * 数据范围开始日期
     */
    private static final String KEY_DATA_RANGE_START_DATE = "datarange_startdate";
    /**
     * 数据范围结束日期
     */
    private static final String KEY_DATA_RANGE_END_DATE = "datarange_enddate";
    /**
     * 数据日期范围字段
     */
    private static final String KEY_DATE_RANGE_FIELD = "daterangefield";
    /**
     * 记录数量
     */
    private static final String KEY_COUNTS = "counts";
    /**
     * 数据面板
     */
    private static final String KEY_DATA_PANEL = "datapanel";
    /**
     * 无数据面板
     */
    private static final String KEY_NO_DATA_PANEL = "nodatapanel";

    private static final Log LOGGER = LogFactory.getLog(BizDataErroItemGroupTopBillPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs eventArgs) {
        SWCSecurityServiceHelper.checkSwcSecurityFlagForWidgets(eventArgs);
        super.preOpenForm(eventArgs);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // When the date range is rejected, no query runs and only the no-data panel is shown.
        if (BizDataErrorCompareBillPlugin.validateRightDate(this.getView())) {
            // 初始化组信息
            initItemGroupData();
        } else {
            this.getView().setVisible(Boolean.FALSE, KEY_DATA_PANEL);
            this.getView().setVisible(Boolean.TRUE, KEY_NO_DATA_PANEL);
        }
    }


    /**
     * description: 初始化组信息
     */
    private void initItemGroupData() {
        // The values come from the parent home page model or from this form's custom parameters,
        // through the shared helper in BizDataErrorCompareBillPlugin.
        Date startDate = (Date) BizDataErrorCompareBillPlugin.getParentViewParam(this.getView(), KEY_DATA_RANGE_START_DATE);
        Date endDate = (Date) BizDataErrorCompareBillPlugin.getParentViewParam(this.getView(), KEY_DATA_RANGE_END_DATE);
		DynamicObject bizDataModuleDy = (DynamicObject) BizDataErrorCompareBillPlugin.getParentViewParam(this.getView(),
				"bizitemgroup");
		// 0 stands for "no group selected"; getErrorItemGroupData adds no group condition when the
		// group parameter is 0 or null.
		long bizDataModule = SWCObjectUtils.isEmpty(bizDataModuleDy) ? 0 : bizDataModuleDy.getLong("id");
        List<Map<String, Long>> errorItemGroupList = getErrorItemGroupData(BizDataErrorCompareBillPlugin
                .getCustomParam(startDate, endDate, bizDataModule));

        List<Map<String, String>> errorItemGroupNameList = getErrorItemGroupNameList(errorItemGroupList);

        // The list is also empty when log entries exist but none of their group ids match a stored
        // group record.
        if (errorItemGroupNameList == null || errorItemGroupNameList.size() == 0) {
            this.getView().setVisible(Boolean.FALSE, KEY_DATA_PANEL);
            this.getView().setVisible(Boolean.TRUE, KEY_NO_DATA_PANEL);
        } else {
            this.getView().setVisible(Boolean.FALSE, KEY_NO_DATA_PANEL);
            //初始化面板
            for (int index = 0; index < 7; index++) {
                // 隐藏面板
                this.getView().setVisible(Boolean.FALSE, "panel" + index);
                // Checking the size of errorItemGroupList is enough before indexing
                // errorItemGroupNameList, because a non-empty name list always has one entry per
                // group entry, in the same order.
                if (errorItemGroupList.size() > index) {
                    // 显示面板
                    this.getView().setVisible(Boolean.TRUE, "panel" + index);
                    Label nameLabel = this.getView().getControl("itemgroupname" + index);
                    nameLabel.setText(errorItemGroupNameList.get(index).get("name"));

                    Label countLabel = this.getView().getControl("itemgroupnumber" + index);
                    countLabel.setText(errorItemGroupNameList.get(index).get("counts"));
                }
            }
        }
    }


    /**
     * @param errorItemGroupList 组数据
     */
    private List<Map<String, String>> getErrorItemGroupNameList(List<Map<String, Long>> errorItemGroupList) {
        List<Map<String, String>> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(errorItemGroupList)) {
            return result;
        }

        // The ids keep the sorted order, but the lookup result is matched by id below, so its own
        // order does not matter.
        List<Long> idList = new ArrayList<>();
        errorItemGroupList.stream()
                .forEach(obj -> idList.add(obj.get("id")));
        DynamicObject[] itemGroupList = getBizItemGroups(idList);

        // 遍历
        Map<String, String> tmpMap;
        // Returning empty here makes the caller show the no-data panel even though counts were
        // found.
        if (itemGroupList == null || itemGroupList.length <= 0) {
            return result;
        }
        for (Map<String, Long> map : errorItemGroupList) {
            tmpMap = new HashMap<>(16);
            tmpMap.put("counts", map.get("counts").toString());
            // A group id with no matching record keeps an empty name but still keeps its count and
            // position.
            tmpMap.put("name", "");
            for (DynamicObject itemGroup : itemGroupList) {
                // getLong returns a primitive long, so the Long from the map is unboxed and
                // compared by value, not by reference.
                if (map.get("id") == itemGroup.getLong("id")) {
                    tmpMap.put("name", itemGroup.getLocaleString("name").getLocaleValue());
                    break;
                }
            }
            result.add(tmpMap);

        }

        return result;
    }

    /**
     * 获取异常项目组数据
     *
     * @param customParam 初始化属性
     */
    public List<Map<String, Long>> getErrorItemGroupData(Map<String, Object> customParam) {
        List<Map<String, Long>> result = new ArrayList<>();
        // The dates arrive as strings in the custom parameter map and are parsed below.
        String startDateStr = (String) customParam.get("startdate");
        String endDateStr = (String) customParam.get("enddate");
        Date startDate = new Date();
        Date endDate = new Date();

        // A missing or malformed date string is logged and rethrown as KDBizException carrying the
        // exception message, which aborts loading the widget.
        try {
            startDate = SWCDateTimeUtils.parseDate(startDateStr);
            endDate = SWCDateTimeUtils.parseDate(endDateStr);
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(exception, new ErrorCode("", exception.getMessage()));
        }

        // The returned app id is used for both the data-rule permission check and the organization
        // filter below.
        String checkRightAppId = this.getCheckRightAppId("0NXW1VOPH+QV");

        Long bizItemGroupId = (Long) customParam.get("bizitemgroup");
        // Both bounds are inclusive, so a record logged exactly at the start or end instant is
        // counted.
        QFilter filter = new QFilter("operatetime", ">=", startDate);
        filter.and(new QFilter("operatetime", "<=", endDate));

        if (bizItemGroupId != null && bizItemGroupId != 0) {
            filter.and(new QFilter("bizitemgroup", "=", bizItemGroupId));
        }


        // The data rules the user holds on the error log entity are ANDed onto the same filter,
        // narrowing the counted records.
        List<QFilter> permissionFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(checkRightAppId,
                "hpdi_bizdataerrorlog", "47150e89000000ac");

        if (permissionFilter != null && permissionFilter.size() > 0) {
            permissionFilter.stream().forEach(perFilter -> filter.and(perFilter));
        }

        filter.and(BizDataHelper.assembleOrgFilterByBizOrgPerm(checkRightAppId));

        SWCDataServiceHelper helper = HPDIDataServiceHelper.HPDI_BIZDATAERRORLOG_HELPER;
        // Only the group reference is loaded; counting happens in memory.
        DynamicObject[] datas = helper
                .query("bizitemgroup", new QFilter[]{filter});
        if (datas != null && datas.length > 0) {
            // For example, logs for groups 5, 5 and 9 give {5=[2 rows], 9=[1 row]}, which becomes
            // [{id=5, counts=2}, {id=9, counts=1}].
            Map<Long, List<DynamicObject>> groupBizData = Arrays.stream(datas)
                    .collect(Collectors.groupingBy(dy -> dy.getLong("bizitemgroup.id")));
            Long itemGroupId;
            List<DynamicObject> dys;
            Map<String, Long> tmpMap;
            for (Map.Entry<Long, List<DynamicObject>> entry : groupBizData.entrySet()) {
                itemGroupId = entry.getKey();
                dys = entry.getValue();
                tmpMap = new HashMap<>(16);
                tmpMap.put("id", itemGroupId);
                tmpMap.put("counts", (long) dys.size());
                result.add(tmpMap);
            }

            if (!CollectionUtils.isEmpty(result)) {
                // 按数量倒序
                Collections.sort(result, (first, second) -> -first.get("counts").compareTo(second.get("counts")));
            }
        }

        return result;
    }


    /**
     * description: 获取算法组数据
     *
     * @param ids id集合
     */
    private DynamicObject[] getBizItemGroups(List<Long> ids) {
        // Returns null, not an empty array, for no ids; the caller treats null and empty the same
        // way.
        if (CollectionUtils.isEmpty(ids)) {
            return null;
        }

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        QFilter filter = new QFilter("id", "in", ids);
        return helper.query("id,name,entryentity.bizitem", new QFilter[]{filter});
    }
}
