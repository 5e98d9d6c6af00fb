/*
 * Runs on the service side of the business-data bill's save. The bill page hands over the ids of
 * the entry rows the user deleted in the option "deleteentryids" (comma-separated, e.g.
 * "12,15"); those stored entry rows are deleted here, so the page shows the rows left once it
 * reloads.
 */
package kd.swc.hpdi.opplugin.bizdata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @desc 业务数据提报单 - 保存操作插件
 */
public final class BizDataBillSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // 删除页面上已删除的分录行
        String deleteEntryIdsStr = this.getOption().getVariableValue("deleteentryids", null);
        if (SWCStringUtils.isEmpty(deleteEntryIdsStr)) {
            return;
        }
        List<Long> deleteEntryIds = new ArrayList<>(10);
        for (String entryId : deleteEntryIdsStr.split(",")) {
            deleteEntryIds.add(Long.valueOf(entryId));
        }
        HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.deleteByFilter(new QFilter[]{new QFilter("id", "in", deleteEntryIds)});
    }
}
