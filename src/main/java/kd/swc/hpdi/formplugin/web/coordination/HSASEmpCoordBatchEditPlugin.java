/*
 * Attaches picker filters to basedata columns of the entryentity grid in a batch edit form for
 * payroll employee coordination data. registerListener loads every hrcs_coordbizfieldgrp record.
 * For each field whose type is dynamicobject, it builds the column key as fieldnumber plus "_"
 * plus the group alias, and only keys that exist in the grid get this class as their before-picker
 * listener. beforeF7Select then adds the hsas employee group filter, the enable filter and the
 * status filter when the empgroup_r11 column is picked. getCurrentFocusRowsIndex reports the
 * grid's first focused row.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.coordination.api.HrDataCoordBizService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 薪资核算雇员业务信息跨域批量修改表单插件
 */
public final class HSASEmpCoordBatchEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);

        // 给分录中存在的基础资料字段添加beforeF7Select监听
        EntryGrid grid = this.getView().getControl("entryentity");
        List<FieldEdit> entryFields = grid.getFieldEdits();
        // Grid field keys are collected first, so configured fields absent from this grid are
        // skipped instead of being looked up as controls.
        List<String> propertyNames = new ArrayList<>(entryFields.size());
        for (FieldEdit entryField : entryFields) {
            propertyNames.add(entryField.getKey());
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrcs_coordbizfieldgrp");
        DynamicObject[] coordBizFieldGrps =
            hrBaseServiceHelper.load("alias,entryentity.fieldnumber,entryentity.fieldtype", new QFilter[0]);

        for (DynamicObject coordBizFieldGrp : coordBizFieldGrps) {
            DynamicObjectCollection entryentity = coordBizFieldGrp.getDynamicObjectCollection("entryentity");
            String alias = coordBizFieldGrp.getString("alias");
            for (DynamicObject dynamicObject : entryentity) {
                String fieldType = dynamicObject.getString("fieldtype");
                if (!HRStringUtils.equals(fieldType, "dynamicobject")) {
                    continue;
                }
                String fieldNumber = dynamicObject.getString("fieldnumber");
                // For example, field number empgroup in a group whose alias is r11 yields the key
                // empgroup_r11.
                String fieldKey = fieldNumber + "_" + alias;
                if (!propertyNames.contains(fieldKey)) {
                    continue;
                }
                BasedataEdit basedataEdit = this.getControl(fieldKey);
                basedataEdit.addBeforeF7SelectListener(this);
            }
        }

    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit basedataEdit = (BasedataEdit)beforeF7SelectEvent.getSource();
        // 当前对应的字段
        IDataEntityProperty property = beforeF7SelectEvent.getProperty();
        String name = property.getName();
        // Other registered columns reach this method too but get no extra filter; the name match
        // ignores case.
        if ("empgroup_r11".equalsIgnoreCase(name)) {
            beforeF7SelectEvent.getCustomQFilters()
                .addAll(Arrays.asList(HrDataCoordBizService.getEmpGroupQfilter("hsas"),
                    HrDataCoordBizService.getEnableQFilter(), HrDataCoordBizService.getStatusQFilter()));
        }
    }

    /**
     * 获取当前焦点所在行
     *
     * @return 焦点行索引，没有焦点行时返回-1
     */
    public int getCurrentFocusRowsIndex() {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // Focus rows come from the client-side entry state of entryentity, not from the data
        // model.
        int[] focusRows = proxy.getEntryState("entryentity").getFocusRows();
        if (focusRows.length == 0) {
            return -1;
        }
        // When several rows are focused, only the first index in the array is returned.
        return focusRows[0];
    }

}
