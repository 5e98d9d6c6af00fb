/*
 * Static helpers shared by the business-data plug-ins.
 */
package kd.swc.hpdi.business.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;

/**
 * @desc 业务数据帮助类
 */
public final class BizDataHelper {

    private BizDataHelper() {
    }

    /**
     * 分录选中行的行号，未选中时为空数组
     */
    public static int[] getEntryIndexArrByEntryName(IFormView view, String entryKey) {
        EntryGrid entryGrid = view.getControl(entryKey);
        return entryGrid == null ? new int[0] : entryGrid.getSelectRows();
    }

    /**
     * 当前业务数据模板所用业务数据规则的版本号，无模板或无规则时为空串
     */
    public static String getRuleVersionByBizItemGroup(IFormView view) {
        DynamicObject rule = (DynamicObject) view.getModel().getDataEntity().get("bizitemgroup.bizdataobjrule");
        return rule == null || rule.getString("version") == null ? "" : rule.getString("version");
    }

    /**
     * 保存业务数据模板时同步规则版本号，模板为空时清空
     */
    public static void setRuleVersionCaseSaveBizItemGroup(IFormView view) {
        boolean hasGroup = view.getModel().getDataEntity().getDynamicObject("bizitemgroup") != null;
        view.getModel().setValue("bizdataruleversion", hasGroup ? getRuleVersionByBizItemGroup(view) : null);
    }

    /**
     * 废弃前确认
     */
    public static void abandonBeforeDo(IFormView view) {
        view.showConfirm(ResManager.loadKDString("废弃后单据将不能再修改和提交，是否继续？", "BizDataHelper_0",
                "swc-hpdi-business", new Object[0]), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener("abandon_confirm"));
    }

    /**
     * 废弃确认后执行废弃
     */
    public static void abandonCheckClose(IFormView view, MessageBoxClosedEvent evt) {
        if (MessageBoxResult.Yes.equals(evt.getResult())) {
            view.invokeOperation("doabandon");
        }
    }

    /**
     * 废弃后提示
     */
    public static void afterDoAbandon(IFormView view, AfterDoOperationEventArgs args) {
        if (args.getOperationResult().isSuccess()) {
            args.getOperationResult().setShowMessage(false);
            view.showSuccessNotification(ResManager.loadKDString("废弃成功。", "BizDataHelper_1", "swc-hpdi-business",
                    new Object[0]));
        }
    }

    /**
     * 业务数据模板是否包含轮换（循环）业务项目
     */
    public static boolean isContainLoopItem(long bizItemGroupId) {
        DynamicObjectCollection rows = HPDIDataServiceHelper.HSBS_BIZITEMGROUP_HELPER.queryOriginalCollection(
                "entryentity.bizitem.iscycle as iscycle", new QFilter[] {new QFilter("id", "=", bizItemGroupId)});
        return rows.stream().anyMatch(row -> Boolean.TRUE.equals(row.get("iscycle")));
    }

    /**
     * 距截止时间的倒计时（x天x小时x分），无截止时间为“-”，已截止为“0天0小时0分”
     */
    public static String getCountDownByTime(Date endTime, Date now) {
        if (endTime == null) {
            return "-";
        }
        long minutes = Math.max(0L, (endTime.getTime() - now.getTime()) / 60000L);
        return ResManager.loadKDString("{0}天{1}小时{2}分", "BizDataHelper_2", "swc-hpdi-business",
                new Object[] {String.valueOf(minutes / 1440), String.valueOf(minutes / 60 % 24),
                    String.valueOf(minutes % 60)});
    }
}
