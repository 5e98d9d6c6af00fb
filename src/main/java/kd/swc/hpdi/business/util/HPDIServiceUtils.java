/*
 * Service calls of the business-data application to other applications' data.
 */
package kd.swc.hpdi.business.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @desc 业务数据服务工具类
 */
public final class HPDIServiceUtils {

    private HPDIServiceUtils() {
    }

    /**
     * 提报节点时间：按业务数据模板、期间编码、组织查节点的 starttime、endtime；无节点时为空映射
     */
    public static Map<String, Object> queryPayNodeTime(Map<String, Object> params) {
        QFilter filter = new QFilter("bizitemgroup", "=", params.get("bizitemgroupid"));
        filter.and("periodnumber", "=", params.get("periodnumber"));
        filter.and("org", "=", params.get("org"));
        DynamicObject node = new SWCDataServiceHelper("hsbs_bizdatapaynode").queryOriginalOne("starttime, endtime",
                filter.toArray());
        Map<String, Object> result = new HashMap<>(4);
        if (node != null) {
            result.put("starttime", node.get("starttime"));
            result.put("endtime", node.get("endtime"));
        }
        return result;
    }

    /**
     * 按 id 查业务数据模板（含分录）
     */
    public static DynamicObject[] getBizItemGroupById(java.util.List<Long> ids) {
        return new SWCDataServiceHelper("hsbs_bizitemgroup").query(ids.toArray());
    }
}
