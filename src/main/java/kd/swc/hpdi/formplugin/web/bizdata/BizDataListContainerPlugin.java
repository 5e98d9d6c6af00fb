/*
 * The container pages of the business-data lists: hpdi_bizdatalist holds the vertical lists
 * (circlepage: hpdi_circlebizdata, notcirclepage: hpdi_notcirclebizdata) and hpdi_bizdataherizonlist
 * holds the horizontal record list (hpdi_bizdatarecord) of one business-data template. The openers
 * (the home page cards, the bill's "view data") send "condition", the template and its items to the
 * container; the embedded lists read "condition" and the template from their own show parameter, and
 * the record list reads the template id, the chosen item ids and the roll-back flag from the app cache
 * "bizdatagroupcacheid" under its own page id. This plug-in hands them on before the lists open.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.formplugin.web.SWCBaseFormPlugin;

/**
 * @desc 业务数据列表容器页面插件
 */
public class BizDataListContainerPlugin extends SWCBaseFormPlugin {

    private static final String HORIZON_LIST_FORM = "hpdi_bizdataherizonlist";

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        Object bizItemGroupId = getView().getFormShowParameter().getCustomParam("bizitemgroup");
        if (HORIZON_LIST_FORM.equals(getView().getFormId()) && bizItemGroupId != null) {
            getModel().setValue("bizitemgroup", Long.valueOf(bizItemGroupId.toString()));
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        if (HORIZON_LIST_FORM.equals(getView().getFormId())) {
            showRecordList();
        } else {
            showBizDataList("circlepage", "hpdi_circlebizdata");
            showBizDataList("notcirclepage", "hpdi_notcirclebizdata");
        }
    }

    /**
     * 竖表：每个页签嵌入一个业务数据列表，传递过滤条件
     */
    private void showBizDataList(String tabKey, String billFormId) {
        getView().showForm(listParameter(tabKey, billFormId));
    }

    /**
     * 横表：以列表页面id为键把业务数据模板、业务项目、回算标识写入应用缓存，再嵌入业务数据记录列表
     */
    private void showRecordList() {
        FormShowParameter showParameter = getView().getFormShowParameter();
        ListShowParameter parameter = listParameter("listpanel", "hpdi_bizdatarecord");
        String listPageId = getView().getPageId() + "_hpdi_bizdatarecord";
        parameter.setPageId(listPageId);
        ISWCAppCache appCache = SWCAppCache.get("bizdatagroupcacheid");
        DynamicObject bizItemGroup = (DynamicObject) getModel().getValue("bizitemgroup");
        if (bizItemGroup != null) {
            appCache.put(listPageId + "_cachegroupid", bizItemGroup.getLong("id"));
            List<Long> bizItemIds = new ArrayList<>(10);
            List<Object> chosenIds = showParameter.getCustomParam("mulBizItemIds");
            if (chosenIds != null) {
                chosenIds.forEach(id -> bizItemIds.add(Long.valueOf(id.toString())));
            } else {
                bizItemGroup.getDynamicObjectCollection("entryentity")
                        .forEach(entry -> bizItemIds.add(entry.getLong("bizitem.id")));
            }
            appCache.put(listPageId + "_mulbizitemid", SerializationUtils.serializeToBase64(bizItemIds));
            parameter.setCustomParam("bizitemgroup", SerializationUtils.serializeToBase64(bizItemGroup));
        }
        if ("1".equals(showParameter.getCustomParam("rollbackpage"))) {
            appCache.put(listPageId + "_rollbackpage", "1");
            parameter.setCustomParam("usageStatus", showParameter.getCustomParam("usageStatus"));
        }
        getView().showForm(parameter);
    }

    private ListShowParameter listParameter(String targetKey, String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        Map<String, Object> condition = getView().getFormShowParameter().getCustomParam("condition");
        if (condition != null) {
            parameter.setCustomParam("condition", condition);
        }
        return parameter;
    }
}
