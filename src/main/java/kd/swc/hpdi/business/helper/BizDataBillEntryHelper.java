/*
 * Helpers on the entry of business data: the item columns of a horizontal item group.
 */
package kd.swc.hpdi.business.helper;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc 业务数据分录帮助类
 */
public final class BizDataBillEntryHelper {

    private BizDataBillEntryHelper() {
    }

    /**
     * 横向业务数据模板的业务项目，key 为项目列的字段标识（业务项目编码小写），无模板时为空
     */
    public static Map<String, DynamicObject> getHorizontalBizItemMap(DynamicObject bizItemGroup) {
        Map<String, DynamicObject> bizItemMap = new LinkedHashMap<>(16);
        if (bizItemGroup == null) {
            return bizItemMap;
        }
        for (DynamicObject entry : bizItemGroup.getDynamicObjectCollection("entryentity")) {
            DynamicObject bizItem = entry.getDynamicObject("bizitem");
            if (bizItem != null) {
                bizItemMap.put(bizItem.getString("number").toLowerCase(Locale.ROOT), bizItem);
            }
        }
        return bizItemMap;
    }
}
