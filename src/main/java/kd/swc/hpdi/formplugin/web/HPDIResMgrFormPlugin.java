/*
 * Texts of the business-data forms: column and option captions, in the default language.
 */
package kd.swc.hpdi.formplugin.web;

import kd.bos.dataentity.resource.ResManager;

/**
 * @desc 业务数据界面多语言文本
 */
public final class HPDIResMgrFormPlugin {

    private static final String PROJECT = "swc-hpdi-formplugin";

    private HPDIResMgrFormPlugin() {
    }

    public static String getNameOfApproveDesc() {
        return ResManager.loadKDString("审核说明", "HPDIResMgrFormPlugin_NameOfApproveDesc", PROJECT);
    }

    public static String getNameOfBizDataCode() {
        return ResManager.loadKDString("业务数据编码", "HPDIResMgrFormPlugin_NameOfBizDataCode", PROJECT);
    }

    public static String getNameOfBizDataStatus() {
        return ResManager.loadKDString("提报状态", "HPDIResMgrFormPlugin_NameOfBizDataStatus", PROJECT);
    }

    public static String getNameOfBizItem() {
        return ResManager.loadKDString("业务项目", "HPDIResMgrFormPlugin_NameOfBizItem", PROJECT);
    }

    public static String getNameOfCalFrequency() {
        return ResManager.loadKDString("计算频度", "HPDIResMgrFormPlugin_NameOfCalFrequency", PROJECT);
    }

    public static String getNameOfCurrency() {
        return ResManager.loadKDString("币种", "HPDIResMgrFormPlugin_NameOfCurrency", PROJECT);
    }

    public static String getNameOfDataApproveStatus() {
        return ResManager.loadKDString("数据审核状态", "HPDIResMgrFormPlugin_NameOfDataApproveStatus", PROJECT);
    }

    public static String getNameOfEffectiveDate() {
        return ResManager.loadKDString("生效日期", "HPDIResMgrFormPlugin_NameOfEffectiveDate", PROJECT);
    }

    public static String getNameOfEmpposorgrel() {
        return ResManager.loadKDString("任职经历", "HPDIResMgrFormPlugin_NameOfEmpposorgrel", PROJECT);
    }

    public static String getNameOfErrorMsg() {
        return ResManager.loadKDString("错误信息", "HPDIResMgrFormPlugin_NameOfErrorMsg", PROJECT);
    }

    public static String getNameOfExpireDate() {
        return ResManager.loadKDString("失效日期", "HPDIResMgrFormPlugin_NameOfExpireDate", PROJECT);
    }

    public static String getNameOfPayrollGrp() {
        return ResManager.loadKDString("薪资核算组", "HPDIResMgrFormPlugin_NameOfPayrollGrp", PROJECT);
    }

    public static String getNameOfRemark() {
        return ResManager.loadKDString("备注", "HPDIResMgrFormPlugin_NameOfRemark", PROJECT);
    }

    public static String getNameOfSubmitError() {
        return ResManager.loadKDString("提报错误", "HPDIResMgrFormPlugin_NameOfSubmitError", PROJECT);
    }

    public static String getNameOfTransSalaryStatus() {
        return ResManager.loadKDString("转薪状态", "HPDIResMgrFormPlugin_NameOfTransSalaryStatus", PROJECT);
    }

    public static String getNameOfValue() {
        return ResManager.loadKDString("值", "HPDIResMgrFormPlugin_NameOfValue", PROJECT);
    }

    public static String getPairNameOfBizDataStatus0() {
        return ResManager.loadKDString("提报成功", "HPDIResMgrFormPlugin_PairNameOfBizDataStatus0", PROJECT);
    }

    public static String getPairNameOfBizDataStatus1() {
        return ResManager.loadKDString("提报失败", "HPDIResMgrFormPlugin_PairNameOfBizDataStatus1", PROJECT);
    }

    public static String getPairNameOfDataApproveStatus0() {
        return ResManager.loadKDString("不通过", "HPDIResMgrFormPlugin_PairNameOfDataApproveStatus0", PROJECT);
    }

    public static String getPairNameOfIsPrimary0() {
        return ResManager.loadKDString("是", "HPDIResMgrFormPlugin_PairNameOfIsPrimary0", PROJECT);
    }

    public static String getPairNameOfIsPrimary1() {
        return ResManager.loadKDString("否", "HPDIResMgrFormPlugin_PairNameOfIsPrimary1", PROJECT);
    }

    public static String getPairNameOfPosition0() {
        return ResManager.loadKDString("主任职", "HPDIResMgrFormPlugin_PairNameOfPosition0", PROJECT);
    }

    public static String getPairNameOfPosition1() {
        return ResManager.loadKDString("兼职", "HPDIResMgrFormPlugin_PairNameOfPosition1", PROJECT);
    }

    public static String getPairNameOfPosition2() {
        return ResManager.loadKDString("借调", "HPDIResMgrFormPlugin_PairNameOfPosition2", PROJECT);
    }

    public static String getPairNameOfSubmitError0() {
        return ResManager.loadKDString("超过输入次数", "HPDIResMgrFormPlugin_PairNameOfSubmitError0", PROJECT);
    }

    public static String getPairNameOfSubmitError1() {
        return ResManager.loadKDString("不在时间窗口内", "HPDIResMgrFormPlugin_PairNameOfSubmitError1", PROJECT);
    }

    public static String getPairNameOfSubmitError2() {
        return ResManager.loadKDString("数据审批不通过", "HPDIResMgrFormPlugin_PairNameOfSubmitError2", PROJECT);
    }

    public static String getPairNameOfSubmitError5() {
        return ResManager.loadKDString("其他", "HPDIResMgrFormPlugin_PairNameOfSubmitError5", PROJECT);
    }

    public static String getPairNameOfSubmitError6() {
        return ResManager.loadKDString("业务项目不可用", "HPDIResMgrFormPlugin_PairNameOfSubmitError6", PROJECT);
    }
}
