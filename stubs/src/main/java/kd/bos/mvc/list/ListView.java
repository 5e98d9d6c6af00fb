/*
 * Part of the platform stand-in (not the platform itself): the list of an entity. After opening, and on
 * refresh, its list plug-ins set the filter and the rows come from the store. The user selects rows by
 * pk (select) or focuses one (focus).
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Metadata;
import kd.bos.stub.Store;

public class ListView extends FormView implements IListView {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;
    private List<DynamicObject> rows = new ArrayList<>();

    @Override
    protected List<String> pluginClasses() {
        return Metadata.plugins(metaNumber, "list".equals(Metadata.type(metaNumber)) ? "plugins" : "listPlugins");
    }

    @Override
    public boolean open() {
        if (!super.open()) {
            return false;
        }
        refresh();
        createListColumns();
        return true;
    }

    @Override
    public void refresh() {
        SetFilterEvent e = new SetFilterEvent(this);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).setFilter(e);
            }
        }
        if (showParameter instanceof ListShowParameter) {
            e.getQFilters().addAll(((ListShowParameter) showParameter).getListFilterParameter().getQFilters());
        }
        List<DynamicObject> found = load(e.getQFilters().toArray(new QFilter[0]), e.getOrderBy());
        rows = found;
        record().control("billlistap", "rows", found.size());
    }

    /** Stand-in only: the rows the list shows. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    /** The user selects these rows by pk. */
    public void select(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    /** The user focuses (clicks) the row with this pk. */
    public void focus(Object pk) {
        focusRowPkId = pk;
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selectedRows);
        return copy;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows();
    }

    @Override
    public String getBillFormId() {
        return showParameter instanceof ListShowParameter ? ((ListShowParameter) showParameter).getBillFormId()
                : metaNumber;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    @Override
    public void clearSelection() {
        selectedRows.clear();
    }
    private List<kd.bos.list.IListColumn> listColumns = new ArrayList<>();

    /** The rows of the filters, in the order-by's order when there is one. */
    private List<DynamicObject> load(QFilter[] filters, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return Store.get().loadAll(getEntityId(), filters);
        }
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : Store.get().query(getEntityId(), "id", filters, orderBy, 0, 0)) {
            found.add(Store.get().load(getEntityId(), row.get("id")));
        }
        return found;
    }

    /** The columns of the list's metadata ("listColumns"), handed to the plug-ins before they are created. */
    private void createListColumns() {
        listColumns = new ArrayList<>();
        Metadata.map(metaNumber, "listColumns")
                .forEach((key, order) -> listColumns.add(new kd.bos.list.ListColumn(key, order)));
        kd.bos.form.events.BeforeCreateListColumnsArgs args =
                new kd.bos.form.events.BeforeCreateListColumnsArgs(this, listColumns);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).beforeCreateListColumns(args);
            }
        }
    }

    /** Stand-in only: the list's columns. */
    public List<kd.bos.list.IListColumn> getListColumns() {
        return listColumns;
    }

    public String getEntityTypeId() {
        return getEntityId();
    }

    /**
     * The user clicks the hyperlink of a field on the row with this pk: the row gets the focus and the
     * list plug-ins get billListHyperLinkClick; unless one cancels, the row's bill opens.
     */
    public void clickHyperLink(String fieldName, Object pk) {
        focus(pk);
        kd.bos.form.events.HyperLinkClickArgs args = new kd.bos.form.events.HyperLinkClickArgs(this, fieldName, 0);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).billListHyperLinkClick(args);
            }
        }
        if (!args.isCancel()) {
            kd.bos.bill.BillShowParameter bill = new kd.bos.bill.BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setPkId(pk);
            showForm(bill);
        }
    }
}
