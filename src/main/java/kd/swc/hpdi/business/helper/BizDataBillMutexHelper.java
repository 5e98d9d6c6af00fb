/*
 * Bill locks of the business-data bills: an operation takes the lock of the bills it works on, and
 * others are refused while it is held.
 */
package kd.swc.hpdi.business.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * @desc 提报单占用标识帮助类
 */
public final class BizDataBillMutexHelper {

    /**
     * 单据主键 -> 占用的操作
     */
    private static final Map<Long, String> LOCKS = new ConcurrentHashMap<>(16);

    private BizDataBillMutexHelper() {
    }

    /**
     * 占用单据，任一单据已被占用时不占用并返回 false
     */
    public static synchronized boolean requireBillMutex(List<Long> billIds, String opKey) {
        if (!checkBillMutex(billIds).isEmpty()) {
            return false;
        }
        billIds.forEach(id -> LOCKS.put(id, opKey));
        return true;
    }

    /**
     * 已被占用单据的提示，无占用时为空列表
     */
    public static List<String> checkBillMutex(List<Long> billIds) {
        List<String> messages = new ArrayList<>(billIds.size());
        for (Long billId : billIds) {
            if (LOCKS.containsKey(billId)) {
                DynamicObject bill = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.queryOne(billId);
                messages.add(ResManager.loadKDString("提报单（{0}）正在被其他操作占用，请稍后再试。", "BizDataBillMutexHelper_0",
                        "swc-hpdi-business", new Object[] {bill == null ? String.valueOf(billId) : bill.getString("billno")}));
            }
        }
        return messages;
    }

    /**
     * 释放单据在该操作上的占用
     */
    public static void releaseBillMutex(Long billId, String opKey) {
        LOCKS.remove(billId, opKey);
    }

    public static void releaseBillMutex(List<Long> billIds, String opKey) {
        billIds.forEach(id -> releaseBillMutex(id, opKey));
    }
}
