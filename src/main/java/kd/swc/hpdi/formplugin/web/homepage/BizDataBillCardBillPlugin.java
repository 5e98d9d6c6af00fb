/*
 * Fills a dashboard card with counts of hpdi_bizdatabill bills and opens a filtered bill list when
 * one of its counts is clicked. beforeBindData takes the date range and business item group from
 * the parent view and widens the dates to whole days. showManualSubmissionBill then queries the
 * bills those filters and the user's permissions allow, and sorts them into buckets by billstatus
 * and datastatus. For each bucket it writes a bill count, a distinct-person count and an entry
 * count to three labels. afterDoOperation rebuilds the same filters as a condition map and adds
 * the status codes matching the clicked count. Both handlers stop early when
 * BizDataErrorCompareBillPlugin.validateRightDate returns false.
 */
package kd.swc.hpdi.formplugin.web.homepage;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hpdi.business.bizdata.enums.BizDataStatusEnum;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillPlugin;

/**
 * Description 业务数据交付看板
 */
public final class BizDataBillCardBillPlugin extends SWCCoreBaseBillPlugin {
    private static final Log LOGGER = LogFactory.getLog(BizDataBillCardBillPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // The widget security check runs before the base class handles the open.
        SWCSecurityServiceHelper.checkSwcSecurityFlagForWidgets(args);
        super.preOpenForm(args);
    }

