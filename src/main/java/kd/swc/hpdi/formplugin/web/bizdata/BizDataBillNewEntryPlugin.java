/*
 * Plug-in of the new-entry modal of a business-data bill. BizDataBillNewEntryBillPlugin opens the
 * modal with the security flag and the bill's values as custom parameters; BizDataBillEntryBillPlugin
 * builds its grid beside this plug-in. On open the flag is checked, the bill's header values are
 * copied into the model and a row is added per picked position and business item (vertical
 * template) or per picked position (horizontal template). The grid shows the model's rows, not the
 * stored ones, because the page cache holds "newentryoperation" = "ADD". On save the rows are
 * written as the bill's stored entry rows and the modal closes, so the bill refreshes.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections.MapUtils;

/**
 * @desc 业务数据提报单 - 新增明细弹窗
 */
public final class BizDataBillNewEntryPlugin extends AbstractFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        // Only the bill's new-entry plug-in marks the parameter, so any other entry is refused.
        SWCSecurityServiceHelper.checkSwcSecurityFlag(evt);
        super.preOpenForm(evt);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // 新增明细：分录表格取界面数据
        this.getPageCache().put("newentryoperation", "ADD");
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        IDataModel model = this.getModel();
        // The model carries the bill's pk, so the entry plug-in's save check and item lookup read
        // the stored bill.
        model.getDataEntity().set("id", MapUtils.getLong(params, "id"));
        model.setValue("billno", params.get("billno"));
        model.setValue("billtype", params.get("billtype"));
        model.setValue("billstatus", params.get("billstatus"));
        model.setValue("bizitemgroup", params.get("bizItemGroupId"));
        model.setValue("calperiod", params.get("calperiodId"));
        model.setValue("org", params.get("org"));
        model.setValue("adminorg", params.get("adminOrgId"));
        List<Object> bizItemIds = (List<Object>) params.get("mulBizItemIds");
        model.setValue("mulbizitem", bizItemIds.toArray());
        // 竖表：每个任职经历每个业务项目一行；横表：每个任职经历一行
        List<Object> rowBizItemIds = BizDataBillEntryHelper.isHorizontalTable(this.getView())
                ? Collections.singletonList(null) : bizItemIds;
        List<Object> empPosOrgRelIds = (List<Object>) params.get("primaryKeyValues");
        DynamicObject[] empPosOrgRels = new SWCDataServiceHelper("hsbs_empposorgrel").query(empPosOrgRelIds.toArray());
        for (DynamicObject empPosOrgRel : empPosOrgRels) {
            for (Object bizItemId : rowBizItemIds) {
                int row = model.createNewEntryRow("entryentity");
                DynamicObject entry = model.getEntryRowEntity("entryentity", row);
                entry.set("empposorgrel", empPosOrgRel);
                if (entry.containsProperty("employee")) {
                    entry.set("employee", empPosOrgRel.get("employee"));
                }
                if (entry.containsProperty("employee_empnumber")) {
                    entry.set("employee_empnumber", empPosOrgRel.getString("employee.empnumber"));
                }
                if (bizItemId != null) {
                    model.setValue("bizitem", bizItemId, row);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        switch (key) {
            case "save":
                // Runs only after a successful save: the entry plug-in's save check may cancel it
                // first.
                if (args.getOperationResult().isSuccess()) {
                    this.saveEntryData();
                    this.getView().close();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存分录行到提报单分录
     */
    private void saveEntryData() {
        // Each grid row becomes one stored entry of the bill: fields of the same name are copied,
        // and the item values go to its inner rows, one for the row's item (vertical) or one per
        // item column with a value (horizontal), with the row's effective and expiry dates.
        Long bizDataBillId = MapUtils.getLong(this.getView().getFormShowParameter().getCustomParams(), "bizdatabillid");
        boolean horizontal = BizDataBillEntryHelper.isHorizontalTable(this.getView());
        Map<String, DynamicObject> horizontalBizItemMap = BizDataBillEntryHelper.getHorizontalBizItemMap(
                this.getModel().getDataEntity().getDynamicObject("bizitemgroup"));
        MainEntityType entType = EntityMetadataCache.getDataEntityType("hpdi_bizdatabillent");
        for (DynamicObject entry : this.getModel().getEntryEntity("entryentity")) {
            DynamicObject ent = new DynamicObject(entType);
            for (IDataEntityProperty prop : entType.getProperties()) {
                String propKey = prop.getName();
                if (!"id".equals(propKey) && !"entryentity".equals(propKey) && entry.containsProperty(propKey)) {
                    ent.set(propKey, entry.get(propKey));
                }
            }
            ent.set("bizdatabillid", bizDataBillId);
            if (!horizontal) {
                addBizItemRow(ent, entry, entry.getDynamicObject("bizitem"), entry.getString("value"));
            } else {
                for (Map.Entry<String, DynamicObject> bizItem : horizontalBizItemMap.entrySet()) {
                    Object value = entry.containsProperty(bizItem.getKey()) ? entry.get(bizItem.getKey()) : null;
                    if (value != null) {
                        addBizItemRow(ent, entry, bizItem.getValue(),
                                value instanceof Date ? SWCDateTimeUtils.format((Date) value) : String.valueOf(value));
                    }
                }
            }
            HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.saveOne(ent);
        }
    }

    private static void addBizItemRow(DynamicObject ent, DynamicObject entry, DynamicObject bizItem, String value) {
        DynamicObject bizItemRow = ent.getDynamicObjectCollection("entryentity").addNew();
        bizItemRow.set("bizitem", bizItem);
        bizItemRow.set("value", value);
        bizItemRow.set("effectivedate", entry.get("effectivedate"));
        bizItemRow.set("expirydate", entry.get("expirydate"));
    }
}
