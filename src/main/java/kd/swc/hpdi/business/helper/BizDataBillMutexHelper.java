/*
 * Locks on business-data bills, one lock type per bill, taken all or nothing.
 */
package kd.swc.hpdi.business.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @desc 业务数据提报单互斥锁
 */
public final class BizDataBillMutexHelper {

    /** 单据id -> 锁类型 */
    private static final Map<Long, String> LOCKS = new ConcurrentHashMap<>();

    private BizDataBillMutexHelper() {
    }

    /**
     * 被占用单据的提示，每张单据一条；均未被占用时为空列表
     */
    public static List<String> checkBillMutex(List<Long> billIds) {
        // Only ids already present in LOCKS get a message. The read is not synchronized, so a lock
        // taken or released right afterwards is not seen.
        List<String> msgs = new ArrayList<>();
        List<Long> locked = new ArrayList<>();
        for (Long billId : billIds) {
            if (LOCKS.containsKey(billId)) {
                locked.add(billId);
            }
        }
        // When nothing is locked, the method returns before any bill query.
        if (locked.isEmpty()) {
            return msgs;
        }
        // There is one message per bill row returned, keyed by its billno. A locked id that has no
        // stored bill produces no message.
        for (DynamicObject bill : HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.query("id, billno",
                new QFilter[] {new QFilter("id", "in", locked)})) {
            msgs.add(ResManager.loadKDString("提报单（{0}）正在被其他操作占用，请稍后再试。", "BizDataBillMutexHelper_0",
                    "swc-hpdi-business", bill.getString("billno")));
        }
        return msgs;
    }

    /**
     * 锁定全部单据；任一单据已被占用时不锁定并返回 false
     */
    public static synchronized boolean requireBillMutex(List<Long> billIds, String lockType) {
        // Synchronized with the release methods, so the check and the puts happen as one step. The
        // lock is all or nothing: for ids [1, 2] with 2 already held, the method returns false and
        // 1 stays unlocked. An empty list returns true.
        for (Long billId : billIds) {
            if (LOCKS.containsKey(billId)) {
                return false;
            }
        }
        billIds.forEach(billId -> LOCKS.put(billId, lockType));
        return true;
    }

    public static synchronized void releaseBillMutex(List<Long> billIds, String lockType) {
        billIds.forEach(billId -> releaseBillMutex(billId, lockType));
    }

    public static synchronized void releaseBillMutex(Long billId, String lockType) {
        // The two-argument remove deletes the entry only while it still maps to this lockType, so
        // a release under a different lock type leaves another operation's lock in place.
        LOCKS.remove(billId, lockType);
    }

    /**
     * 数据所属的提报单（数据的申请单号 applyno 即提报单的单据编号 billno），去重；没有时为空列表
     */
    public static List<Long> getBillIdsByDataIds(SWCDataServiceHelper dataHelper, List<Long> dataIds) {
        // The LinkedHashSet drops duplicate applyno values and keeps the order in which they were
        // first seen. Rows with a null applyno are skipped.
        Set<String> applyNos = new LinkedHashSet<>(16);
        for (DynamicObject data : dataHelper.query("applyno", new QFilter[] {new QFilter("id", "in", dataIds)})) {
            if (data.getString("applyno") != null) {
                applyNos.add(data.getString("applyno"));
            }
        }
        List<Long> billIds = new ArrayList<>(10);
        // Returning here avoids a bill query with an empty "in" list.
        if (applyNos.isEmpty()) {
            return billIds;
        }
        // Ids come in the order the query returns them. An applyno with no matching billno adds
        // nothing.
        for (DynamicObject bill : HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.query("id",
                new QFilter[] {new QFilter("billno", "in", applyNos)})) {
            billIds.add(bill.getLong("id"));
        }
        return billIds;
    }
}
