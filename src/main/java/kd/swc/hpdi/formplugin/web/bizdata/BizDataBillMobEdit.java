/*
 * Shows a salary business-data bill's entry rows on a mobile custom grid, ten rows per page, and
 * sets a countdown to the bill's payroll-node end time. After binding, it fills the countdown and
 * loads page 1; the control's "fetchPage" event reloads any later page. Each load works out which
 * columns to show from the item group and multi-select items, then queries one page of rows,
 * horizontal or vertical by the group's model type. Before the fields, rows and page counts go to
 * the "mobileentry" control, it converts dates, booleans and status codes to display text.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.util.HPDIServiceUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.enums.BizDataStatusEnum;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Description 业务数据单据移动端编辑api
 */
public class BizDataBillMobEdit extends AbstractMobFormPlugin {

    /**
     * Shared by all instances; pagination and countdown steps write info logs, and bad fetchPage
     * arguments write error logs.
     */
    private static final Log log = LogFactory.getLog(BizDataBillMobEdit.class);

    /**
     * Keys read from the map returned by the pay-node time query; the end time drives the
     * countdown.
     */
    private static final String KEY_START_TIME = "starttime";
    private static final String KEY_END_TIME = "endtime";
    // 自定义控件key
    private static final String CUSTOM_CONTROL_KEY = "mobileentry";
    // 分页大小
    private static final int PAGE_SIZE = 10;
    // 业务数据单据
    private static final String KEY_ENTITY = "hpdi_bizdatabillent";
    // 取值
    private static final String KEY_VALUE = "value";
    // 不显示的字段
    private static final Set<String> unShowFieldsSet = ImmutableSetUtil.of("empposorgrel","sumcol");


    /**
     * Order matters here: the tip is only a notice, and the page still binds. The countdown field
     * is set before page 1 of the entries is pushed to the control.
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // 用于处理个人业务填报传过来的info页面编码: modelbillno==null说明：是业务数据单据调用的
        if (isPersonNode()) {
            getView().showTipNotification(ResManager.loadKDString("移动端不支持修改，请前往PC端操作。", "BizDataBillMobEdit_0", "swc-hpdi-formplugin",new Object[0]));
        }
        setCountDownVal();
        loadBizDataBillEntry(1);
    }

    /**
     * Only the "fetchPage" event is handled; any other custom event name is passed to the
     * superclass and otherwise ignored.
     */
    @Override
    public void customEvent(CustomEventArgs evt) {
        super.customEvent(evt);
        String eventName = evt.getEventName();
        if (SWCStringUtils.equals("fetchPage", eventName)) {
            handleFetchPage(evt);
        }
    }

