/*
 * Part of the platform stand-in (not the platform itself): a bill or base-data view; opened with a pk it
 * loads that object from the store, otherwise it creates new data. Its refresh operation loads a stored
 * bill again and binds it anew.
 */
package kd.bos.mvc.bill;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {

    @Override
    protected void createData() {
        Object pk = showParameter instanceof BaseShowParameter ? ((BaseShowParameter) showParameter).getPkId() : null;
        if (pk == null || "0".equals(pk.toString())) {
            super.createData();
        } else {
            loadData(pk);
        }
    }

    @Override
    public void setBillStatus(kd.bos.bill.BillOperationStatus status) {
        record().updates.add("billStatus " + status);
    }


    /** A refresh reloads a stored bill from the store and binds it again, its grids too. */
    @Override
    protected kd.bos.entity.operate.result.OperationResult execute(String type,
            kd.bos.entity.datamodel.ListSelectedRowCollection selected) {
        kd.bos.entity.operate.result.OperationResult result = super.execute(type, selected);
        if ("refresh".equals(type)) {
            Object pk = model.getDataEntity().getPkValue();
            if (kd.bos.stub.Store.get().exists(getEntityId(), pk)) {
                loadData(pk);
            }
            bindData(new java.util.EventObject(this));
        }
        return result;
    }
}
