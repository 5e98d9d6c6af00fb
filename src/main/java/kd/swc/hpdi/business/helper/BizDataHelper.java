/*
 * Static helpers shared by the business-data plug-ins.
 */
package kd.swc.hpdi.business.helper;

import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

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
     * 按业务组织权限拼接组织过滤：有全部组织权限时不限制，否则限定在有权组织内（无权组织时查不到数据）
     */
    public static QFilter assembleOrgFilterByBizOrgPerm(String checkRightAppId) {
        HasPermOrgResult permOrgResult = SWCPermissionServiceHelper.getPermOrgs(checkRightAppId, null, null);
        if (permOrgResult.hasAllOrgPerm()) {
            return new QFilter("1", "=", 1);
        }
        return new QFilter("org", "in", permOrgResult.getHasPermOrgs());
    }
}
