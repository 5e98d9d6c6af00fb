/*
 * The texts the form plug-ins show, in one place.
 */
package kd.swc.hpdi.formplugin.web;

import kd.bos.dataentity.resource.ResManager;

/**
 * @desc 表单插件多语言文本
 */
public final class HPDIResMgrFormPlugin {

    /**
     * The private constructor means the class only offers static text getters.
     */
    private HPDIResMgrFormPlugin() {
    }

    /**
     * Each call loads its text again through ResManager; nothing is cached in this class.
     */
    public static String getMsgOfRefreshTransStatusSuccess() {
        return text("刷新推送状态成功。", "0");
    }

    /**
     * The message asking the user to choose a business-data template before continuing.
     */
    public static String getMsgOfSelectBizItemGroupFirst() {
        return text("请先选择“业务数据模板”。", "1");
    }

    /**
     * The resource project for every text here. Being static final, it is set before any getter
     * runs, even though it is declared between methods.
     */
    private static final String PROJECT = "swc-hpdi-formplugin";

    /**
     * Resource keys are HPDIResMgrFormPlugin_ plus the suffix: numbers for messages, NameOf... for
     * field captions and PairNameOf... for option captions.
     */
    private static String text(String text, String key) {
        return ResManager.loadKDString(text, "HPDIResMgrFormPlugin_" + key, PROJECT);
    }

    /**
     * The NameOf getters give captions for fields; each key suffix repeats the getter's name.
     */
    public static String getNameOfApproveDesc() {
        return text("审核说明", "NameOfApproveDesc");
    }

    public static String getNameOfBizDataCode() {
        return text("业务数据编码", "NameOfBizDataCode");
    }

    public static String getNameOfBizDataStatus() {
        return text("提报状态", "NameOfBizDataStatus");
    }

    public static String getNameOfBizItem() {
        return text("业务项目", "NameOfBizItem");
    }

    public static String getNameOfCalFrequency() {
        return text("计算频度", "NameOfCalFrequency");
    }

    /**
     * This caption reads 币种, while the vertical modify service's column uses 币别 under its own key.
     */
    public static String getNameOfCurrency() {
        return text("币种", "NameOfCurrency");
    }

    public static String getNameOfDataApproveStatus() {
        return text("数据审核状态", "NameOfDataApproveStatus");
    }

    public static String getNameOfEffectiveDate() {
        return text("生效日期", "NameOfEffectiveDate");
    }

    /**
     * The caption for the employment relation, the empposorgrel field read by the grid helper.
     */
    public static String getNameOfEmpposorgrel() {
        return text("任职经历", "NameOfEmpposorgrel");
    }

    public static String getNameOfErrorMsg() {
        return text("错误信息", "NameOfErrorMsg");
    }

    public static String getNameOfExpireDate() {
        return text("失效日期", "NameOfExpireDate");
    }

    public static String getNameOfPayrollGrp() {
        return text("薪资核算组", "NameOfPayrollGrp");
    }

    public static String getNameOfRemark() {
        return text("备注", "NameOfRemark");
    }

    public static String getNameOfSubmitError() {
        return text("提报错误", "NameOfSubmitError");
    }

    public static String getNameOfTransSalaryStatus() {
        return text("转薪状态", "NameOfTransSalaryStatus");
    }

    public static String getNameOfValue() {
        return text("值", "NameOfValue");
    }

    /**
     * In the PairNameOf getters, the trailing digit is a fixed part of the key and is not computed
     * from any stored value here.
     */
    public static String getPairNameOfBizDataStatus0() {
        return text("提报成功", "PairNameOfBizDataStatus0");
    }

    public static String getPairNameOfBizDataStatus1() {
        return text("提报失败", "PairNameOfBizDataStatus1");
    }

    public static String getPairNameOfDataApproveStatus0() {
        return text("不通过", "PairNameOfDataApproveStatus0");
    }

    /**
     * isprimary option captions: suffix 0 gives 是 and suffix 1 gives 否.
     */
    public static String getPairNameOfIsPrimary0() {
        return text("是", "PairNameOfIsPrimary0");
    }

    public static String getPairNameOfIsPrimary1() {
        return text("否", "PairNameOfIsPrimary1");
    }

    /**
     * Position option captions: 0 main position, 1 part-time, 2 secondment.
     */
    public static String getPairNameOfPosition0() {
        return text("主任职", "PairNameOfPosition0");
    }

    public static String getPairNameOfPosition1() {
        return text("兼职", "PairNameOfPosition1");
    }

    public static String getPairNameOfPosition2() {
        return text("借调", "PairNameOfPosition2");
    }

    /**
     * Submit-error option captions, one getter per suffix.
     */
    public static String getPairNameOfSubmitError0() {
        return text("超过输入次数", "PairNameOfSubmitError0");
    }

    public static String getPairNameOfSubmitError1() {
        return text("不在时间窗口内", "PairNameOfSubmitError1");
    }

    public static String getPairNameOfSubmitError2() {
        return text("数据审批不通过", "PairNameOfSubmitError2");
    }

    public static String getPairNameOfSubmitError5() {
        return text("其他", "PairNameOfSubmitError5");
    }

    public static String getPairNameOfSubmitError6() {
        return text("业务项目不可用", "PairNameOfSubmitError6");
    }
}
