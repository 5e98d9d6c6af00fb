/*
 * Fills a pie chart that breaks down payroll error counts by cause. createNewData checks the date
 * range, then initPointLineChart fetches per-cause totals through BizDataErrorCompareBillPlugin.
 * It adds one slice per non-zero cause, with legend labels combining a padded percentage and
 * count. MAX_BIT is the chart's own state: getErrorGroupDataBit must set it to the widest value
 * length before transferData pads counts with it. afterDoOperation handles the showdetail
 * operation by opening the error log list in a new tab. That list receives the same date and group
 * condition.
 */
package kd.swc.hpdi.formplugin.web.homepage;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillPlugin;

/**
 * description: 薪酬异常统计图形插件
 */
public final class BizDataErrorChartBillPlugin extends SWCCoreBaseBillPlugin {

    /**
     * 薪酬异常日志fullkey
     */
    private static final String HPDI_BIZ_DATA_ERROR_LOG = "hpdi_bizdataerrorlog";
    /**
     * 操作项-查看详情
     */
    private static final String KEY_SHOW_DETAIL = "showdetail";
    /**
     * 数据范围开始日期
     */
    private static final String KEY_DATA_RANGE_START_DATE = "datarange_startdate";
    /**
     * 数据范围结束日期
     */
    private static final String KEY_DATA_RANGE_END_DATE = "datarange_enddate";

