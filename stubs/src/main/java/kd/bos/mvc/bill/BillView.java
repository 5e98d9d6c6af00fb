/*
 * Part of the platform stand-in (not the platform itself): a bill or base-data view; opened with a pk it
 * loads that object from the store, otherwise it creates new data.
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
}