    /***
     * 初始化事件
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        // When the check fails, no query runs and the labels keep their designed text.
        if (!BizDataErrorCompareBillPlugin.validateRightDate(getView())){
            return;
        }

        Date startDate = (Date) BizDataErrorCompareBillPlugin.getParentViewParam(getView(), "datarange_startdate");
        Date endDate = (Date) BizDataErrorCompareBillPlugin.getParentViewParam(getView(), "datarange_enddate");
        // If either end of the range is missing, the card is not filled.
        if (SWCObjectUtils.isEmpty( startDate) || SWCObjectUtils.isEmpty( endDate) ){
            return;
        }

        final DynamicObject bizDataModuleDy = (DynamicObject) BizDataErrorCompareBillPlugin.getParentViewParam(getView(), "bizitemgroup");
        // 0 stands for "no group chosen", and the bizitemgroup filter is added only for a non-zero
        // id.
        final long bizDataModule = SWCObjectUtils.isEmpty(bizDataModuleDy) ? 0 : bizDataModuleDy.getLong("id");

        try {
            // Both dates are widened to full days, with the start set to 00:00:00 and the end to
            // 23:59:59. The query later uses >= and <=, so a bill created exactly at the
            // start second or the end second is counted.
            startDate= SWCDateTimeUtils.parseDate(SWCDateTimeUtils.format(startDate,"yyyy-MM-dd")+ " 00:00:00");
            endDate=SWCDateTimeUtils.parseDate(SWCDateTimeUtils.format(endDate,"yyyy-MM-dd")+ " 23:59:59");
            this.showManualSubmissionBill(startDate,endDate,bizDataModule);
        } catch (ParseException parseException) {
            // A parse failure is logged and rethrown as a KDBizException with an empty error code
            // and the parse message.
            LOGGER.info(parseException.getMessage());
            throw new KDBizException(parseException,new ErrorCode("",parseException.getMessage()),new Object[0]);
        }
    }


    /***
     * 操作事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        if (!BizDataErrorCompareBillPlugin.validateRightDate(getView())){
            return;
        }

        // The operation key of the clicked control decides which status condition is added below.
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();

        final Date startDate = (Date) BizDataErrorCompareBillPlugin.getParentViewParam(getView(), "datarange_startdate");
        final  Date endDate = (Date) BizDataErrorCompareBillPlugin.getParentViewParam(getView(), "datarange_enddate");
        final DynamicObject bizDataModuleDy = (DynamicObject) BizDataErrorCompareBillPlugin.getParentViewParam(getView(), "bizitemgroup");
        final long bizDataModule = SWCObjectUtils.isEmpty(bizDataModuleDy) ? 0 : bizDataModuleDy.getLong("id");

        Map<String, Object> customParam = new HashMap<>();

        List<String> datarange = new ArrayList<>();
        // The list page gets the range as two formatted strings on the same whole-day bounds used
        // for the counts.
        datarange.add(SWCDateTimeUtils.format(startDate,"yyyy-MM-dd")+ " 00:00:00");
        datarange.add(SWCDateTimeUtils.format(endDate,"yyyy-MM-dd")+ " 23:59:59");
        customParam.put("createtime",datarange);
        // The group is sent only when one was chosen, as in the count query.
        if (bizDataModule != 0L) {
            customParam.put("bizitemgroup", bizDataModule);
        }
        // Each status array matches the switch cases that fill the same label. "A" is held bills,
        // "D"/"B" are under approval, "G" is waiting to submit and "E" is stopped approval, so the
        // list shows the bills behind the clicked number.
        if ("donothing_temporarystoragecount".equals(operateKey)){
            customParam.put("billstatus",new String[]{"A"});
            this.OpenListPage(customParam);
        }else if ("donothing_underapprovalcount".equals(operateKey)){
            customParam.put("billstatus",new String[]{"D","B"});
            this.OpenListPage(customParam);
        }else if ("donothing_waitsubmit".equals(operateKey)){
            customParam.put("billstatus",new String[]{"G"});
            this.OpenListPage(customParam);
        }else if ("donothing_approvalfailedcount".equals(operateKey)) {
            customParam.put("billstatus",new String[]{"E"});
            this.OpenListPage(customParam);
        } else if ("donothing_dataexceptioncount".equals(operateKey)) {
            // The exception count filters on datastatus rather than billstatus and passes both
            // failure codes, the same two tested in showManualSubmissionBill.
            List<String> dataStatus = new ArrayList<>();
            dataStatus.add(BizDataStatusEnum.ALL_FAILED_PRESENT.getCode());
            dataStatus.add(BizDataStatusEnum.PART_PRESENT.getCode());
            customParam.put("datastatus", dataStatus);
            this.OpenListPage(customParam);
        }
    }

    /***
     * 手工提交
     */
    private void showManualSubmissionBill(Date startDate, Date endDate, long bizItemGroup) {
        // 取应用的编码
        String checkRightAppId = this.getCheckRightAppId("0NXW1VOPH+QV");

        // 获取所有业务数据-数据权限
        SWCDataServiceHelper helper = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER;
        // These are the data-rule filters for hpdi_bizdatabill under the app id from
        // getCheckRightAppId. A null or empty result adds no restriction.
        List<QFilter> permissionFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(checkRightAppId, "hpdi_bizdatabill", "47150e89000000ac");

        // 默认查询条件
        QFilter filter = new QFilter("createtime", ">=", startDate);
        // The bounds are inclusive on both ends, and the dates were pushed to the day's first and
        // last second.
        filter.and(new QFilter("createtime", "<=", endDate));
        if (bizItemGroup != 0L) {
            filter.and(new QFilter("bizitemgroup", "=", bizItemGroup));
        }
        if (permissionFilter != null && permissionFilter.size() > 0) {
            // Every permission filter is ANDed in, so a bill must satisfy all of them.
            permissionFilter.stream().forEach(perFilter -> filter.and(perFilter));
        }

        //拼接组织权限
        HasPermOrgResult permOrgResult = SWCPermissionServiceHelper.getPermOrgs(checkRightAppId,"hpdi_bizdatabill","47150e89000000ac");

        // The org restriction applies only when the user lacks permission on all orgs.
        if (!permOrgResult.hasAllOrgPerm()) {
            List<Long> allOrgList = permOrgResult.getHasPermOrgs();
            if (allOrgList == null) {
                // With no org list, the always-false condition "1 != 1" makes the query return
                // nothing, so every label shows 0.
                filter.and(new QFilter("1", "!=", 1));
            }else {
                filter.and(new QFilter("org", "in", allOrgList));
            }
        }

        // There is one id list per bucket. The lists feed the distinct-person counts and their
        // sizes become the bill counts.
        List<Long> bizDataBillIdsOfHold= new ArrayList<>(10);
        List<Long> bizDataBillIdsOfApproving= new ArrayList<>(10);
        List<Long> bizDataBillIdsOfStopApprove= new ArrayList<>(10);
        List<Long> bizDataBillIdsOfToSubmit= new ArrayList<>(10);
        List<Long> bizDataBillIdsOfException= new ArrayList<>(10);

        // Entry totals are sums of each bill's bizdatacount, not counts of entry rows.
        long entryCountOfHold= 0L;
        long entryCountOfApproving= 0L;
        long entryCountOfStopApprove= 0L;
        long entryCountOfToSubmit= 0L;
        long entryCountOfException= 0L;

        // 查询
        DynamicObject[] bizDataBills = helper.query("id,personcount,billstatus,datastatus,bizdatacount", new QFilter[]{filter});
        // The datastatus test runs apart from the switch, so one bill can fall in two buckets. For
        // example, a bill with billstatus "B", a PART_PRESENT data status and bizdatacount 7 adds
        // its id to both the approving and exception lists, and adds 7 to both entry totals.
        for (DynamicObject bizDataBill : bizDataBills) {
            final long billDataId = bizDataBill.getLong("id");
            final long bizDataCount = bizDataBill.getLong("bizdatacount");
            final String billStatus = bizDataBill.getString("billstatus");

            // A billstatus other than A, B, D, E or G falls to the default case and is counted in
            // no billstatus bucket.
            switch (billStatus){
                case "A":
                    bizDataBillIdsOfHold.add(billDataId);
                    entryCountOfHold += bizDataCount;
                    break;
                case "D":
                case "B":
                    bizDataBillIdsOfApproving.add(billDataId);
                    entryCountOfApproving+=bizDataCount;
                    break;
                case "E":
                    bizDataBillIdsOfStopApprove.add(billDataId);
                    entryCountOfStopApprove+=bizDataCount;
                    break;
                case "G":
                    bizDataBillIdsOfToSubmit.add(billDataId);
                    entryCountOfToSubmit+=bizDataCount;
                    break;
                default:
                    break;
            }

            // Only the two failure data statuses count as exceptions, and any other value is
            // ignored.
            final String dataStatus = bizDataBill.getString("datastatus");
            if (SWCStringUtils.equals(dataStatus, BizDataStatusEnum.PART_PRESENT.getCode())
                    || SWCStringUtils.equals(dataStatus, BizDataStatusEnum.ALL_FAILED_PRESENT.getCode())) {
                bizDataBillIdsOfException.add(billDataId);
                entryCountOfException+=bizDataCount;
            }
        }

        SWCDataServiceHelper entryHelper = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER;
        // This counts distinct empposorgrel values among entries of the bucket's bills. A person
        // with entries in three bills of one bucket adds 1 here, while each bill adds its own
        // bizdatacount to the entry total.
        int personCountOfHold = entryHelper.count("hpdi_bizdatabillent", "empposorgrel", getQFilter("bizdatabillid", bizDataBillIdsOfHold), WithDistinctable.get());
        int personCountOfApproving = entryHelper.count("hpdi_bizdatabillent", "empposorgrel", getQFilter("bizdatabillid", bizDataBillIdsOfApproving), WithDistinctable.get());
        int personCountOfStopApprove = entryHelper.count("hpdi_bizdatabillent", "empposorgrel", getQFilter("bizdatabillid", bizDataBillIdsOfStopApprove), WithDistinctable.get());
        int personCountOfToSubmit = entryHelper.count("hpdi_bizdatabillent", "empposorgrel", getQFilter("bizdatabillid", bizDataBillIdsOfToSubmit), WithDistinctable.get());
        int personCountOfException = entryHelper.count("hpdi_bizdatabillent", "empposorgrel", getQFilter("bizdatabillid", bizDataBillIdsOfException), WithDistinctable.get());

        // 设置标签
        setLabelText("temporarystoragecount",bizDataBillIdsOfHold.size(),personCountOfHold,entryCountOfHold);
        // Every bucket writes three labels, following the naming scheme in setLabelText.
        setLabelText("underapprovalcount",bizDataBillIdsOfApproving.size(),personCountOfApproving,entryCountOfApproving);
        setLabelText("approvalfailedcount",bizDataBillIdsOfStopApprove.size(),personCountOfStopApprove,entryCountOfStopApprove);

        setLabelText("waitsubmit",bizDataBillIdsOfToSubmit.size(),personCountOfToSubmit,entryCountOfToSubmit);
        setLabelText("dataexceptioncount",bizDataBillIdsOfException.size(),personCountOfException,entryCountOfException);

        // Only the stopped-approval and exception buckets are restyled when empty. The others keep
        // their designed color.
        if (bizDataBillIdsOfStopApprove.size() == 0) {
            setForeground("approvalfailedcount");
        }
        if (bizDataBillIdsOfException.size() == 0) {
            setForeground("dataexceptioncount");
        }
    }

