/*
 * Runs the batch entry grid for welfare payer rows. At registration it finds base data columns by
 * matching grid keys to fieldnumber_alias pairs from hrcs_coordbizfieldgrp, and listens for their
 * F7 selection. Before a selection opens, helper filters for the current row's payer org are
 * added. The sinsurstd_r31 column gets an extra filter built from the payer's listed standards,
 * place of welfare and the row's bsed_r31. When the payer changes, the row's sinsurstd_r31 is
 * kept, replaced or emptied to match what the new payer lists.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.swc.hpdi.business.coordination.HpdiEmployeeCoordHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 *批量录入页面
 */
public final class HCSIEmpCoordBatchEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {


    @Override
    public void registerListener(EventObject eventObject){
        super.registerListener(eventObject);
        registerEntryGridField();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args){
        String fieldKey =  args.getProperty().getName();
        for (ChangeData changeData : args.getChangeSet()) {
            Object newValue = changeData.getNewValue();
            switch (fieldKey){
                case "welfarepayer_r31":
                    // The row is the changed row of the change set, which need not be the focused
                    // one.
                    int entryCurrentRowIndex=changeData.getRowIndex();
                    if (newValue instanceof  DynamicObject){
                        DynamicObject welfarepayerDy =(DynamicObject)newValue;
                        DynamicObjectCollection mulSinsurStdColl=welfarepayerDy.getDynamicObjectCollection("mulsinsurstd");
                        long currStdId = getModel().getEntryRowEntity("entryentity",entryCurrentRowIndex).getLong("sinsurstd_r31.id");
                        // A payer with no mulsinsurstd collection leaves nothing to match, so the
                        // standard is emptied.
                        if(mulSinsurStdColl==null){
                           getModel().setValue("sinsurstd_r31", null,entryCurrentRowIndex);
                           break;
                        }
                        Set<Long> stdIds = mulSinsurStdColl.stream().map(stdDy->stdDy.getLong("fbasedataid_id")).collect(Collectors.toSet());
                        // Ids of 0 are dropped, so an empty current standard never counts as a match.
                        stdIds.remove(0L);

                        // Example: a payer listing [11, 12] on a row holding 12 keeps 12. Listing only
                        // [11] on a row holding 0 sets 11. Listing [11, 12] on a row holding 0 empties
                        // the standard.
                        if(stdIds.contains(currStdId)){
                            break;
                        }else if(mulSinsurStdColl.size()==1) {
                            getModel().setValue("sinsurstd_r31", mulSinsurStdColl.get(0).getLong("fbasedataid_id"),entryCurrentRowIndex);
                            break;
                        }
                    }
                    //其余情况清空社保基数
                    getModel().setValue("sinsurstd_r31", null,entryCurrentRowIndex);
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit basedataEdit = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = basedataEdit.getKey();
        String[] splitKeys = HRStringUtils.split(key, '_');
        // Only keys with exactly one underscore go on; sinsurstd_r31 splits into two parts, while
        // a key with more underscores is ignored.
        if (splitKeys.length != 2) return;
        //获取下拉列表框对应的业务对象实体标识
        String coordBizObjectAlias = HpdiEmployeeCoordHelper.getCoordBizObjectAlias(key);
        if (HRStringUtils.isNotEmpty(coordBizObjectAlias)) {
            int entryCurrentRowIndex=this.getModel().getEntryCurrentRowIndex("entryentity");
            // The org used for every column's filters is taken from the current row's payer.
            long orgId = this.getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex).getLong("welfarepayer_r31.org.id");
            String ctrlStrategy = "";
            // An empty control strategy string is passed to the helper.
            List<QFilter> qFilters = HpdiEmployeeCoordHelper.matchFilesForField(key, orgId,ctrlStrategy);
            if (qFilters != null && qFilters.size() > 0) {
                // These go into the list show parameter's own filter list, whereas the sinsurstd
                // filter below is added as a custom filter on the event.
                ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                listShowParameter.getListFilterParameter().getQFilters().addAll(qFilters);
            }
            //对社保基数特殊处理
            if(HRStringUtils.equals("sinsurstd_r31",key)){
                addSinsurStdFilter(beforeF7SelectEvent, entryCurrentRowIndex);
            }
        }
    }


    /**
     * 对社保基数特殊处理
     * @param arg
     */
    private void addSinsurStdFilter(BeforeF7SelectEvent arg, int entryCurrentRowIndex) {
        this.getModel().getDataEntity(true);
        // A payer must be chosen on the row first; without one the selection is cancelled with a
        // tip.
        DynamicObject welfarepayerDy = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex).getDynamicObject("welfarepayer_r31");
        if (welfarepayerDy == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择实际参保单位。",
                    "HCSIEmpCoordVerifBillEdit_0", "swc-hpdi-formplugin", new Object[0]));
            arg.setCancel(true);
            return;
        }
        Long orgId = welfarepayerDy.getLong("org.id");
        // The base conditions are enabled, status C and current version, joined with the
        // sitbs_sinsurstd permission filter for the payer's org.
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and("status", "=", "C");
        filter.and("iscurrentversion", "=", Boolean.TRUE);
        // 社保基数数据权限控制
        filter.and(SWCPermissionServiceHelper.getBaseDataFilter("sitbs_sinsurstd", orgId));
        //企业险种
        DynamicObjectCollection mulSinsurStdColl = welfarepayerDy.getDynamicObjectCollection("mulsinsurstd");
        // Only a non-empty mulsinsurstd narrows by id; with none, every standard meeting the other
        // conditions is offered.
        if (mulSinsurStdColl != null && !mulSinsurStdColl.isEmpty()){
            List<Long> sinsurStdIds = mulSinsurStdColl.stream().map(stdDy->stdDy.getLong("fbasedataid_id")).collect(Collectors.toList());
            filter.and("id", "in", sinsurStdIds);
        }
        //判断是否相同工作参保地
        if ("same".equals(welfarepayerDy.getString("sinsurstdcontrol"))){
            //社保基数表参保地是否属于实际参保单位的福利档案的工作参保地
            filter.and("insurarea","=",welfarepayerDy.getLong("placeofwelfare.id"));
        }
        //生效日期
        Date bsed = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex).getDate("bsed_r31");
        // With no bsed_r31 on the row, no date limit is applied.
        if (bsed != null){
            //最早生效日期需不晚于该行生效日期
           filter.and("firstbsed", "<=", bsed);
        }
        arg.addCustomQFilter(filter);
    }


    /**
     * 为分录中的基础资料字段注册F7选择监听
     */
    private void registerEntryGridField() {
        // Collects the grid's field keys, then scans every hrcs_coordbizfieldgrp entry of
        // fieldtype dynamicobject and builds the key fieldnumber_alias. For example, fieldnumber
        // sinsurstd with alias r31 gives sinsurstd_r31. Only keys present in the grid get this
        // plugin as F7 listener, with their control cast to BasedataEdit.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        List<FieldEdit> entryFields = entryGrid.getFieldEdits();
        List<String> propertyNames = new ArrayList<>(entryFields.size());
        for (FieldEdit entryField : entryFields) {
            propertyNames.add(entryField.getKey());
        }

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrcs_coordbizfieldgrp");
        // An empty filter array loads every record, reading only the alias and the entry's
        // fieldnumber and fieldtype.
        DynamicObject[] coordBizFieldGrps = hrBaseServiceHelper.load("alias,entryentity.fieldnumber,entryentity.fieldtype", new QFilter[0]);
        for(DynamicObject coordBizFieldGrp : coordBizFieldGrps) {
            DynamicObjectCollection entryentity = coordBizFieldGrp.getDynamicObjectCollection("entryentity");
            String alias = coordBizFieldGrp.getString("alias");

            for (DynamicObject dynamicObject : entryentity) {
                String fieldType = dynamicObject.getString("fieldtype");
                if (HRStringUtils.equals(fieldType, "dynamicobject")) {
                    String fieldNumber = dynamicObject.getString("fieldnumber");
                    String fieldKey = fieldNumber + "_" + alias;
                    if (propertyNames.contains(fieldKey)) {
                        BasedataEdit basedataEdit = getControl(fieldKey);
                        basedataEdit.addBeforeF7SelectListener(this);
                    }
                }
            }
        }
    }
}
