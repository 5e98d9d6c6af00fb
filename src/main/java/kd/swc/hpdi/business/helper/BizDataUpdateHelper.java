/*
 * Helpers of the business-data batch modify page: the column types of its schema, the checks of edited
 * cells, and the data locks an update holds from the list's modify until the page is left.
 */
package kd.swc.hpdi.business.helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;

/**
 * @desc 业务数据批量修改帮助类
 */
public class BizDataUpdateHelper {

    /** 列类型 columnType 与业务项目数据类型编码的对应 */
    public static final Map<String, String> DATA_TYPE_MAP;

    private static final String SWC_HPDI_BUSINESS = "swc-hpdi-business";

    /** 数据锁：表单标识#数据 id 与持有锁的操作 */
    private static final Map<String, String> MUTEX = new ConcurrentHashMap<>(16);

    static {
        Map<String, String> map = new LinkedHashMap<>(8);
        map.put("TEXT", "1030_S");
        map.put("DECIMAL", "1010_S");
        map.put("AMOUNT", "1020_S");
        map.put("DATETIME", "1050_S");
        map.put("BASEDATA", "BASEDATA");
        // The map is wrapped as unmodifiable so callers cannot change it, and its iteration order
        // stays the insertion order above.
        DATA_TYPE_MAP = java.util.Collections.unmodifiableMap(map);
    }

    /**
     * 校验修改的值是否符合本行业务项目
     */
    public void checkValue(IFormView view, ChangeData changeData, String newValue, String fieldKey) {
        // The whole check is delegated to BizDataBillEntryCheckingHelper.
        BizDataBillEntryCheckingHelper.checkValue(view, changeData, newValue, fieldKey);
    }

    /**
     * 失效日期不能早于本行生效日期
     */
    public void checkExpiryDate(IFormView view, ChangeData changeData) {
        Date expiryDate = (Date) changeData.getNewValue();
        Date effectiveDate = changeData.getDataEntity().getDate("effectivedate");
        // A row with no effective date is not checked. An expiry on the same day passes because
        // before is strict. The check only shows a notification and does not revert the value.
        if (effectiveDate != null && expiryDate.before(effectiveDate)) {
            view.showErrorNotification(ResManager.loadKDString("第{0}行：失效日期不能早于生效日期。",
                    "BizDataUpdateHelper_0", SWC_HPDI_BUSINESS, String.valueOf(changeData.getRowIndex() + 1)));
        }
    }

    /**
     * 生效日期须在业务项目的最早、最晚生效日期之间（与失效日期的先后在保存时校验）
     */
    public void checkEffectiveDate(IFormView view, ChangeData changeData, DynamicObject bizItem, String bizDataType) {
        Date effectiveDate = (Date) changeData.getNewValue();
        // The grid row index is zero-based, so 1 is added for the message.
        String rowNo = String.valueOf(changeData.getRowIndex() + 1);
        Date earliestDate = bizItem.getDate("earliestdate");
        Date lastDate = bizItem.getDate("lastdate");
        // A new formatter is created on each call, so it is never shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The earliest bound is tested first and only one message is shown. Both bounds are
        // inclusive.
        if (earliestDate != null && effectiveDate.before(earliestDate)) {
            view.showErrorNotification(ResManager.loadKDString("第{0}行：生效日期不能早于业务项目“{1}”的最早生效日期{2}。",
                    "BizDataUpdateHelper_1", SWC_HPDI_BUSINESS, rowNo, bizItem.getString("name"),
                    format.format(earliestDate)));
        } else if (lastDate != null && effectiveDate.after(lastDate)) {
            view.showErrorNotification(ResManager.loadKDString("第{0}行：生效日期不能晚于业务项目“{1}”的最晚生效日期{2}。",
                    "BizDataUpdateHelper_2", SWC_HPDI_BUSINESS, rowNo, bizItem.getString("name"),
                    format.format(lastDate)));
        }
    }

    /**
     * 被其他操作锁定的数据的提示，无时为空
     */
    public List<String> checkMutex(String billFormId, List<Long> dataIds) {
        List<String> msgs = new ArrayList<>(10);
        for (Long dataId : dataIds) {
            // The key combines the form id and the data id, so equal ids under different forms do
            // not collide.
            String opKey = MUTEX.get(billFormId + "#" + dataId);
            if (opKey != null) {
                msgs.add(ResManager.loadKDString("数据（{0}）正在被其他操作（{1}）锁定，请稍后再试。",
                        "BizDataUpdateHelper_3", SWC_HPDI_BUSINESS, String.valueOf(dataId), opKey));
            }
        }
        return msgs;
    }

    /**
     * 锁定全部数据，任一已被锁定时不锁定并返回 false
     */
    public boolean requireMutex(String billFormId, List<Long> dataIds, String opKey) {
        // Synchronizing on MUTEX makes the check and the puts one step among requireMutex callers.
        // Any existing lock blocks the request, even one held under the same opKey. An empty id
        // list returns true.
        synchronized (MUTEX) {
            if (!checkMutex(billFormId, dataIds).isEmpty()) {
                return false;
            }
            for (Long dataId : dataIds) {
                MUTEX.put(billFormId + "#" + dataId, opKey);
            }
            return true;
        }
    }

    /**
     * 释放该操作持有的数据锁，空 id 跳过
     */
    public void releaseMutex(String billFormId, List<Long> dataIds, String opKey) {
        for (Long dataId : dataIds) {
            if (dataId != null) {
                // The two-argument remove deletes the key only while it still maps to this opKey,
                // so locks held by other operations stay.
                MUTEX.remove(billFormId + "#" + dataId, opKey);
            }
        }
    }
}