    /**
     * Sets three labels from one base name. For "waitsubmit", the bill count goes to "waitsubmit",
     * the person count to "waitsubmit1" and the entry count to "waitsubmit2", each shortened by
     * transferValue.
     */
    private void setLabelText(String labelName, long totalCount, long personCount, long entryCount) {
        Label label = getView().getControl(labelName);
        label.setText(transferValue(totalCount));
        label=getView().getControl(labelName+"1");
        label.setText(transferValue(personCount));
        label=getView().getControl(labelName+"2");
        label.setText(transferValue(entryCount));
    }

    /**
     * 跳转业务数据交付清单带参数
     */
    private void OpenListPage(Map<String, Object> customParam){
        // Opens the hpdi_bizdatabill list in a new main tab and passes the built map under the
        // "condition" custom parameter, with the filter scheme id set to "0".
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("hpdi_bizdatabill");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("condition", customParam);
        showParameter.setFilterSchemeId("0");
        this.getView().showForm(showParameter);
    }

    /**
     * Shortens large numbers with integer division. For example, 1,500,000 becomes "1m+", 250,000
     * becomes "250k+" and 99,999 stays "99999". Values from 100,000 to 999,999 use "k+", and
     * anything smaller is printed as it is.
     */
    private String transferValue(long value){
        String result = "";
        if (value >= 1000000) {
            result = value / 1000000 + "m+";
        } else if (value >= 100000 && value < 1000000 ) {
            result = value / 1000 + "k+";
        } else {
            result = value + "";
        }
        return result;
    }

    /**
     * Sets the control's "fc" metadata to the fixed color value "#666666" through
     * updateControlMetadata.
     */
    private void setForeground(String label) {
        Map<String, Object> ctrl = new HashMap<>();
        ctrl.put("fc", "#666666");
        this.getView().updateControlMetadata(label, ctrl);
    }

    /**
     * The first argument is used as the property name of a single "in" filter over the given ids.
     */
    private QFilter[] getQFilter(String propertyName, List<Long> bizDataBillIds) {
        return new QFilter[]{new QFilter(propertyName, "in", bizDataBillIds)};
    }
}
