/*
 * Data locks of the batch modify: rows of a bill form (list) held by an operation until it releases them.
 */
package kd.swc.hpdi.business.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;

/**
 * @desc 业务数据修改帮助类（数据互斥）
 */
public class BizDataUpdateHelper {

    /** 列表单据标识_数据id -> 占用的操作 */
    private static final Map<String, String> LOCKS = new ConcurrentHashMap<>();

    private static String lockKey(String billFormId, Long dataId) {
        return billFormId + "_" + dataId;
    }

    /**
     * 被其他操作占用的数据，每条一个提示；无占用时为空
     */
    public List<String> checkMutex(String billFormId, List<Long> dataIds) {
        List<String> msgs = new ArrayList<>(10);
        for (Long dataId : dataIds) {
            String opKey = LOCKS.get(lockKey(billFormId, dataId));
            if (opKey != null) {
                msgs.add(ResManager.loadKDString("数据（ID：{0}）正在被其他用户修改，请稍后再试。", "BizDataUpdateHelper_0",
                        "swc-hpdi-business", String.valueOf(dataId)));
            }
        }
        return msgs;
    }

    /**
     * 锁定全部数据，任一已被占用则一条也不锁并返回 false
     */
    public boolean requireMutex(String billFormId, List<Long> dataIds, String opKey) {
        synchronized (BizDataUpdateHelper.class) {
            if (!checkMutex(billFormId, dataIds).isEmpty()) {
                return false;
            }
            for (Long dataId : dataIds) {
                LOCKS.put(lockKey(billFormId, dataId), opKey);
            }
            return true;
        }
    }

    /**
     * 释放该操作锁定的数据
     */
    public void releaseMutex(String billFormId, List<Long> dataIds, String opKey) {
        synchronized (BizDataUpdateHelper.class) {
            for (Long dataId : dataIds) {
                if (dataId != null) {
                    LOCKS.remove(lockKey(billFormId, dataId), opKey);
                }
            }
        }
    }
}
