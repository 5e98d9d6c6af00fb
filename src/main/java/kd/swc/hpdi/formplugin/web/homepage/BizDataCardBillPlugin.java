/*
 * Fills a dashboard card with counts of individual business data records submitted in a date
 * range, and opens a detail list when a count is clicked. beforeBindData reads the range and
 * business item group from the parent view's model and widens the dates to whole days. showBizData
 * then queries records by submitdate, applies the data-rule permission filters and counts all
 * records, distinct employees and records per bizdatastatus value. afterDoOperation sends the same
 * range and group, plus the status tied to the clicked count, to the hpdi_bizdatalist form. Both
 * handlers stop early when BizDataErrorCompareBillPlugin.validateRightDate returns false.
 */
package kd.swc.hpdi.formplugin.web.homepage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillPlugin;

/**
 * Description 业务数据交付看板
 */
public final class BizDataCardBillPlugin extends SWCCoreBaseBillPlugin {
    /**
     * The logger is created for BizDataBillCardBillPlugin.class, so this class's messages are
     * logged under that name.
     */
    private static final Log LOGGER = LogFactory.getLog(BizDataBillCardBillPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        SWCSecurityServiceHelper.checkSwcSecurityFlagForWidgets(args);
        super.preOpenForm(args);
    }

    /***
     * 初始化事件
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // When the date check fails, the labels are not filled.
        if (!BizDataErrorCompareBillPlugin.validateRightDate(this.getView())) {
            return;
        }

        // The values come directly from the parent view's model, so this card must be opened
        // inside a parent view that has these fields.
        Date startDate = (Date)this.getView().getParentView().getModel().getValue("datarange_startdate");
        Date endDate = (Date)this.getView().getParentView().getModel().getValue("datarange_enddate");
        DynamicObject bizDataModuleDy = (DynamicObject)this.getView().getParentView().getModel().getValue("bizitemgroup");
        // 0 means no group was chosen, and the bizitemgroup filter is skipped.
        long bizDataModule = SWCObjectUtils.isEmpty(bizDataModuleDy) ? 0L : bizDataModuleDy.getLong("id");

        try {
            // The range is widened to 00:00:00 on the start day and 23:59:59 on the end day, to go
            // with the inclusive bounds in showBizData.
            startDate = SWCDateTimeUtils.parseDate(SWCDateTimeUtils.format(startDate, "yyyy-MM-dd") + " 00:00:00");
            endDate = SWCDateTimeUtils.parseDate(SWCDateTimeUtils.format(endDate, "yyyy-MM-dd") + " 23:59:59");
            this.showBizData(startDate, endDate, bizDataModule);
        } catch (Exception parseException) {
            LOGGER.info(parseException.getMessage());
            throw new KDBizException(parseException, new ErrorCode("", parseException.getMessage()), new Object[0]);
        }
    }

    /***
     * 操作事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if (!BizDataErrorCompareBillPlugin.validateRightDate(this.getView())) {
            return;
        }

        FormOperate formOperate = (FormOperate)afterDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();
        Date startDate = (Date)this.getView().getParentView().getModel().getValue("datarange_startdate");
        Date endDate = (Date)this.getView().getParentView().getModel().getValue("datarange_enddate");
        DynamicObject bizDataModuleDy = (DynamicObject)this.getView().getParentView().getModel().getValue("bizitemgroup");
        long bizItemGroup = SWCObjectUtils.isEmpty(bizDataModuleDy) ? 0L : bizDataModuleDy.getLong("id");

        Map<String, Object> customParam = new HashMap<>();
        List<String> datarange = new ArrayList<>();
        datarange.add(SWCDateTimeUtils.format(startDate, "yyyy-MM-dd") + " 00:00:00");
        datarange.add(SWCDateTimeUtils.format(endDate, "yyyy-MM-dd") + " 23:59:59");
        // The range is keyed on submitdate, the same field showBizData filters on.
        customParam.put("submitdate", datarange);
        if (bizItemGroup != 0L) {
            customParam.put("bizitemgroup", bizItemGroup);
        }

        // The total count sends only the range and group. Each other key adds a bizdatastatus
        // string equal to the integer counted for that label in showBizData, for example "4" for
        // failtransfercount.
        if ("donothing_totalcount".equals(operateKey)) {
            this.OpenListPage(customParam);
        } else if ("donothing_waittransfercount".equals(operateKey)) {
            customParam.put("bizdatastatus", "1");
            this.OpenListPage(customParam);
        } else if ("donothing_transfercount".equals(operateKey)) {
            customParam.put("bizdatastatus", "2");
            this.OpenListPage(customParam);
        } else if ("donothing_failtransfercount".equals(operateKey)) {
            customParam.put("bizdatastatus", "4");
            this.OpenListPage(customParam);
        } else if ("donothing_convertedsalary".equals(operateKey)) {
            customParam.put("bizdatastatus", "3");
            this.OpenListPage(customParam);
        }

    }

    private void showBizData(Date startDate, Date endDate, long bizItemGroup) {
        SWCDataServiceHelper helper = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER;
        // Both bounds are inclusive, so records submitted exactly at the widened start or end
        // second are counted.
        QFilter filter = new QFilter("submitdate", ">=", startDate);
        filter.and(new QFilter("submitdate", "<=", endDate));
        if (bizItemGroup != 0L) {
            filter.and(new QFilter("bizitemgroup", "=", bizItemGroup));
        }


        // Data-rule filters for hpdi_allbizdata are ANDed in one by one, and each filter's
        // property and value are logged.
        List<QFilter> permissionFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(this.getCheckRightAppId("0NXW1VOPH+QV"), "hpdi_allbizdata", "47150e89000000ac");
        if (permissionFilter != null && permissionFilter.size() > 0) {
            permissionFilter.stream().forEach((perFilter) -> {
                filter.and(perFilter);
                LOGGER.info(perFilter.getProperty());
                LOGGER.info(perFilter.getValue().toString());
            });
        }

        DynamicObject[] bizDatas = helper.query("id,empposorgrel,bizdatastatus", new QFilter[]{filter});
        long count = bizDatas.length;
        // Records are grouped by their position relation's employee id, so two records for the
        // same employee add one person.
        Set<Long> empSet = Arrays.stream(bizDatas).map((bizDataItem) -> bizDataItem.getLong("empposorgrel.employee.id")).collect(Collectors.toSet());
        long waitTransferCount = 0L;
        long transferCount = 0L;
        long failTransferCount = 0L;
        long convertedSalaryCount = 0L;

        // Each record adds to at most one status counter. For example, statuses 1, 1, 3 and 5 give
        // a total of 4, wait 2, converted 1 and 0 for the rest, since 5 only counts toward the
        // total.
        for (DynamicObject bizData : bizDatas) {
            if (bizData.getInt("bizdatastatus") == 1) {
                ++waitTransferCount;
            } else if (bizData.getInt("bizdatastatus") == 2) {
                ++transferCount;
            } else if (bizData.getInt("bizdatastatus") == 4) {
                ++failTransferCount;
            } else if (bizData.getInt("bizdatastatus") == 3) {
                ++convertedSalaryCount;
            }
        }

        // The person count is written without transferValue. Every other label is shortened.
        Label label = this.getView().getControl("totalpeple");
        label.setText(String.valueOf(empSet.size()));
        label = this.getView().getControl("totalcount");
        label.setText(this.transferValue(count));
        label = this.getView().getControl("waittransfercount");
        label.setText(this.transferValue(waitTransferCount));
        label = this.getView().getControl("transfercount");
        label.setText(this.transferValue(transferCount));
        label = this.getView().getControl("failtransfercount");
        label.setText(this.transferValue(failTransferCount));
        label = this.getView().getControl("convertedsalary");
        label.setText(this.transferValue(convertedSalaryCount));
        // With zero failures, both the failure count and its unit label are restyled.
        if (failTransferCount == 0L) {
            this.setForeground("failtransfercount");
            this.setForeground("failtransferunit");
        }

    }

    /**
     * Unlike the bill card, this opens a plain form (hpdi_bizdatalist) rather than a list, passing
     * the map as the "condition" custom parameter.
     */
    private void OpenListPage(Map<String, Object> customParam) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hpdi_bizdatalist");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("condition", customParam);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Gives the same shortening as the bill card. For example, 100,000 becomes "100k+" and 999,999
     * becomes "999k+".
     */
    private String transferValue(long value) {
        String result = "";
        if (value >= 1000000L) {
            result = value / 1000000L + "m+";
        } else if (value >= 100000L && value < 1000000L) {
            result = value / 1000L + "k+";
        } else {
            result = value + "";
        }

        return result;
    }

    /**
     * Writes the "fc" metadata of the named control through updateControlMetadata.
     */
    private void setForeground(String label) {
        Map<String, Object> ctrl = new HashMap<>();
        ctrl.put("fc", "#666666");
        this.getView().updateControlMetadata(label, ctrl);
    }
}
