/*
 * Keeps the social insurance base field sinsurstd_r31 consistent with the welfarepayer_r31 unit
 * chosen on a coordination verification bill. When the unit changes, propertyChanged keeps the
 * current base if the unit's mulsinsurstd list contains it, fills it in when that list has exactly
 * one row, and otherwise clears it. When the base picker opens, beforeF7Select narrows the
 * candidates to enabled, audited, current-version records that the unit's organization may use. It
 * then limits them further by the unit's base list, by its welfare place under the "same" control
 * mode, and by the bill's bsed_r31 date. Both paths read the unit from the same data entity, so
 * the picker refuses to open until a unit is set.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 * 雇员社保信息跨域校验Edit类.
 *
 */
public final class HCSIEmpCoordVerifBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);

        // Only sinsurstd_r31 gets this listener, so no other picker on the form is filtered by
        // this class.
        BasedataEdit basedataEdit = this.getControl("sinsurstd_r31");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {

        String fieldKey = args.getProperty()
            .getName();
        // Only the first entry of the change set is read.
        ChangeData changeData = args.getChangeSet()[0];
        Object newValue = changeData.getNewValue();

        // 实际参保单位改变时设置社保基数

        if ("welfarepayer_r31".equals(fieldKey)) {

            // A null or non-object new value, as when the unit is cleared, falls through to the
            // clearing step at the end.
            if (newValue instanceof DynamicObject) {
                DynamicObject welfarepayerDy = (DynamicObject)newValue;

                DynamicObjectCollection mulSinsurStdColl =
                    welfarepayerDy.getDynamicObjectCollection("mulsinsurstd");

                //当前选中的社保基数id
                long currStdId = this.getModel().getDataEntity(true).getLong("sinsurstd_r31.id");

                if (mulSinsurStdColl != null) {
                    Set<Long> stdIds =
                        mulSinsurStdColl.stream().map((stdDy) -> stdDy.getLong("fbasedataid_id")).collect(Collectors.toSet());
                    // Id 0 is removed so that a current id of 0 never counts as a match against an
                    // unfilled list row.
                    stdIds.remove(0L);

                    if (stdIds.contains(currStdId)) {
                        // 当前社保基数属于实际参保单位时不处理
                        return;
                    }

                    // The size test counts raw rows, including any with id 0. For example, one row
                    // means its id is set, while two rows with neither matching fall through and
                    // the base is cleared.
                    if (mulSinsurStdColl.size() == 1) {

                        // 实际参保单位中的社保基数有且只有一个时自动带出
                        this.getModel().setValue("sinsurstd_r31",
                            mulSinsurStdColl.get(0).getLong("fbasedataid_id"));
                        return;
                    }

                }

            }

            // Reached when the unit is cleared, has no base list, or has several bases none of
            // which is the current one.
            this.getModel().setValue("sinsurstd_r31", null);

        }
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {

        BasedataEdit basedataEdit = (BasedataEdit)beforeF7SelectEvent.getSource();
        String key = basedataEdit.getKey();

        // 添加社保基数过滤
        if (HRStringUtils.equals("sinsurstd_r31", key)) {
            addSinsurStdFilter(beforeF7SelectEvent);
        }
    }

    // 添加社保基数过滤
    private void addSinsurStdFilter(final BeforeF7SelectEvent event) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);

        // 实际参保单位
        DynamicObject welfarepayerDy = dataEntity.getDynamicObject("welfarepayer_r31");
        // Cancelling the event keeps the picker closed until a unit is chosen.
        if (welfarepayerDy == null) {
            // 提示前先选择实际参保单位
            this.getView()
                .showTipNotification(
                    ResManager.loadKDString("请先选择实际参保单位。", "HCSIEmpCoordVerifBillEdit_0", "swc-hpdi-formplugin", new Object[0]));
            event.setCancel(true);
            return;
        }

        Long orgId = welfarepayerDy.getLong("org.id");
        // 可用
        QFilter filter = new QFilter("enable", "=", "1");
        // 已审核
        filter.and("status", "=", "C");

        // Only current-version base records are offered.
        filter.and("iscurrentversion", "=", Boolean.TRUE);

        // 按实际参保单位的组织添加基础资料权限过滤
        filter.and(SWCPermissionServiceHelper.getBaseDataFilter("sitbs_sinsurstd", orgId));

        DynamicObjectCollection mulSinsurStdColl =
            welfarepayerDy.getDynamicObjectCollection("mulsinsurstd");
        // A missing or empty list adds no id restriction, so every permitted base passes.
        if (mulSinsurStdColl != null && !mulSinsurStdColl.isEmpty()) {
            List<Long> sinsurStdIds = mulSinsurStdColl.stream()
                .map((stdDy) -> stdDy.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
            filter.and("id", "in", sinsurStdIds);
        }

        // Under the "same" control mode, the base must also belong to the unit's welfare place.
        if ("same".equals(welfarepayerDy.getString("sinsurstdcontrol"))) {

            filter.and("insurarea", "=", welfarepayerDy.getLong("placeofwelfare.id"));

        }

        Date bsed = dataEntity.getDate("bsed_r31");
        // For example, with bsed_r31 set, only bases whose firstbsed is on or before that date
        // pass; without it, no date limit applies.
        if (bsed != null) {
            filter.and("firstbsed", "<=", bsed);
        }

        // All the conditions are joined with AND into one custom filter.
        event.addCustomQFilter(filter);

    }

}