    /**
     * Rebuilds the whole control payload for one page: the visible column list, that page's
     * formatted rows, the current page and the total page count from a separate count query.
     */
    private void loadBizDataBillEntry(int currentPage) {

        // 加载业务项分组id
        long bizItemGroupId = getModel().getDataEntity().getLong("bizitemgroup.id");
        // 加载多选业务项ID
        DynamicObjectCollection mulBizItemColl = getModel().getDataEntity().getDynamicObjectCollection("mulbizitem");
        // Entries with an empty base-data reference are dropped, so the list holds only real item
        // ids.
        List<Long> mulBizItemIds = mulBizItemColl.stream().map((item) -> {
            return item.getDynamicObject("fbasedataid");
        }).filter((obj) -> {
            return obj != null;
        }).map((obj) -> {
            return obj.getLong("id");
        }).collect(Collectors.toList());
        List<EntryParamContainer> entryApBuildParam = BizDataBillEntryGridNewHelper.createEntryBuildParamForTabular(this.getView(), bizItemGroupId, mulBizItemIds, this.getView().getFormShowParameter().getCustomParams());
        List<String> fieldNameList = new ArrayList(entryApBuildParam.size());
        List<String> fieldKeyList = new ArrayList(entryApBuildParam.size());
        String horizontalStr = getModel().getDataEntity().getDynamicObject("bizitemgroup").getString("modeltype");
        // Model type "2" picks the horizontal layout, where each item value is a separate row that
        // must be pivoted into columns.
        boolean isHorizontal = SWCStringUtils.equals(horizontalStr, "2");
        boolean isCycleItem = false;
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        QFilter filter = new QFilter("id", "=", bizItemGroupId);
        DynamicObject bizItemGroupObj = helper.queryOriginalOne("cycletype",filter.toArray());
        // Cycle type "1" is the only case where the expiry date column is kept.
        isCycleItem = SWCStringUtils.equals("1", bizItemGroupObj.getString("cycletype"));
        Iterator paramIterator = entryApBuildParam.iterator();

        String fieldKey;
        while (paramIterator.hasNext()) {
            EntryParamContainer param = (EntryParamContainer) paramIterator.next();
            fieldKey = param.getKey();
            // Columns in the hidden set are always skipped. "expirydate" is skipped unless the
            // group is a cycle group. Both lists grow together, so index i in each names the same
            // column.
            if (!unShowFieldsSet.contains(fieldKey) && (!SWCStringUtils.equals(fieldKey, "expirydate") || isCycleItem)) {
                if (SWCStringUtils.equals(fieldKey, "employee")) {
                    // Header and rows both use "employee_name", so the grid shows the employee
                    // name value under that key instead of the raw "employee" key.
                    fieldKey = "employee_name";
                }
                fieldKeyList.add(fieldKey);
                fieldNameList.add(param.getName());
            }
        }
        List<Map<String, String>> showFieldsList = this.buildShowFields(fieldNameList, fieldKeyList);
        List<Map<String, Object>> queryData = this.buildShowRows(currentPage, fieldKeyList, isHorizontal);
        this.formatPackageData(queryData);
        Map<String, Object> data = new HashMap();
        data.put("fields", showFieldsList);
        data.put("rows", queryData);
        data.put("currentPage", currentPage);
        // The page count comes from a count query and does not depend on how many rows this page
        // returned.
        data.put("totalPages", this.getTotalPages());
        CustomControl control = this.getView().getControl("mobileentry");
        // When the control is not on the form, the data is built but never shown.
        if (control != null) {
            control.setData(data);
        }
    }

