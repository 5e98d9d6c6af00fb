/*
 * Draws a two-series bar chart comparing business data error counts by category between two date
 * ranges. The current range comes from the parent view, or from the form's custom parameters. The
 * comparison range is held in this form's own model. Before binding, the comparison range defaults
 * to the period of equal length directly before the current one, and the chart is built; editing
 * either comparison date rebuilds and refreshes it. Both series come from getErrorGroupData. It
 * widens the dates to whole days, filters the error log by operate time, optional item group and
 * permission rules, and sums the per-category counts.
 */
package kd.swc.hpdi.formplugin.web.homepage;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillPlugin;

/**
 * @Desc  业务数据错误对比
 */
public final class BizDataErrorCompareBillPlugin extends SWCCoreBaseBillPlugin  {

    /**
     * Used by getErrorGroupData to log a date parse failure before rethrowing it, and by
     * validateRightDate to log at info level.
     */
    private static final Log LOGGER = LogFactory.getLog(BizDataErrorCompareBillPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // The widget security check runs before the base class handles the open event.
        SWCSecurityServiceHelper.checkSwcSecurityFlagForWidgets(args);
        super.preOpenForm(args);
    }

    @Override
    public void beforeBindData(EventObject evt){
        super.beforeBindData(evt);

        DateRangeEdit dateRangeEdit = getView().getControl("daterangefield");
        // Caps the comparison range picker at the current moment.
        dateRangeEdit.setMaxDate(new Date());

        // Only a present, ordered current range gets a default comparison range and an initial
        // chart; otherwise the fields and the chart stay empty.
        if (validateRightDate(getView())) {
            Date startDate = (Date)getParentViewParam(this.getView(), "datarange_startdate");
            Date endDate = (Date)getParentViewParam(this.getView(), "datarange_enddate");

            if (startDate != null && endDate != null) {
                // the compare range is the period of equal length directly before the current one
                Long day = SWCDateTimeUtils.dateDiff("d",startDate,endDate);
                // Example: if dateDiff gives 9 for a current range of the 11th to the 20th, the
                // comparison start is the 11th minus 10 days, the 1st, and the end is the 1st plus
                // 9 days, the 10th.
                Date compareStartDate = SWCDateTimeUtils.addDay(startDate, -day - 1);
                Date compareEndDate = SWCDateTimeUtils.addDay(compareStartDate, day);

                // These model values are the range that getCompareErrorData reads.
                getModel().setValue("datarange_startdate", compareStartDate);
                getModel().setValue("datarange_enddate", compareEndDate);

                this.initHistogramChart();
            }
        }

    }
    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        String fieldKey = args.getProperty().getName();
        // Either comparison date changing triggers a redraw; other fields are ignored.
        if ("datarange_startdate".equals(fieldKey) || "datarange_enddate".equals(fieldKey)) {
            Date compareStartDate = (Date)getView().getModel().getValue("datarange_startdate");
            Date compareEndDate = (Date)getView().getModel().getValue("datarange_enddate");

            // While one date is cleared, the previous chart stays on screen unchanged.
            if (compareStartDate != null && compareEndDate != null) {
                this.initHistogramChart();
                // Pushes the rebuilt chart to the client, since it is rebuilt after binding.
                getView().updateView("histogramchartap");
            }
        }
    }

    /**
     * Queries both ranges, then replaces the chart's contents with two series over five fixed
     * error categories; the total count is fetched but never charted.
     */
    private void initHistogramChart() {

        // The order of these labels on the x axis must match the order of the values in both
        // setData arrays below.
        String overInputTimeStr = ResManager.loadKDString("超过输入次数","BizDataErrorComparePlugin_1","swc-hpdi-formplugin",new Object[0]);
        String notInTimeWindowStr = ResManager.loadKDString("不在时间窗口内","BizDataErrorComparePlugin_2","swc-hpdi-formplugin",new Object[0]);
        String notPassAuditStr = ResManager.loadKDString("数据审批不通过。","BizDataErrorComparePlugin_3","swc-hpdi-formplugin",new Object[0]);
        String allMatchFailFileStr = ResManager.loadKDString("自动赋值薪资核算组失败","BizDataErrorComparePlugin_9","swc-hpdi-formplugin",new Object[0]);
        String otherStr = ResManager.loadKDString("其他","BizDataErrorComparePlugin_6","swc-hpdi-formplugin",new Object[0]);
        String compareStr = ResManager.loadKDString("对比","BizDataErrorComparePlugin_7","swc-hpdi-formplugin",new Object[0]);
        String nowStr = ResManager.loadKDString("当前","BizDataErrorComparePlugin_8","swc-hpdi-formplugin",new Object[0]);

        // The same app id drives the permission filters for both queries.
        String checkRightAppId = getCheckRightAppId("0NXW1VOPH+QV");
        Map<String, BigDecimal> nowErrorData = getNowErrorData(getView(),checkRightAppId);

        Map<String, BigDecimal> compareErrorData = getCompareErrorData(getView(),checkRightAppId);

        final Control chartControl = getControl("histogramchartap");
        // The queries above still run when the form has no chart control; only the drawing is
        // skipped.
        if (null == chartControl) {
            return;
        }
        final HistogramChart histogramChart = (HistogramChart)chartControl;
        // Clearing first keeps repeated calls from propertyChanged from piling up series.
        histogramChart.clearData();

        final Map<String, Object> prop = new HashMap<>();

        // One shared map hides the axis line and ticks on both axes.
        prop.put("show", Boolean.FALSE);
        final Axis xAxis = histogramChart.createXAxis("",
            new String[] {overInputTimeStr,notInTimeWindowStr,notPassAuditStr,allMatchFailFileStr,otherStr});
        xAxis.setPropValue("axisLine", prop);
        xAxis.setPropValue("axisTick", prop);
        final Axis yAxis = histogramChart.createYAxis("");
        yAxis.setPropValue("axisLine", prop);
        yAxis.setPropValue("axisTick", prop);


        // The comparison series is created before the current one, so it is drawn and listed
        // first.
        final BarSeries barSeries = histogramChart.createSeries(compareStr);
        barSeries.setColor("#40A9FF");
        histogramChart.setName(new LocaleString(compareStr));
        histogramChart.setShowTitle(false);
        histogramChart.setShowTooltip(true);
        histogramChart.setLegendAlign(XAlign.left, YAlign.top);
        histogramChart.setShowLegend(true);
        barSeries.setBarWidth("20");
        // Every key read here exists because getErrorGroupData seeds all of them with zero, so an
        // empty query still yields bars of height 0.
        barSeries.setData(new Integer[] {compareErrorData.get("overinputnum").intValue(),compareErrorData.get("notintimewindownum").intValue(),
            compareErrorData.get("notpassauditnum").intValue(),compareErrorData.get("matchfailnum").intValue(),compareErrorData.get("othernum").intValue()});


        final BarSeries nowBarSeries = histogramChart.createSeries(nowStr);
        nowBarSeries.setColor("#45DAD1");
        histogramChart.setName(new LocaleString(nowStr));
        histogramChart.setShowTitle(false);
        histogramChart.setShowTooltip(true);
        histogramChart.setLegendAlign(XAlign.left, YAlign.top);
        histogramChart.setShowLegend(true);
        nowBarSeries.setBarWidth("20");
        nowBarSeries.setData(
            new Integer[] {nowErrorData.get("overinputnum").intValue(),nowErrorData.get("notintimewindownum").intValue(),
                nowErrorData.get("notpassauditnum").intValue(),nowErrorData.get("matchfailnum").intValue(),nowErrorData.get("othernum").intValue()});



    }

    /**
     * Reads the current range and item group from the parent view or the custom parameters; a
     * missing item group becomes 0, meaning no group filter.
     */
    public static Map<String ,BigDecimal> getNowErrorData(IFormView iFormView,String checkRightAppId){
        Date startDate = (Date)getParentViewParam(iFormView, "datarange_startdate");
        Date endDate = (Date)getParentViewParam(iFormView, "datarange_enddate");

        DynamicObject bizDataModuleDy = (DynamicObject)getParentViewParam(iFormView, "bizitemgroup");
        long bizDataModule = SWCObjectUtils.isEmpty(bizDataModuleDy) ? 0L : bizDataModuleDy.getLong("id");

        Map<String, Object> customParam = getCustomParam(startDate,endDate,bizDataModule);

        return getErrorGroupData(customParam,checkRightAppId);
    }

    /**
     * When opened from hpdi_apphome, reads the live value from the parent form's model; otherwise
     * reads the value passed in the show parameter.
     */
    public static Object getParentViewParam(IFormView iFormView, String propKey) {
        if ("hpdi_apphome".equals(iFormView.getFormShowParameter().getParentFormId())) {
            return iFormView.getParentView().getModel().getValue(propKey);
        } else {
            return iFormView.getFormShowParameter().getCustomParam(propKey);
        }
    }

    /**
     * Same as getNowErrorData except that the dates come from this form's model; the item group
     * still comes from the parent.
     */
    public static Map<String ,BigDecimal> getCompareErrorData(IFormView iFormView,String checkRightAppId){
        Date compareStartDate = (Date)iFormView.getModel().getValue("datarange_startdate");
        Date compareEndDate = (Date)iFormView.getModel().getValue("datarange_enddate");

        DynamicObject bizDataModuleDy = (DynamicObject)getParentViewParam(iFormView, "bizitemgroup");
        long bizDataModule = SWCObjectUtils.isEmpty(bizDataModuleDy) ? 0L : bizDataModuleDy.getLong("id");

        Map<String, Object> customParam = getCustomParam(compareStartDate,compareEndDate,bizDataModule);

        return getErrorGroupData(customParam,checkRightAppId);
    }

    /**
     * Returns a map with all six count keys always present, each zero unless matching log rows add
     * to it.
     */
    public static Map<String ,BigDecimal> getErrorGroupData(Map<String, Object> customParam,String checkRightAppId){
        Map<String,BigDecimal> result = new HashMap<>();
        result.put("totalnum", BigDecimal.ZERO);
        result.put("notpassauditnum", BigDecimal.ZERO);
        result.put("matchfailnum", BigDecimal.ZERO);
        result.put("overinputnum", BigDecimal.ZERO);
        result.put("notintimewindownum", BigDecimal.ZERO);
        result.put("othernum", BigDecimal.ZERO);


        String startDateStr = (String)customParam.get("startdate");
        String endDateStr = (String)customParam.get("enddate");
        // The key is absent when the group is 0, so this is null in that case.
        Long bizItemGroupId = (Long)customParam.get("bizitemgroup");

        Date startDate = new Date();
        Date endDate = new Date();

        // A parse failure is logged and rethrown as KDBizException carrying the exception message,
        // so the default dates above never reach the filter.
        try {
            startDate = SWCDateTimeUtils.parseDate(startDateStr);
            endDate = SWCDateTimeUtils.parseDate(endDateStr);
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(exception, new ErrorCode("", exception.getMessage()), new Object[0]);
        }

        // Both bounds are inclusive, so a row stamped exactly 00:00:00 on the start day or 23:59:59
        // on the end day is counted.
        QFilter filter = new QFilter("operatetime", ">=", startDate);
        filter.and(new QFilter("operatetime", "<=", endDate));
        // Unboxes the Long for the comparison; null and 0 both mean all item groups.
        if (bizItemGroupId != null && bizItemGroupId != 0) {
            filter.and(new QFilter("bizitemgroup", "=", bizItemGroupId));
        }

        // Each data rule filter for the error log entity is ANDed onto the time filter; an empty
        // or null list adds nothing.
        List<QFilter> permissionFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(checkRightAppId, "hpdi_bizdataerrorlog", "47150e89000000ac");
        if (permissionFilter != null && permissionFilter.size() > 0) {
            permissionFilter.stream().forEach((perFilter) -> {
                filter.and(perFilter);
            });
        }

        // The business organisation permission filter is always ANDed as well.
        filter.and(BizDataHelper.assembleOrgFilterByBizOrgPerm(checkRightAppId));

        SWCDataServiceHelper helper = HPDIDataServiceHelper.HPDI_BIZDATAERRORLOG_HELPER;
        // Each row holds per-category counts that are summed across rows, not counted as single
        // errors.
        DynamicObject[] datas = helper.query("totalnum,notpassauditnum,matchfailnum,overinputnum,notintimewindownum,othernum",
            new QFilter[] {filter});
        if (datas != null && datas.length > 0) {
            Arrays.stream(datas)
                .forEach((data) -> {
                    // Example: two matching rows with overinputnum 2 and 3 leave 5 under
                    // overinputnum.
                    result.put("totalnum",new BigDecimal(data.getInt("totalnum")).add(result.getOrDefault("totalnum",BigDecimal.ZERO)));
                    result.put("notpassauditnum",new BigDecimal(data.getInt("notpassauditnum")).add(result.getOrDefault("notpassauditnum",BigDecimal.ZERO)));
                    result.put("overinputnum",new BigDecimal(data.getInt("overinputnum")).add(result.getOrDefault("overinputnum",BigDecimal.ZERO)));
                    result.put("notintimewindownum",new BigDecimal(data.getInt("notintimewindownum")).add(result.getOrDefault("notintimewindownum",BigDecimal.ZERO)));
                    result.put("matchfailnum",new BigDecimal(data.getInt("matchfailnum")).add(result.getOrDefault("matchfailnum",BigDecimal.ZERO)));
                    result.put("othernum",new BigDecimal(data.getInt("othernum")).add(result.getOrDefault("othernum",BigDecimal.ZERO)));
                });
        }
        return result;
    }

    /**
     * Widens a range to whole days as strings, from 00:00:00 on the start date to 23:59:59 on the
     * end date, for getErrorGroupData to parse back.
     */
    public static Map<String, Object> getCustomParam(Date startDate,Date endDate,long bizItemGroup){
        Map<String, Object> result = new HashMap<>();
        result.put("startdate", SWCDateTimeUtils.format(startDate, "yyyy-MM-dd") + " 00:00:00");
        result.put("enddate", SWCDateTimeUtils.format(endDate, "yyyy-MM-dd") + " 23:59:59");
        // Leaving the key out for 0 is what makes getErrorGroupData skip the item group filter.
        if (bizItemGroup != 0) {
            result.put("bizitemgroup", bizItemGroup);
        }
        return result;
    }

    /**
     * False when either parent date is missing, when the end is before the start, or when
     * formatting and parsing the day bounds throws; such an exception is logged at info level and
     * not rethrown.
     */
    public static boolean validateRightDate(IFormView iFormView){
        boolean result = true;

        try {
            Date startDate = (Date)getParentViewParam(iFormView, "datarange_startdate");
            Date endDate = (Date)getParentViewParam(iFormView, "datarange_enddate");
            if (startDate == null || endDate == null || endDate.before(startDate)) {
                result = false;
            }
            SWCDateTimeUtils.parseDate(SWCDateTimeUtils.format(startDate, "yyyy-MM-dd") + " 00:00:00");
            SWCDateTimeUtils.parseDate(SWCDateTimeUtils.format(endDate, "yyyy-MM-dd") + " 23:59:59");
        } catch (Exception exception) {
            LOGGER.info(exception.getMessage());
            result = false;
        }
        return result;
    }

}
