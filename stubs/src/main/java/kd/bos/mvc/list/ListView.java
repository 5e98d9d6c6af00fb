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
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;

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
        for (IFormPlugin plugin : plugins) {
            plugin.setView(this);
        }
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(model.getDataEntityType());
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).getEntityType(typeArgs);
            }
        }
        if (typeArgs.getNewEntityType() != null) {
            model.setDataEntityType(typeArgs.getNewEntityType());
        }
        if (!super.open()) {
            return false;
        }
        initFilterContainer();
        createListColumns();
        refresh();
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
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).beforeCreateListDataProvider(providerArgs);
            }
        }
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
                : providerArgs.getListDataProvider();
        BillList billList = getControl("billlistap");
        provider.bind(billList == null ? model.getDataEntityType() : (MainEntityType) billList.getEntityType(),
                e.getQFilters());
        List<DynamicObject> found = provider.getData(0, PAGE_SIZE);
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

    /** Stand-in only: the rows of the one page the list shows. */
    private static final int PAGE_SIZE = 100;

    private List<IListColumn> listColumns = new ArrayList<>();
    private final FilterContainerInitEvent filterContainer = new FilterContainerInitEvent();
    private ListSelectedRow currentSelectedRow;

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRow;
    }

    /** A plug-in may supply the control of a key (onGetControl). */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        OnGetControlArgs args = new OnGetControlArgs(this, key, controls.get(key));
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).onGetControl(args);
            }
        }
        return (T) args.getControl();
    }

    /** The list's refresh operation reloads its rows. */
    @Override
    protected OperationResult execute(String type, ListSelectedRowCollection selected) {
        OperationResult result = super.execute(type, selected);
        if ("refresh".equals(type)) {
            refresh();
        }
        return result;
    }

    /** The common filter columns (the list metadata's "filters") with the plug-ins' defaults. */
    private void initFilterContainer() {
        for (String field : Metadata.plugins(metaNumber, "filters")) {
            filterContainer.getCommonFilterColumns().add(new CommonFilterColumn(field));
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(this, filterContainer);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).filterContainerInit(args);
            }
        }
    }

    /** One column per field of the list's entity, then the plug-ins' changes; the shown keys are recorded. */
    private void createListColumns() {
        List<IListColumn> columns = new ArrayList<>();
        for (IDataEntityProperty p : Metadata.entityType(metaNumber).getProperties()) {
            if (p instanceof FieldProp) {
                ListColumn column = new ListColumn();
                column.setKey(p.getName());
                column.setListFieldKey(p.getName());
                column.setCaption(new LocaleString(((FieldProp) p).getDisplayName()));
                columns.add(column);
            }
        }
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(this, columns);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).beforeCreateListColumns(args);
            }
        }
        listColumns = args.getListColumns();
        List<String> shown = new ArrayList<>();
        List<String> fixed = new ArrayList<>();
        for (IListColumn column : listColumns) {
            if (column.getVisible() != 0) {
                shown.add(column.getListFieldKey());
            }
            if (column.isFixed()) {
                fixed.add(column.getListFieldKey());
            }
        }
        record().control("billlistap", "columns", shown);
        record().control("billlistap", "fixed", fixed);
    }

    /** Stand-in only: the columns the list shows. */
    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    /** Stand-in only: the common filter columns of the filter panel. */
    public List<FilterColumn> getCommonFilterColumns() {
        return filterContainer.getCommonFilterColumns();
    }

    /** The user clicks the action of the row with this pk (a row operation). */
    public OperationResult rowAction(Object pk, String operateKey) {
        currentSelectedRow = new ListSelectedRow(pk);
        return invokeOperation(operateKey);
    }

    /** The user clicks the hyperlink of a field in the focused row; recorded when no plug-in cancels it. */
    public void clickHyperLink(String fieldName) {
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(this, fieldName));
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).billListHyperLinkClick(args);
            }
        }
        if (!args.isCancel()) {
            record().updates.add("hyperlink " + fieldName);
        }
    }

    /** The user opens the picker of a filter-panel field: the filters its rows get. */
    public List<QFilter> filterF7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(this, fieldName);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).filterContainerBeforeF7Select(e);
            }
        }
        return e.getQfilters();
    }

    /** The user opens the value list of a column filter: the filters its values get. */
    public List<QFilter> filterColumn(String fieldName) {
        SetFilterEvent e = new SetFilterEvent(this, fieldName);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).filterColumnSetFilter(e);
            }
        }
        return e.getQFilters();
    }
}
