/*
 * Service calls of the business-data application.
 */
package kd.swc.hpdi.business.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;

/**
 * @desc 业务数据服务工具类
 */
public final class HPDIServiceUtils {

    private HPDIServiceUtils() {
    }

    /**
     * 查询提报节点时间：业务数据模板（bizitemgroupid，创建组织 org）下各业务项目提报时间的最早开始与最晚结束，
     * 无提报时间时 starttime/endtime 为空；periodnumber 为所提报的薪资期间
     */
    public static Map<String, Object> queryPayNodeTime(Map<String, Object> param) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("starttime", null);
        result.put("endtime", null);
        QFilter filter = new QFilter("id", "=", param.get("bizitemgroupid"));
        if (param.get("org") != null && ((Number) param.get("org")).longValue() != 0L) {
            filter.and(new QFilter("createorg.id", "=", param.get("org")));
        }
        DynamicObjectCollection rows = HPDIDataServiceHelper.HSBS_BIZITEMGROUP_HELPER.queryOriginalCollection(
                "entryentity.submitstartdate as start, entryentity.submitenddate as end", new QFilter[] {filter});
        for (DynamicObject row : rows) {
            Date start = (Date) row.get("start");
            Date end = (Date) row.get("end");
            if (start != null && (result.get("starttime") == null || start.before((Date) result.get("starttime")))) {
                result.put("starttime", start);
            }
            if (end != null && (result.get("endtime") == null || end.after((Date) result.get("endtime")))) {
                result.put("endtime", end);
            }
        }
        return result;
    }
}
