/*
 * Form plugin for a single change verification bill. After loading, it hides the
 * view-approval-flow button unless the bill's group is outside the three listed groups and its
 * deal way is 3. At registration it becomes the F7 listener for every basedata header field named
 * fieldnumber_alias from hrcs_coordbizfieldgrp. In beforeF7Select it narrows that field's lookup
 * with filters from HpdiEmployeeCoordHelper, using the bill's own org_<alias> organization when
 * the bill has that field. The steps match the batch-edit plugin, but field names and the
 * organization come from the bill header instead of grid rows.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.coordination.EmpChangeGroupEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.swc.hpdi.business.coordination.HpdiEmployeeCoordHelper;

/**
 * 变动核对单表单插件
 */
public final class EmpCoordVerifBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void afterLoadData(EventObject evt) {
        super.afterLoadData(evt);
        // Both values are read from the loaded header; any dealway other than the string 3 leads
        // to the button being hidden.
        String group = this.getModel().getDataEntity().getString("group");
        String dealWay = this.getModel().getDataEntity().getString("dealway");
        // 信息维护、变更数据补登、变更数据撤销 屏蔽查看审批流程按钮
        if (HRStringUtils.equals(group, EmpChangeGroupEnum.MSG_CHANGE.getGroup())
                || HRStringUtils.equals(group, EmpChangeGroupEnum.CHANGE_SUPPLE.getGroup())
                || HRStringUtils.equals(group, EmpChangeGroupEnum.CHANGE_BACK.getGroup())) {
            // Returning here skips the dealway check, since the button is already hidden for these
            // groups.
            getView().setVisible(Boolean.FALSE, "bar_viewflowchart");
            return;
        }
        // 处理方式不为 3 时同样屏蔽查看审批流程按钮
        if (!HRStringUtils.equals(dealWay, "3")) {
            getView().setVisible(Boolean.FALSE, "bar_viewflowchart");
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Names come from the header's dynamic object type, so only top-level property names of
        // the bill are matched against the configured keys.
        DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDynamicObjectType().getProperties();
        // 保存单据字段名称
        List<String> propertyNames = new ArrayList<>(properties.size());
        for (IDataEntityProperty property : properties) {
            propertyNames.add(property.getName());
        }
        // 注册所有基础资料(动态实体)类型字段的F7监听事件
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrcs_coordbizfieldgrp");
        DynamicObject[] coordBizFieldGrps = hrBaseServiceHelper.load("alias,entryentity.fieldnumber,entryentity.fieldtype",
                new QFilter[]{});
        for (DynamicObject coordBizFieldGrp : coordBizFieldGrps) {
            DynamicObjectCollection entryentity = coordBizFieldGrp.getDynamicObjectCollection("entryentity");
            String alias = coordBizFieldGrp.getString("alias");
            for (DynamicObject dynamicObject : entryentity) {
                String fieldType = dynamicObject.getString("fieldtype");
                if (HRStringUtils.equals(fieldType, "dynamicobject")) {
                    String fieldNumber = dynamicObject.getString("fieldnumber");
                    // Same key rule as the batch-edit plugin: fieldnumber position with alias job
                    // must exist as property position_job.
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

        // Only keys with exactly two '_'-separated parts are handled; any other key opens the
        // lookup without extra filters.
        String[] splitKeys = HRStringUtils.split(key, '_');
        if (splitKeys.length != 2) {
            return;
        }
        DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDynamicObjectType().getProperties();

        List<String> propertyNames = new ArrayList<>(properties.size());
        for (IDataEntityProperty property : properties) {
            propertyNames.add(property.getName());
        }

        String coordBizObjectAlias = HpdiEmployeeCoordHelper.getCoordBizObjectAlias(key);
        if (HRStringUtils.isNotEmpty(coordBizObjectAlias)) {
            // Without an org_<alias> property the helper is called with org 0, an empty control
            // strategy and false, and the method returns so the organization branch below is not
            // reached.
            if (!propertyNames.contains("org_" + coordBizObjectAlias)) {
                // 组织字段不在单据中时，不指定组织获取过滤条件
                List<QFilter> qFilters = HpdiEmployeeCoordHelper.matchFilesForField(key, 0L,
                        "", false);
                if (qFilters != null && qFilters.size() > 0) {
                    ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                    listShowParameter.getListFilterParameter().getQFilters().addAll(qFilters);
                }
                return;
            }
            // The org id is read from the header, so every F7 field sharing this alias is filtered
            // by the same organization.
            long orgId = this.getModel().getDataEntity().getLong("org_" + coordBizObjectAlias + ".id");
            String ctrlStrategy = "";
            // 根据当前字段和组织获取对应的过滤条件
            List<QFilter> qFilters = HpdiEmployeeCoordHelper.matchFilesForField(key, orgId,
                    ctrlStrategy);
            // Filters are appended to the lookup's existing list only when the helper returns a
            // non-empty list.
            if (qFilters != null && qFilters.size() > 0) {
                ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                listShowParameter.getListFilterParameter().getQFilters().addAll(qFilters);
            }
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }
}
