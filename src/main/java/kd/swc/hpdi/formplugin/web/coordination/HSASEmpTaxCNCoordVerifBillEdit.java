/*
 * Switches which fields are mandatory on a payroll employee China individual tax coordination
 * bill. The employment date is required unless emptype_r91 is "4". The tax reason, birthplace,
 * first entry date and departure date are required unless the credential type from the
 * coordination rule parameters has id 1010. setControlByParams applies these rules to the controls
 * after data binding and whenever the employment type changes. setMustInputBeforeSave reapplies
 * the same rules to the underlying field properties right before a save runs.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;

/**
 * HSASEmpTaxCNCoordVerifBillEdit
 * 薪资核算雇员个税（中国）信息跨域校验Edit类
 *
 */
public final class HSASEmpTaxCNCoordVerifBillEdit extends AbstractBasePlugIn {

    /**
     * These field keys are shared by the control rules and the save rules, so both paths read the
     * same fields.
     */
    private static final String KEY_EMPTYPE = "emptype_r91";
    private static final String KEY_EMPDATE = "empdate_r91";
    /**
     * This is a nested path: the credential type is read from the coordruleparam object, not from
     * a field of the bill itself.
     */
    private static final String KEY_CREDENTIALSTYPE = "coordruleparam.credentialstype_d";

    private static final String KEY_TAXREASON = "taxreason_r91";
    private static final String KEY_BIRTHPLACE = "birthplace_r91";
    private static final String KEY_FIRSTENTRYDATE = "firstentrydate_r91";
    private static final String KEY_DEPARTDATE = "departdate_r91";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Running after binding makes the mandatory flags match the loaded record.
        setControlByParams();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty()
            .getName();
        // Only emptype_r91 triggers a refresh; a credential type change does not re-run the rules
        // until the next bind or save.
        switch (fieldKey) {
            case KEY_EMPTYPE:
                setControlByParams();
                break;
            default:
                break;
        }
    }

    /**
     * 根据部分参数设置控件属性
     */
    private void setControlByParams() {
        IFormView formView = this.getView();
        IDataModel model = formView.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        DateEdit dateEdit = formView.getControl(KEY_EMPDATE);
        // For example, emptype "4" gives false, so the date is optional; any other value,
        // including empty, makes it required.
        dateEdit.setMustInput(!"4".equals(dataEntity.getString(KEY_EMPTYPE)));

        setMustInputForNonResidentIdCard();
    }

    /**
     * 证件类型为空或id不为1010时，
     * 【个税居民类型】、【出生地】、【入境时间】、【预计离境时间】设置为必录，
     * 否则设置为不必录
     */
    private void setMustInputForNonResidentIdCard() {
        IFormView formView = this.getView();
        DynamicObject credentialstype = formView.getModel()
            .getDataEntity()
            .getDynamicObject(KEY_CREDENTIALSTYPE);
        // A null credential type counts as non-matching, so the four fields become required when
        // no type is set.
        boolean isNonResidentIdCard = credentialstype == null || credentialstype.getLong("id") != 1010L;

        FieldEdit taxReason = formView.getControl(KEY_TAXREASON);
        taxReason.setMustInput(isNonResidentIdCard);
        FieldEdit birthPlace = formView.getControl(KEY_BIRTHPLACE);
        birthPlace.setMustInput(isNonResidentIdCard);
        FieldEdit firstEntryDate = formView.getControl(KEY_FIRSTENTRYDATE);
        firstEntryDate.setMustInput(isNonResidentIdCard);
        FieldEdit expectedLeaveDate = formView.getControl(KEY_DEPARTDATE);
        expectedLeaveDate.setMustInput(isNonResidentIdCard);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only the save operation refreshes the property flags; all other operations pass through
        // unchanged.
        switch (operateKey) {
            case "save":
                setMustInputBeforeSave(this.getView());
                break;
            default:
                break;
        }
    }

    /**
     * 保存前设置字段属性的必录
     */
    private void setMustInputBeforeSave(IFormView formView) {
        IDataModel model = formView.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        DateEdit empDateEdit = formView.getControl(KEY_EMPDATE);
        // Here the flag is set on the field property rather than the control, and a missing
        // property is skipped instead of causing a failure.
        DateProp empDateProp = (DateProp)empDateEdit.getProperty();
        if (empDateProp != null) {
            empDateProp.setMustInput(!"4".equals(dataEntity.getString(KEY_EMPTYPE)));
        }
        DynamicObject credentialstype = dataEntity.getDynamicObject(KEY_CREDENTIALSTYPE);
        // The same rule as in setMustInputForNonResidentIdCard, recomputed from the current data
        // entity.
        boolean isNonResidentIdCard = credentialstype == null || credentialstype.getLong("id") != 1010L;

        FieldEdit taxReason = formView.getControl(KEY_TAXREASON);
        FieldProp taxReasonProp = (FieldProp)taxReason.getProperty();
        if (taxReasonProp != null) {
            taxReasonProp.setMustInput(isNonResidentIdCard);
        }
        FieldEdit birthPlace = formView.getControl(KEY_BIRTHPLACE);
        // Birthplace is a basedata field, so its property is cast to BasedataProp, while the date
        // fields use DateProp.
        BasedataProp birthPlaceProp = (BasedataProp)birthPlace.getProperty();
        if (birthPlaceProp != null) {
            birthPlaceProp.setMustInput(isNonResidentIdCard);
        }
        FieldEdit firstEntryDate = formView.getControl(KEY_FIRSTENTRYDATE);
        DateProp firstEntryDateProp = (DateProp)firstEntryDate.getProperty();
        if (firstEntryDateProp != null) {
            firstEntryDateProp.setMustInput(isNonResidentIdCard);
        }
        FieldEdit expectedLeaveDate = formView.getControl(KEY_DEPARTDATE);
        DateProp expectedLeaveDateProp = (DateProp)expectedLeaveDate.getProperty();
        if (expectedLeaveDateProp != null) {
            expectedLeaveDateProp.setMustInput(isNonResidentIdCard);
        }
    }
}
