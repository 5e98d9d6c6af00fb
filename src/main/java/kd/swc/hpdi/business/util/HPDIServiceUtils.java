/*
 * Asks the payroll calendar for the start and end times of the pay node of a business-data template,
 * pay period and org (the submission window), one bill at a time or for a page of bills.
 */
package kd.swc.hpdi.business.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @desc 业务数据服务调用工具
 */
public final class HPDIServiceUtils {

    private static final SWCDataServiceHelper PAY_NODE_HELPER = new SWCDataServiceHelper("hsas_paynode");

    private HPDIServiceUtils() {
    }

    private static DynamicObject queryNode(Object bizItemGroupId, Object periodNumber, Object orgId) {
        return PAY_NODE_HELPER.queryOriginalOne("starttime, endtime", new QFilter[] {
            new QFilter("bizitemgroup", "=", bizItemGroupId), new QFilter("periodnumber", "=", periodNumber),
            new QFilter("org", "=", orgId)});
    }

    /**
     * 单张单据的薪资节点时间：{starttime, endtime}，无节点时均为 null
     *
     * @param params bizitemgroupid, periodnumber, org
     */
    public static Map<String, Object> queryPayNodeTime(Map<String, Object> params) {
        DynamicObject node = queryNode(params.get("bizitemgroupid"), params.get("periodnumber"), params.get("org"));
        Map<String, Object> result = new HashMap<>(4);
        result.put("starttime", node == null ? null : node.get("starttime"));
        result.put("endtime", node == null ? null : node.get("endtime"));
        return result;
    }

    /**
     * 批量查询薪资节点时间：{success, message, data:[{id, starttime, endtime}]}，只返回查到节点的单据
     *
     * @param params 每张单据一项：calperiodtype, bizitemgroupid, periodnumber, id, orgId
     */
    public static Map<String, Object> queryPayNodeTimes(List<Map<String, Object>> params) {
        Map<String, Object> result = new HashMap<>(4);
        JSONArray data = new JSONArray();
        try {
            for (Map<String, Object> param : params) {
                DynamicObject node = queryNode(param.get("bizitemgroupid"), param.get("periodnumber"), param.get("orgId"));
                if (node != null) {
                    JSONObject item = new JSONObject();
                    item.put("id", String.valueOf(param.get("id")));
                    item.put("starttime", node.get("starttime"));
                    item.put("endtime", node.get("endtime"));
                    data.add(item);
                }
            }
        } catch (RuntimeException e) {
            result.put("success", Boolean.FALSE);
            result.put("message", e.getMessage());
            return result;
        }
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    /**
     * 按主键查询业务数据模板
     */
    public static DynamicObject[] getBizItemGroupById(List<Long> ids) {
        return HPDIDataServiceHelper.HSBS_BIZITEMGROUP_HELPER.query(ids.toArray());
    }
}
