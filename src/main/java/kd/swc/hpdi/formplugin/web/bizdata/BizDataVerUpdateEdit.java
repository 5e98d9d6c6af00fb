/*
 * Checks and restricts the currency column of an entry grid on a business data form. When a row's
 * currency changes, the row's amount text is checked against that currency through
 * BizDataBillEntryCheckingHelper. After binding, each row's currency cell is locked or unlocked
 * based on its item group and item data type. When the currency picker opens, its choices are
 * narrowed to the currencies listed on that row's biz item.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.helper.BizDataBillEntryCheckingHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;

public final class BizDataVerUpdateEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit currency = this.getControl("currency");
        // This plugin becomes the picker listener for the currency control, which is how
        // beforeF7Select below gets called; that method still checks the field key before acting.
        currency.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        args.getChangeSet()[0].getDataEntity();
        switch (fieldKey) {
            case "currency":
                validateCurrency(args);
                break;
            default:
                break;
        }
    }

    private void validateCurrency(PropertyChangedArgs args) {
        ChangeData currencyChangeData = args.getChangeSet()[0];
        DynamicObject currencyValue = (DynamicObject) currencyChangeData.getNewValue();
        // Clearing the currency gives an empty new value, and there is nothing to check the amount
        // against, so the row is left as it is.
        if (SWCObjectUtils.isEmpty(currencyValue)) {
            return;
        }
        int rowIndex = currencyChangeData.getRowIndex();
        DynamicObject entry = currencyChangeData.getDataEntity();
        String value = entry.getString("value");
        // The row index and the field key "value" are passed along so that the check is tied to
        // this row's amount cell, using the amount as stored text.
        BizDataBillEntryCheckingHelper.checkAmountValuePrecision(getView(), value, currencyValue, "value", rowIndex);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(entryEntity)) {
            return;
        }
        // Each row is handled by its own index because setEnable takes the row index, so rows in
        // one grid can differ.
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            String fillType = entry.getString("bizitemgroup.currencyfilltype");
            // Item groups whose currency fill type is "2" always lock the currency cell, whatever
            // the item's data type is.
            if ("2".equalsIgnoreCase(fillType)) {
                this.getView().setEnable(Boolean.FALSE, i, new String[]{"currency"});
            } else {
                Long type = entry.getLong("bizitem.datatype.id");
                // Otherwise the cell is editable only when the biz item's data type id equals
                // 1020. The comparison unboxes the Long, so the row must carry a data type id
                // here.
                this.getView().setEnable(Boolean.valueOf(1020 == type), i, new String[]{"currency"});
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        IDataEntityProperty property = event.getProperty();
        String key = property.getName();
        if (!"currency".equalsIgnoreCase(key)) {
            return;
        }

        // The picker serves the grid's current row, so that row's biz item supplies the allowed
        // currencies.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject rowData = this.getModel().getEntryRowEntity("entryentity", rowIndex);
        DynamicObjectCollection currency = rowData.getDynamicObjectCollection("bizitem.currency");
        // If the biz item lists no currencies, no filter is added and the picker keeps its default
        // list.
        if (CollectionUtils.isEmpty(currency)) {
            return;
        }
        // Each element of the multi-select collection holds one currency in fbasedataid. For
        // example, ids 1 and 7 become the filter id in (1, 7).
        List<Long> currencyIdList = currency.stream().map(item -> item.getLong("fbasedataid.id"))
                .collect(Collectors.toList());
        event.addCustomQFilter(new QFilter("id", "in", currencyIdList));
    }
}