    /**
     * 格式化数据Date-String,Boolean-String
     * @param queryData
     */
    private void formatPackageData(List<Map<String, Object>> queryData) {
        // Values are replaced with put on keys that already exist, which changes no map structure,
        // so the entry iteration goes on unharmed. The outer while(true) runs once and returns
        // when all rows are done; null values are left as they are.
        Iterator rowIterator = queryData.iterator();
        while(true) {
            while(rowIterator.hasNext()) {
                Map<String, Object> queryMap = (Map)rowIterator.next();
                Iterator entryIterator = queryMap.entrySet().iterator();
                while(entryIterator.hasNext()) {
                    Map.Entry<String, Object> entry = (Map.Entry)entryIterator.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value != null) {
                        String valStr;
                        if (value instanceof Date) {
                            // Dates become strings, because the control gets plain text.
                            valStr = SWCInteDateTimeUtil.formateDate((Date)value);
                            queryMap.put(key, valStr);
                        } else if (value instanceof Boolean) {
                            Boolean boolVal = (Boolean)value;
                            if (boolVal) {
                                queryMap.put(key, ResManager.loadKDString("是", "BizDataBillMobEdit_1", "swc-hpdi-formplugin",new Object[0]));
                            } else {
                                queryMap.put(key, ResManager.loadKDString("否", "BizDataBillMobEdit_2", "swc-hpdi-formplugin",new Object[0]));
                            }
                        } else if (value instanceof String) {
                            // The approval status shows a rejection label only for "1". Every
                            // other string becomes a single space, so the cell stays blank.
                            if (SWCStringUtils.equals(key, "dataapprovestatus")) {
                                if (SWCStringUtils.equals((String) value, "1")) {
                                    queryMap.put(key, ResManager.loadKDString("不通过", "BizDataBillMobEdit_3", "swc-hpdi-formplugin",
                                            new Object[0]));
                                } else {
                                    queryMap.put(key, " ");
                                }
                            }

                            // "1" maps to submitted successfully and "2" to submission failed; any
                            // other code shows a blank space.
                            if (SWCStringUtils.equals(key, "bizdatastatus")) {
                                if (SWCStringUtils.equals((String) value, "1")) {
                                    queryMap.put(key, ResManager.loadKDString("提报成功", "BizDataBillMobEdit_4", "swc-hpdi-formplugin",
                                            new Object[0]));
                                } else if (SWCStringUtils.equals((String) value, "2")) {
                                    queryMap.put(key, ResManager.loadKDString("提报失败", "BizDataBillMobEdit_5", "swc-hpdi-formplugin",
                                            new Object[0]));
                                } else {
                                    queryMap.put(key, " ");
                                }
                            }

                            if (SWCStringUtils.equals(key, "enttranssalarystatus")) {
                                valStr = (String) value;
                                // The transfer status text comes from the enum's description
                                // lookup by code.
                                queryMap.put(key, BizDataStatusEnum.getDesc(valStr));
                            }

                            // Only codes 1, 2, 3, 6 and 9 are translated; any other submit-error
                            // code keeps its raw string.
                            if (SWCStringUtils.equals(key, "submiterror")) {
                                valStr = (String) value;
                                if (SWCStringUtils.equals(valStr, "1")) {
                                    queryMap.put(key, ResManager.loadKDString("超过输入次数", "BizDataBillMobEdit_6", "swc-hpdi-formplugin",
                                            new Object[0]));
                                } else if (SWCStringUtils.equals(valStr, "2")) {
                                    queryMap.put(key, ResManager.loadKDString("不在时间窗口内", "BizDataBillMobEdit_7", "swc-hpdi-formplugin",
                                            new Object[0]));
                                } else if (SWCStringUtils.equals(valStr, "3")) {
                                    queryMap.put(key, ResManager.loadKDString("数据审批不通过", "BizDataBillMobEdit_8",
                                            "swc-hpdi-formplugin", new Object[0]));
                                } else if (SWCStringUtils.equals(valStr, "6")) {
                                    queryMap.put(key, ResManager.loadKDString("其他", "BizDataBillMobEdit_9", "swc-hpdi-formplugin",
                                            new Object[0]));
                                } else if (SWCStringUtils.equals(valStr, "9")) {
                                    queryMap.put(key, ResManager.loadKDString("自动赋值薪资核算组失败", "BizDataBillMobEdit_10", "swc-hpdi-formplugin",
                                            new Object[0]));
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Counts the bill's entries and rounds up to whole pages: 25 entries give 25/10 = 2 with
     * remainder 5, so 3 pages. 0 entries give 0 pages.
     */
    private int getTotalPages() {
        long bizDataBillId = getModel().getDataEntity().getLong("id");
        QFilter qFilter = new QFilter("bizdatabillid", "=", bizDataBillId);
        SWCDataServiceHelper helper = new SWCDataServiceHelper(KEY_ENTITY);
        int totalCount = helper.count(qFilter.toArray());
        return totalCount % PAGE_SIZE == 0 ? totalCount / PAGE_SIZE : totalCount / PAGE_SIZE + 1;
    }

    private List<Map<String, Object>> buildShowRows(int currentPage, List<String> fieldKeyList, boolean isHorizontal) {
        // Pages are 1-based: page 3 starts at offset (3-1)*10 = 20.
        int startIndex = (currentPage - 1) * PAGE_SIZE;
        long bizDataBillId = getModel().getDataEntity().getLong("id");
        List<Map<String, Object>> fieldRowList = new ArrayList(PAGE_SIZE);
        if (isHorizontal) {
            this.fillHorizontalData(bizDataBillId, startIndex, PAGE_SIZE,
                    fieldKeyList, fieldRowList);
        } else {
            this.fillVerticalData(bizDataBillId, startIndex, PAGE_SIZE,
                    fieldKeyList, fieldRowList);
        }
        return fieldRowList;
    }

    /**
     * 填充横向数据
     *
     * @param bizDataBillId
     * @param startIndex
     * @param offsetIndex
     * @param fieldKeyList
     * @param fieldRowList
     */
    private void fillHorizontalData(long bizDataBillId, int startIndex, int offsetIndex,
                                    List<String> fieldKeyList, List<Map<String, Object>> fieldRowList) {
        // Works in two passes. The first query pages over the bill's entries and gets only their
        // ids. The ids are then queried in batches for the full columns, and the item values are
        // pivoted.
        QFilter qFilter = new QFilter("bizdatabillid", "=", bizDataBillId);
        String orderBy = BizDataBillEntryGridHelper.getBizDataOrderBy(bizDataBillId, true);
        DataSet dataSet = null;

        try {
            log.info("BizDataBillMobEdit..fillHorizontalData...begin...{}...{}", startIndex, offsetIndex);
            // The start index and page size limit this query, so billEntIds holds at most one page
            // of entry ids.
            dataSet = ORM.create().queryDataSet("BizDataBillEntryGridHelper.fillHorizontalData1", "hpdi_bizdatabillent", "id,empposorgrel.employee.empnumber", qFilter.toArray(), orderBy, startIndex, offsetIndex);
            log.info("BizDataBillMobEdit..fillHorizontalData...end.....{}...{}", startIndex, offsetIndex);
            List<Long> billEntIds = new ArrayList(offsetIndex);
            Row row;
            // The for-update clause adds each row's id after its body reads the row, so ids keep
            // the query's sort order.
            for (Iterator rowIterator = dataSet.iterator(); rowIterator.hasNext(); billEntIds.add(row.getLong("id"))) {
                row = (Row) rowIterator.next();
            }
            int bizItemCount = getModel().getDataEntity().getInt("bizitemcount");
            int batchMaxSize = 1800;
            // Splits the ids so one batch's rows stay near 1800. With 30 items per entry, a batch
            // is 1800/30 = 60 ids. With a zero item count, a batch takes up to 1800 ids.
            int batchSize = bizItemCount == 0 ? batchMaxSize : batchMaxSize / bizItemCount;
            List<List<Long>> splitBillEntIds = Lists.partition(billEntIds, batchSize);
            // A leading "id," sort key is removed for the batch queries, so "id,x" becomes "x" and
            // the other sort keys still apply.
            if (orderBy.startsWith("id,")) {
                orderBy = orderBy.substring(3);
            }
            // Batches run in order and append to the same list, so rows keep the batch order.
            for (int i = 0; i < splitBillEntIds.size(); ++i) {
                List<Long> billEntIdList = splitBillEntIds.get(i);
                log.info("fillHorizontalData..fillHorizontalData2...begin...{}...{}...{}", i, billEntIdList.size());
                fillHorizontalDataItem(fieldRowList, fieldKeyList, orderBy, billEntIdList);
                log.info("fillHorizontalData..fillHorizontalData2...end.....{}...{}...{}", i, billEntIdList.size());
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
    }

    /**
     * Builds one output row for each group that the helper makes from the batch's rows. Fixed
     * columns come from the group's first row, and item columns come from its item values.
     */
    private void fillHorizontalDataItem(List<Map<String, Object>>
                                                fieldRowList, List<String> fieldKeyList, String orderBy, List<Long> billEntIdList) {
        log.info("EntryExport.log...BizDataBillMobEdit..fillHorizontalDataItem...begin...{}...{}", billEntIdList.size(), orderBy);
        DataSet dataSet = null;

        try {
            // Only this batch's entry ids are queried, with no paging, because paging was done in
            // the first pass.
            QFilter qFilter = new QFilter("id", "in", billEntIdList);
            dataSet = ORM.create().queryDataSet("BizDataBillMobEdit.fillHorizontalData2",
                    "hpdi_bizdatabillent", this.reBuildQueryProp(fieldKeyList),
                    qFilter.toArray(), orderBy);
            LinkedHashMap<Long, List<DynamicObject>> map = BizDataBillEntryGridHelper.convertDataSet(dataSet);
            List<String> dataSetKeyList = Arrays.asList(dataSet.getRowMeta().getFieldNames());
            Iterator entryIterator = map.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry<Long, List<DynamicObject>> entry = (Map.Entry) entryIterator.next();
                Map<String, Object> fieldRowMap = new HashMap(16);
                // Pivots item values: the key is the lower-cased item number and the value is the
                // item value. Rows with a null value are dropped, and for a duplicate item number
                // the first value is kept.
                Map<String, Object> itemMap = entry.getValue().stream().filter((dyObj) -> {
                    return dyObj.get("value") != null;
                }).collect(Collectors.toMap((dyObj) -> {
                    return dyObj.getString("bizitem_number").toLowerCase();
                }, (dyObj) -> {
                    return dyObj.get("value");
                }, (key1, key2) -> {
                    return key1;
                }));
                fieldKeyList.forEach((rowKey) -> {
                    // A key that the query returned as a column is read from the group's first
                    // row. Any other key is treated as an item number, and it is left out of the
                    // row when that item has no value.
                    if (dataSetKeyList.contains(rowKey)) {
                        fieldRowMap.put(rowKey, entry.getValue().get(0).get(rowKey));
                    } else {
                        Object value = itemMap.get(rowKey);
                        if (value != null) {
                            fieldRowMap.put(rowKey, value);
                        }
                    }

                });
                fieldRowList.add(fieldRowMap);
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        log.info("EntryExport.log...BizDataBillMobEdit..fillHorizontalDataItem...end.....{}...{}", billEntIdList.size(), orderBy);
    }

    /**
     * Vertical layout needs no pivot: paging goes straight into the one query, and each result row
     * becomes one output row.
     */
    private void fillVerticalData(long bizDataBillId, int startIndex, int offsetIndex, List<String> fieldKeyList, List<Map<String, Object>> fieldRowList) {
        QFilter qFilter = new QFilter("bizdatabillid", "=", bizDataBillId);
        DataSet dataSet = null;
        try {
            String orderBy = BizDataBillEntryGridHelper.getBizDataOrderBy(bizDataBillId, false);
            dataSet = ORM.create().queryDataSet("BizDataBillEntryGridHelper.fillVerticalData", "hpdi_bizdatabillent", this.reBuildQueryProp(fieldKeyList), qFilter.toArray(), orderBy, startIndex, offsetIndex);
            List<String> dataSetKeyList = Arrays.asList(dataSet.getRowMeta()
                    .getFieldNames());
            Row row;
            for (Iterator rowIterator = dataSet.iterator(); rowIterator.hasNext(); ) {
                row = (Row) rowIterator.next();
                Map<String, Object> dataMap = new HashMap(16);
                Iterator fieldKeyIterator = fieldKeyList.iterator();
                while (fieldKeyIterator.hasNext()) {
                    String fieldKey = (String) fieldKeyIterator.next();
                    // Only the visible keys that exist as query columns are copied; the rest stay
                    // absent from the row map.
                    if (dataSetKeyList != null && dataSetKeyList.contains(fieldKey)) {
                        dataMap.put(fieldKey, row.get(fieldKey));
                    }
                }
                fieldRowList.add(dataMap);
            }
        } finally {
            if (null != dataSet) {
                dataSet.close();
            }
        }
    }

    /**
     * 重新构造查询属性
     *
     * @param fieldKeyList
     * @return
     */
    private String reBuildQueryProp(List<String> fieldKeyList) {

        // Starts from the helper's base select list and adds a joined name column only for the
        // visible keys that need one. Each alias equals the field key, so the row builders find
        // these values by key.
        Set<String> fieldKeySet = new HashSet(fieldKeyList);
        String queryStr = BizDataBillEntryGridHelper.getBillEntSelectProp();
        if (fieldKeySet.contains("entadminorg")) {
            queryStr = queryStr + ",empposorgrel.adminorg.name as entadminorg";
        }

        if (fieldKeySet.contains("payrollgrp")) {
            queryStr = queryStr + ",payrollgrp.name as payrollgrp";
        }

        if (fieldKeySet.contains("bizitem")) {
            queryStr = queryStr + ",entryentity.bizitem.name as bizitem";
        }

        if (fieldKeySet.contains("currency")) {
            queryStr = queryStr + ",currency.name as currency";
        }

        if (fieldKeySet.contains("calfrequency")) {
            queryStr = queryStr + ",calfrequency.name as calfrequency";
        }
        if (fieldKeySet.contains("assignment")) {
            queryStr = queryStr + ",empposorgrel.assignment.number as assignment";
        }
        if (fieldKeySet.contains("company")) {
            queryStr = queryStr + ",empposorgrel.company.name as company";
        }
        if (fieldKeySet.contains("position")) {
            queryStr = queryStr + ",empposorgrel.position.name as position";
        }
        if (fieldKeySet.contains("job")) {
            queryStr = queryStr + ",empposorgrel.job.name as job";
        }
        if (fieldKeySet.contains("postype")) {
            queryStr = queryStr + ",empposorgrel.postype.name as postype";
        }
        return queryStr;
    }

    /**
     * Pairs the keys and labels by index; both lists come from the same loop, so their sizes
     * match. Every column gets the type "text".
     */
    private List<Map<String, String>> buildShowFields(List<String> fieldNameList, List<String> fieldKeyList) {
        List<Map<String, String>> fields = new ArrayList(fieldKeyList.size());
        for (int i = 0; i < fieldKeyList.size(); i++) {
            fields.add(newField(fieldKeyList.get(i), fieldNameList.get(i), "text"));
        }
        return fields;
    }

    private void handleFetchPage
            (CustomEventArgs evt) {
        // The page defaults to 1. It is parsed only when the arguments contain a "page" key. A
        // parse error, or a missing or null value, is caught and logged, and page 1 is loaded.
        String eventArgs = evt.getEventArgs();
        int page = 1;
        try {
            if (eventArgs != null && eventArgs.contains("\"page\"")) {
                JSONObject eventJson = JSON.parseObject(eventArgs);
                page = eventJson.getInteger("page");
            }
        }
        catch (Exception e) {
            log.error("handleFetchPage get current page error,{}", e.getMessage());
        }
        this.loadBizDataBillEntry(page);
    }

    /**
     * Builds the column descriptor that the control reads: key, label and type.
     */
    private Map<String, String> newField(String key, String label, String type) {
        Map<String, String> field = new HashMap();
        field.put("key", key);
        field.put("label", label);
        field.put("type", type);
        return field;
    }

    private void setCountDownVal() {
        // "-" is written first, so it stays when the item group, the period, a nonzero group id or
        // the period number is missing.
        getModel().setValue("countdown", "-");
        DynamicObject bizItemGroup = getModel().getDataEntity().getDynamicObject("bizitemgroup");
        DynamicObject calPeriod = getModel().getDataEntity().getDynamicObject("calperiod");
        if (!SWCObjectUtils.isEmpty(bizItemGroup) && !SWCObjectUtils.isEmpty(calPeriod)) {
            Long bizItemGroupId = bizItemGroup.getLong("id");
            String calperiodNumber = calPeriod.getString("number");
            if (bizItemGroupId != null && bizItemGroupId != 0L) {
                if (!SWCObjectUtils.isEmpty(calperiodNumber)) {
                    getModel().setValue("countdown", getCountDownByPeriod(bizItemGroupId, calperiodNumber));
                }

            }
        }
    }

    /**
     * Only the end time is used: the helper turns the span between that end time and now into the
     * countdown text.
     */
    private String getCountDownByPeriod(Long bizItemGroupId, String calperiodNumber) {
        Map<String, Object> codResult = getCodResult(bizItemGroupId, calperiodNumber);
        log.info(MessageFormat.format("result date is {0},{1}", codResult.get("starttime"), codResult.get("endtime")));

        Date endTime = (Date) codResult.get(KEY_END_TIME);
        return BizDataHelper.getCountDownByTime(endTime, new Date());
    }

    /**
     * The service query takes the item group id, the period number and the id of the group's
     * creating org. Its result must hold start and end times under "starttime" and "endtime".
     */
    private Map<String, Object> getCodResult(Long bizItemGroupId, String calperiodNumber) {
        Long orgId = getModel().getDataEntity().getLong("bizitemgroup.createorg.id");
        Map<String, Object> parameterMap = new HashMap(16);
        parameterMap.put("bizitemgroupid", bizItemGroupId);
        parameterMap.put("periodnumber", calperiodNumber);
        parameterMap.put("org", orgId);
        log.info(MessageFormat.format("bizitemgroupid is {0} periodnumber is {1} org is {2}", bizItemGroupId, calperiodNumber, orgId));
        Map<String, Object> result = HPDIServiceUtils.queryPayNodeTime(parameterMap);
        log.info(MessageFormat.format("result date is {0},{1}", result.get(KEY_START_TIME), result.get(KEY_END_TIME)));
        return result;
    }

    /**
     * 用于处理个人业务填报传过来的info页面编码: modelbillno==null说明：是业务数据单据调用的
     * @return
     */
    private boolean isPersonNode() {
        // True only when the form was opened with a non-empty "modelbillno" custom parameter. Then
        // afterBindData shows the notice that edits must be made on PC.
        String modelBillNo =  (String) getView().getFormShowParameter().getCustomParam("modelbillno");
        if(SWCStringUtils.isEmpty(modelBillNo)){
            return false;
        }
        return true;
    }
}
