/*
 * Customises the batch-edit grid of change verification bills: after binding it freezes the
 * employee name and number columns, and at listener registration it attaches itself as the F7
 * listener to every basedata column of entryentity whose key is built as fieldnumber_alias from
 * the hrcs_coordbizfieldgrp records. When such an F7 opens, beforeF7Select takes the alias from
 * the key and, if the grid has an org_<alias> column, reads the organization from the focused row.
 * It then appends the filters returned by HpdiEmployeeCoordHelper to the lookup list.
 * registerListener must run first, because beforeF7Select only fires for the controls it
 * registered.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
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

/**
 * 变动核对单批量编辑插件
 *
 */
public final class EmpCoordBatchEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // Column keys are collected first so setColumnProperty is only applied to columns the grid
        // really has; a layout without empname or empnumber is left as it is.
        List<String> fields = entryGrid.getItems().stream().map(Control::getKey).collect(Collectors.toList());
        if (fields.contains("empname")) {
            entryGrid.setColumnProperty("empname", "isFixed", Boolean.TRUE);
        }
        if (fields.contains("empnumber")) {
            entryGrid.setColumnProperty("empnumber", "isFixed", Boolean.TRUE);
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // Only the keys of the grid's field editors count, so a configured field that is not a
        // column of entryentity gets no listener.
        List<FieldEdit> entryFields = entryGrid.getFieldEdits();
        List<String> propertyNames = new ArrayList<>(entryFields.size());
        for (FieldEdit entryField : entryFields) {
            propertyNames.add(entryField.getKey());
        }
        // 注册所有基础资料(动态实体)类型字段的F7监听事件
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrcs_coordbizfieldgrp");
        // The empty filter array loads every field group; each group's alias becomes the suffix of
        // the column keys it contributes.
        DynamicObject[] coordBizFieldGrps = hrBaseServiceHelper.load("alias,entryentity.fieldnumber,entryentity.fieldtype",
                new QFilter[]{});
        for (DynamicObject coordBizFieldGrp : coordBizFieldGrps) {
            DynamicObjectCollection entryentity = coordBizFieldGrp.getDynamicObjectCollection("entryentity");
            String alias = coordBizFieldGrp.getString("alias");
            for (DynamicObject dynamicObject : entryentity) {
                String fieldType = dynamicObject.getString("fieldtype");
                if (HRStringUtils.equals(fieldType, "dynamicobject")) {
                    String fieldNumber = dynamicObject.getString("fieldnumber");
                    // Example: fieldnumber position with alias job gives the column key
                    // position_job.
                    String fieldKey = fieldNumber + "_" + alias;
                    if (propertyNames.contains(fieldKey)) {
                        BasedataEdit basedataEdit = this.getControl(fieldKey);
                        // 注册F7点击事件
                        basedataEdit.addBeforeF7SelectListener(this);
                    }
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit basedataEdit = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = basedataEdit.getKey();

        // Keys that do not split into exactly two parts on '_' get no extra filters; position_job
        // passes, while a field number that itself contains '_' does not.
        String[] splitKeys = HRStringUtils.split(key, '_');
        if (splitKeys.length != 2) {
            return;
        }

        EntryGrid entryGrid = this.getView().getControl("entryentity");
        List<FieldEdit> entryFields = entryGrid.getFieldEdits();
        List<String> propertyNames = new ArrayList<>(entryFields.size());
        for (FieldEdit entryField : entryFields) {
            propertyNames.add(entryField.getKey());
        }

        // With an empty alias nothing is added and the lookup opens with its default filters.
        String coordBizObjectAlias = HpdiEmployeeCoordHelper.getCoordBizObjectAlias(key);
        if (HRStringUtils.isNotEmpty(coordBizObjectAlias)) {
            if (!propertyNames.contains("org_" + coordBizObjectAlias)) {
                // 组织字段不在分录中时，不指定组织获取过滤条件
                List<QFilter> qFilters = HpdiEmployeeCoordHelper.matchFilesForField(key, 0L,
                        "", false);
                if (qFilters != null && qFilters.size() > 0) {
                    ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                    listShowParameter.getListFilterParameter().getQFilters().addAll(qFilters);
                }
                return;
            }
            // The organization comes from the first focused row; with no focused row orgId stays
            // 0, the same value used when the org column is absent.
            int currentFocusRow = getCurrentFocusRowsIndex();
            long orgId = 0L;
            if (currentFocusRow != -1) {
                orgId = getModel().getEntryRowEntity("entryentity", currentFocusRow).getLong("org_" + coordBizObjectAlias + ".id");
            }
            String ctrlStrategy = "";
            // 根据当前字段和组织获取对应的过滤条件
            List<QFilter> qFilters = HpdiEmployeeCoordHelper.matchFilesForField(key, orgId,
                    ctrlStrategy);
            // A null or empty result leaves the lookup's filter list untouched; otherwise the
            // filters are appended to those already set, not swapped in for them.
            if (qFilters != null && qFilters.size() > 0) {
                ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                listShowParameter.getListFilterParameter().getQFilters().addAll(qFilters);
            }
        }
    }

    /**
     * 获取当前行的index
     */
    public int getCurrentFocusRowsIndex() {
        // Returns the index of the first focused row of entryentity, or -1 when no row has focus;
        // with several focused rows only the first is used.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        int[] focusRows = proxy.getEntryState("entryentity").getFocusRows();
        if (focusRows.length == 0) {
            return -1;
        }
        return focusRows[0];
    }
}
