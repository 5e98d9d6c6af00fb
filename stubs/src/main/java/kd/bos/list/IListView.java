/*
 * Stand-in of the platform's list view (not the platform itself).
 */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.entity.datamodel.ListSelectedRow;

public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    String getBillFormId();

    Object getFocusRowPkId();

    void refresh();

    ListSelectedRow getCurrentSelectedRowInfo();
}
