/*
 * Bill locks: a business-data bill held under a lock type (its own edit, or a batch modify of its data)
 * until released.
 */
package kd.swc.hpdi.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

/**
 * @desc 业务数据提报单互斥帮助类
 */
public final class BizDataBillMutexHelper {

    private static final String MUTEX_REGION = "hpdi_bizdatabillmutex";

    private BizDataBillMutexHelper() {
    }

    /**
     * 数据所属的提报单（申请单号 applyno 即单据编号 billno），去重
     */
    public static List<Long> getBillIdsByDataIds(SWCDataServiceHelper dataHelper, List<Long> dataIds) {
        Set<String> applyNos = new LinkedHashSet<>(16);
        for (DynamicObject data : dataHelper.query("applyno", new QFilter[] {new QFilter("id", "in", dataIds)})) {
            if (data.getString("applyno") != null) {
                applyNos.add(data.getString("applyno"));
            }
        }
        List<Long> billIds = new ArrayList<>(10);
        if (applyNos.isEmpty()) {
            return billIds;
        }
        for (DynamicObject bill : HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.query("id",
                new QFilter[] {new QFilter("billno", "in", applyNos)})) {
            billIds.add(bill.getLong("id"));
        }
        return billIds;
    }

    /**
     * 已被锁定的提报单，每张一个提示；从不返回 null
     */
    public static List<String> checkBillMutex(List<Long> billIds) {
        ISWCAppCache cache = SWCAppCache.get(MUTEX_REGION);
        List<String> msgs = new ArrayList<>(10);
        for (Long billId : billIds) {
            if (cache.get(String.valueOf(billId), String.class) != null) {
                DynamicObject bill = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.queryOne("billno", billId);
                msgs.add(ResManager.loadKDString("业务数据提报单{0}正在被其他用户处理，请稍后再试。", "BizDataBillMutexHelper_0",
                        "swc-hpdi-business", bill == null ? String.valueOf(billId) : bill.getString("billno")));
            }
        }
        return msgs;
    }

    /**
     * 锁定全部提报单，任一已被锁定则一张也不锁并返回 false
     */
    public static boolean requireBillMutex(List<Long> billIds, String lockType) {
        synchronized (BizDataBillMutexHelper.class) {
            if (!checkBillMutex(billIds).isEmpty()) {
                return false;
            }
            ISWCAppCache cache = SWCAppCache.get(MUTEX_REGION);
            for (Long billId : billIds) {
                cache.put(String.valueOf(billId), lockType);
            }
            return true;
        }
    }

    /**
     * 释放该锁类型锁定的提报单
     */
    public static void releaseBillMutex(List<Long> billIds, String lockType) {
        synchronized (BizDataBillMutexHelper.class) {
            ISWCAppCache cache = SWCAppCache.get(MUTEX_REGION);
            for (Long billId : billIds) {
                if (lockType.equals(cache.get(String.valueOf(billId), String.class))) {
                    cache.remove(String.valueOf(billId));
                }
            }
        }
    }

    public static void releaseBillMutex(long billId, String lockType) {
        releaseBillMutex(Arrays.asList(billId), lockType);
    }
}
