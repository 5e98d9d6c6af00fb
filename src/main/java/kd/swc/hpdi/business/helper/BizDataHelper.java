/*
 * Static helpers shared by the business-data plug-ins.
 */
package kd.swc.hpdi.business.helper;

import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;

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
     * 业务数据批量修改服务：HORIZONTAL 为横向（业务数据记录），否则为纵向（业务数据）
     */
    public static kd.swc.hpdi.business.service.AbstractBizDataUpdateService getBizDataUpdateService(String bizDataType) {
        return "HORIZONTAL".equalsIgnoreCase(bizDataType) ? new kd.swc.hpdi.business.service.HorBizDataUpdateService()
                : new kd.swc.hpdi.business.service.VerBizDataUpdateService();
    }
}