    /**
     * MAX_BIT belongs to this plugin instance, so other pages do not share it. getErrorGroupDataBit
     * only ever raises it, so it is reset before each drawing.
     */
    private int MAX_BIT = 0;

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        SWCSecurityServiceHelper.checkSwcSecurityFlagForWidgets(args);
        super.preOpenForm(args);
    }

    @Override
    public void createNewData(BizDataEventArgs args) {
        super.createNewData(args);
        // If the date range is rejected, the chart control is left without data.
        if (BizDataErrorCompareBillPlugin.validateRightDate(this.getView())) {
            initPointLineChart();
        }

    }

    /**
     * 初始化饼图相关数据
     */
    private void initPointLineChart() {
        PieChart pieChart = this.getView().getControl("piechartap");
        if (null == pieChart) {
            return;
        }

        String checkRightAppId = this.getCheckRightAppId("0NXW1VOPH+QV");

        // The map is expected to hold totalnum, overinputnum, notintimewindownum, notpassauditnum,
        // matchfailnum and othernum; every key is dereferenced below.
        Map<String, BigDecimal> errorGroupData = BizDataErrorCompareBillPlugin.getNowErrorData(this.getView(), checkRightAppId);
        String totalNum = errorGroupData.get("totalnum").toString();

        // A zero total leaves the chart empty. This is checked on the string form, so only a value
        // printing exactly as "0" stops here.
        if ("0".equals(totalNum)) {
            return;
        }

        // This must run before the transferData calls below so that the padding width reflects the
        // widest value, including totalnum.
        MAX_BIT = 0;
        getErrorGroupDataBit(errorGroupData);

        String totalValue = ResManager.loadKDString("总计", "BizDataErrorChartPlugin_0", "swc-hpdi-formplugin");
        pieChart.setShowTooltip(true);
        pieChart.setName(new LocaleString(totalValue));

        //饼图
        PieSeries series = pieChart.createPieSeries(ResManager.loadKDString("手工提报异常", "BizDataErrorChartPlugin_1", "swc-hpdi-formplugin"));

        // Each legend label is a cause name, a percentage from percentage(count, total) and a
        // count padded by transferData. The em-quad and en-space characters keep the columns
        // roughly aligned in the legend.
        String overInputTimeStr = MessageFormat.format(
                ResManager.loadKDString("超过输入次数\u2001\u2001\u2001\u2001|\u2001{0}\u2001\u2001{1}次", "BizDataErrorChartPlugin_2"
                        , "swc-hpdi-formplugin"
                ), percentage(errorGroupData.get("overinputnum"), errorGroupData.get("totalnum"))
                , transferData(errorGroupData.get("overinputnum").toString()));
        String notInTimeStr = MessageFormat.format(
                ResManager.loadKDString("不在时间窗口内\u2001\u2001\u2001|\u2001{0}\u2001\u2001{1}次", "BizDataErrorChartPlugin_3"
                        , "swc-hpdi-formplugin"), percentage(errorGroupData.get("notintimewindownum")
                , errorGroupData.get("totalnum"))
                , transferData(errorGroupData.get("notintimewindownum").toString()));
        String notPassAuditStr = MessageFormat.format(
                ResManager.loadKDString("数据审批不通过\u2001\u2001\u2001|\u2001{0}\u2001\u2001{1}次", "BizDataErrorChartPlugin_4"
                        , "swc-hpdi-formplugin"), percentage(errorGroupData.get("notpassauditnum")
                , errorGroupData.get("totalnum"))
                , transferData(errorGroupData.get("notpassauditnum").toString()));

        BigDecimal matchFail = errorGroupData.get("matchfailnum");
        String allMatchFailStr = MessageFormat.format(
                ResManager.loadKDString("自动赋值薪资核算组失败\u2001\u2001|\u2001{0}\u2001\u2001{1}次", "BizDataErrorChartPlugin_8"
                        , "swc-hpdi-formplugin"), percentage(matchFail, errorGroupData.get("totalnum"))
                , transferData(matchFail.toString()));
        String otherStr = MessageFormat.format(
                ResManager.loadKDString("其他\u2001\u2001\u2001\u2001\u2001\u2001\u2001\u2001|\u2001{0}\u2001\u2001{1}次", "BizDataErrorChartPlugin_7", "swc-hpdi-formplugin"), percentage(errorGroupData.get("othernum"), errorGroupData.get("totalnum")), transferData(errorGroupData.get("othernum").toString()));


        // Only causes with a non-zero count become slices, so zero causes also disappear from the
        // legend.
        if (0 != BigDecimal.ZERO.compareTo(errorGroupData.get("overinputnum"))) {
            series.addData(new ItemValue(overInputTimeStr, errorGroupData.get("overinputnum"), "#5e83fd"));
        }
        if (0 != BigDecimal.ZERO.compareTo(errorGroupData.get("notintimewindownum"))) {
            series.addData(new ItemValue(notInTimeStr, errorGroupData.get("notintimewindownum"), "#FFC53D"));
        }
        if (0 != BigDecimal.ZERO.compareTo(errorGroupData.get("notpassauditnum"))) {
            series.addData(new ItemValue(notPassAuditStr, errorGroupData.get("notpassauditnum"), "#73D13D"));
        }
        if (0 != BigDecimal.ZERO.compareTo(matchFail)) {
            series.addData(new ItemValue(allMatchFailStr, errorGroupData.get("matchfailnum"), "#45DAD1"));
        }
        if (0 != BigDecimal.ZERO.compareTo(errorGroupData.get("othernum"))) {
            series.addData(new ItemValue(otherStr, errorGroupData.get("othernum"), "#40A9FF"));
        }
        // The inner and outer radii draw a ring, placed in the left part of the chart so the
        // legend at 45% has room on the right.
        series.setRadius("40%", "60%");
        series.setCenter("30%", "50%");
        Map<String, Object> propMap = new HashMap<>(16);
        Map<String, Object> positionMap = new HashMap<>(16);
        // Slice labels are hidden; the legend text carries the numbers instead.
        positionMap.put("position", "inside");
        positionMap.put("show", Boolean.FALSE);
        propMap.put("normal", positionMap);
        series.setPropValue("label", propMap);

        // This later call sets tooltips to false, after the earlier call had turned them on.
        pieChart.setShowTooltip(false);

        // The title is positioned near the ring's center (30%, 50%), so the total in subtext shows
        // inside the ring.
        pieChart.setTitlePropValue("top", "40%");
        pieChart.setTitlePropValue("left", "29%");
        pieChart.setTitlePropValue("textAlign", "center");
        Map<String, Object> colorMap = new HashMap<>(16);
        colorMap.put("color", "#666666");
        pieChart.setTitlePropValue("textStyle", colorMap);
        pieChart.setTitlePropValue("subtext", errorGroupData.get("totalnum").toString());
        pieChart.setShowTitle(true);


        pieChart.setLegendPropValue("left", "45%");
        pieChart.setLegendPropValue("top", "40%");
        pieChart.setLegendPropValue("icon", "circle");
        pieChart.setLegendPropValue("orient", "vertical");
        pieChart.setShowLegend(true);
    }

    /**
     * description:转换数据
     *
     * @param countStr 数量文本
     */
    private String transferData(String countStr) {
        // For example, with MAX_BIT 3 the count "7" becomes two en spaces followed by "7". Strings
        // already at or above MAX_BIT are returned unchanged.
        String result = countStr;
        int countLength = countStr.length();
        if (countLength < MAX_BIT) {
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < MAX_BIT - countLength; index++) {
                // 填充数字
                sb.append('\u2002');
            }
            sb.append(countStr);
            result = sb.toString();
        }

        return result;
    }

    /**
     * 根据单据操作打开详情页面
     *
     * @param afterDoOperationEventArgs 操作事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();
        // The parameters are read for every operation, but they are used only when the operation
        // is showdetail.
        Date startDate = (Date) getParentViewParam(this.getView(), KEY_DATA_RANGE_START_DATE);
        Date endDate = (Date) getParentViewParam(this.getView(), KEY_DATA_RANGE_END_DATE);
		DynamicObject bizDataModuleDy = (DynamicObject) getParentViewParam(this.getView(), "bizitemgroup");
		long bizDataModule = SWCObjectUtils.isEmpty(bizDataModuleDy) ? 0 : bizDataModuleDy.getLong("id");
        // The detail list opens only if the date range still passes validation at click time.
        if (Objects.equals(operateKey, KEY_SHOW_DETAIL) && BizDataErrorCompareBillPlugin
                .validateRightDate(this.getView())) {
            //点击查看详情，打开查看详情页面
            this.openListPage(BizDataErrorCompareBillPlugin.getCustomParam(startDate, endDate, bizDataModule));
        }
    }

    /**
     * description: 根据视图获取其父视图的自定义参数
     *
     * @param formView 当前视图
     * @param propKey  参数标识
     */
    private static Object getParentViewParam(final IFormView formView, final String propKey) {
        Object result;
        // When embedded in the hpdi_apphome form, values are read live from the parent page's
        // model; otherwise they come from the parameters this form was opened with.
        if ("hpdi_apphome".equals(formView.getFormShowParameter().getParentFormId())) {
            result = formView.getParentView().getModel().getValue(propKey);
        } else {
            result = formView.getFormShowParameter().getCustomParam(propKey);
        }
        return result;
    }

    /**
     * 点击查看详情链接跳转到详细页面
     *
     * @param customParam 需要传递到详细页面
     */
    private void openListPage(Map<String, Object> customParam) {

        ListShowParameter showParameter = new ListShowParameter();
        // The list opens in a new main tab and receives the filter map under "condition". Filter
        // scheme "0" is passed along with it.
        showParameter.setBillFormId(HPDI_BIZ_DATA_ERROR_LOG);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("condition",customParam);
        showParameter.setFilterSchemeId("0");
        this.getView().showForm(showParameter);
    }

    /**
     * description: 计算百分比
     *
     * @param count 计算数值
     * @param total 基准数值
     */
    public static String percentage(BigDecimal count, BigDecimal total) {
        StringBuilder result = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        // count is the part and total is the whole. count×100 is divided by total with rounding
        // mode half-up, keeping the dividend's scale. For integer counts 3 and 8, 300/8 = 37.5
        // rounds to 38. A non-positive total gives 0.
        if (total.compareTo(BigDecimal.ZERO) > 0) {
            sb.append(count.multiply(new BigDecimal(100)).divide(total, BigDecimal.ROUND_HALF_UP));
        } else {
            sb.append(0);
        }
        if (sb.toString().length() == 1) {
            result.append(" \u2001");
        } else if (sb.toString().length() == 2) {
            result.append("  ");
        }
        result.append(sb);
        result.append('%');
        return result.toString();
    }

    /**
     * description: 计算输出显示的最长位数
     *
     * @param errorGroupData 异常分组数据
     */
    public void getErrorGroupDataBit(final Map<String, BigDecimal> errorGroupData) {
        BigDecimal tmpVal;
        int tmpBit;
        // The width is the longest toString length over all non-null values, totalnum included, so
        // the total also sets the padding width.
        for (Map.Entry<String,BigDecimal> entry : errorGroupData.entrySet()) {
            tmpVal = entry.getValue();
            if (tmpVal != null) {

                tmpBit = tmpVal.toString().length();
                if (tmpBit > MAX_BIT) {
                    MAX_BIT = tmpBit;
                }
            }
        }
    }
}
