/*
 * Part of the platform stand-in (not the platform itself): the list of an entity. On opening the columns
 * are built (a query selects their fields), its list plug-ins set the filter, then the filter panel is
 * built and the rows come from the store through the data provider; a refresh sets the filter and reads the rows again. The user selects
 * rows by pk (select) or focuses one (focus).
 * Its metadata names the filter panel's common filter columns ("filterColumns": field paths, a base-data
 * column as "<field>.name") and the list's columns ("listColumns"). The panel's default values filter
 * the rows: a date column by its range, a base-data column by the ids, any other by the values; empty
 * values are ignored. The rows' cells go through packageData; a row's link or action opens its bill.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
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
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;

public class ListView extends FormView implements IListView {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;
    private List<DynamicObject> rows = new ArrayList<>();
    /** Stand-in only: the rows of the one page the list shows. */
    private static final int PAGE_SIZE = 100;
    private List<IListColumn> listColumns = new ArrayList<>();
    private ListSelectedRow currentSelectedRow;
    /** The filter panel's columns; their default values filter the rows. */
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    /** What the list cells show, by "pk.field". */
    private final java.util.Map<String, Object> cells = new java.util.HashMap<>();

    @Override
    protected List<String> pluginClasses() {
        return Metadata.plugins(metaNumber, "list".equals(Metadata.type(metaNumber)) ? "plugins" : "listPlugins");
    }

    @Override
    public boolean open() {
        if (!super.open()) {
            return false;
        }
        createListColumns();
        SetFilterEvent e = setFilter();
        initFilterContainer();
        load(e);
        return true;
    }

    @Override
    public void refresh() {
        load(setFilter());
    }

    private SetFilterEvent setFilter() {
        SetFilterEvent e = new SetFilterEvent(this);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).setFilter(e);
            }
        }
        return e;
    }

    /** The rows of the list's filters and the filter panel's values, through the data provider. */
    private void load(SetFilterEvent e) {
        e.getQFilters().addAll(filterContainerValues());
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).beforeCreateListDataProvider(providerArgs);
            }
        }
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
                : providerArgs.getListDataProvider();
        BillList billList = getControl("billlistap");
        if (showParameter instanceof ListShowParameter) {
            e.getQFilters().addAll(((ListShowParameter) showParameter).getListFilterParameter().getQFilters());
            e.getQFilters().add(((ListShowParameter) showParameter).getListFilterParameter().getFilter());
        }
        provider.bind(billList == null ? model.getDataEntityType() : (MainEntityType) billList.getEntityType(),
                e.getQFilters(), e.getOrderBy());
        List<DynamicObject> found = provider.getData(0, PAGE_SIZE);
        rows = found;
        packageRows();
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

    /**
     * The list's columns: its metadata's "listColumns", else one per field of its entity; then the
     * plug-ins' changes. The shown and the fixed columns are recorded.
     */
    private void createListColumns() {
        Map<String, String> orders = listColumnOrders();
        List<String> keys = new ArrayList<>(orders.keySet());
        if (keys.isEmpty()) {
            for (IDataEntityProperty p : Metadata.entityType(metaNumber).getProperties()) {
                if (p instanceof FieldProp) {
                    keys.add(p.getName());
                }
            }
        }
        List<IListColumn> columns = new ArrayList<>();
        for (String key : keys) {
            ListColumn column = new ListColumn(key, orders.get(key));
            IDataEntityProperty p = Metadata.entityType(metaNumber).getProperty(key);
            column.setCaption(new LocaleString(p instanceof FieldProp ? ((FieldProp) p).getDisplayName() : key));
            columns.add(column);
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

    /** The user clicks the action of the row with this pk (a row operation). */
    public OperationResult rowAction(Object pk, String operateKey) {
        currentSelectedRow = new ListSelectedRow(pk);
        return invokeOperation(operateKey);
    }

    public String getEntityTypeId() {
        return getEntityId();
    }

    /** The "listColumns" of the metadata, a list of field keys or a map of field key to default sort. */
    private Map<String, String> listColumnOrders() {
        Object columns = Metadata.file(metaNumber).get("listColumns");
        Map<String, String> orders = new java.util.LinkedHashMap<>();
        if (columns instanceof java.util.List) {
            ((java.util.List<?>) columns).forEach(k -> orders.put(String.valueOf(k), ""));
        } else if (columns != null) {
            orders.putAll(Metadata.map(metaNumber, "listColumns"));
        }
        return orders;
    }

    private List<String> metaList(String key) {
        com.alibaba.fastjson.JSONArray list = Metadata.file(metaNumber).getJSONArray(key);
        return list == null ? new ArrayList<>() : list.toJavaList(String.class);
    }

    private void initFilterContainer() {
        for (String field : metaList("filterColumns")) {
            filterColumns.add(new CommonFilterColumn(field));
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(new FilterContainerInitEvent(this, filterColumns));
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).filterContainerInit(args);
            }
        }
        for (FilterColumn column : filterColumns) {
            if (column.getDefaultValues() != null) {
                record().control("filtercontainerap", column.getFieldName(), java.util.Arrays.asList(column.getDefaultValues()));
            }
        }
    }

    private List<QFilter> filterContainerValues() {
        List<QFilter> filters = new ArrayList<>();
        for (FilterColumn column : filterColumns) {
            List<Object> values = new ArrayList<>();
            for (Object v : column.getDefaultValues() == null ? new Object[0] : column.getDefaultValues()) {
                if (v != null && !"".equals(v.toString())) {
                    values.add(v);
                }
            }
            if (values.isEmpty()) {
                continue;
            }
            String field = column.getFieldName();
            String head = field.split("\\.")[0];
            IDataEntityProperty p = model.getDataEntityType().getProperty(head);
            if (p instanceof BasedataProp) {
                List<Long> ids = new ArrayList<>();
                values.forEach(v -> ids.add(Long.parseLong(v.toString())));
                filters.add(new QFilter(head + ".id", "in", ids));
            } else if (p instanceof DateTimeProp && values.size() == 2) {
                Object[] range = new Object[2];
                for (int i = 0; i < 2; i++) {
                    Object v = values.get(i);
                    range[i] = v instanceof Number ? new java.util.Date(((Number) v).longValue()) : Store.convert(p, v);
                }
                filters.add(new QFilter(field, ">=", range[0]).and(field, "<=", range[1]));
            } else {
                filters.add(new QFilter(field, "in", values));
            }
        }
        return filters;
    }

    /** The page's rows go through beforePackageData, then each cell of the list columns through packageData. */
    private void packageRows() {
        DynamicObjectCollection page = new DynamicObjectCollection(model.getDataEntityType(), null, rows);
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, page);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).beforePackageData(before);
            }
        }
        cells.clear();
        for (DynamicObject row : page) {
            for (String field : listColumnOrders().keySet()) {
                PackageDataEvent e = new PackageDataEvent(new AbstractColumnDesc(field), row, row.get(field));
                for (IFormPlugin plugin : plugins) {
                    if (plugin instanceof IListPlugin) {
                        ((IListPlugin) plugin).packageData(e);
                    }
                }
                cells.put(row.getPkValue() + "." + field, e.getFormatValue());
            }
        }
    }

    /** Stand-in only: what a list cell shows. */
    public Object getCell(Object pk, String field) {
        return cells.get(pk + "." + field);
    }

    /**
     * The list's refresh operation reloads its rows; an entity operation with no row selected works on
     * no data and fails with the platform's message.
     */
    @Override
    protected OperationResult execute(String type, ListSelectedRowCollection selected) {
        if ("refresh".equals(type)) {
            refresh();
        }
        if (selected.isEmpty() && isEntityOperation(type)) {
            OperationResult result = new OperationResult();
            result.setSuccess(false);
            result.getValidateInfo().add(new kd.bos.entity.operate.result.OperateErrorInfo("请选择要执行的数据。", null));
            return result;
        }
        return super.execute(type, selected);
    }

    /** The user opens a row's bill (pk), or a new one (null); beforeShowBill may change or stop it. */
    public void showBill(Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(getBillFormId());
        parameter.setPkId(pk);
        parameter.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, parameter);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).beforeShowBill(e);
            }
        }
        if (!e.isCancel()) {
            showForm(parameter);
        }
    }

    /** The user clicks the link of a field in the row with this pk; uncancelled, it opens the row's bill. */
    public void clickHyperLink(String fieldName, Object pk) {
        focus(pk);
        int index = -1;
        for (int i = 0; i < rows.size(); i++) {
            index = String.valueOf(rows.get(i).getPkValue()).equals(String.valueOf(pk)) ? i : index;
        }
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(this, fieldName, index));
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).billListHyperLinkClick(args);
            }
        }
        if (!args.isCancel()) {
            showBill(pk);
        }
    }

    private List<DynamicObject> lookUpRows(String fieldName, List<QFilter> filters) {
        BasedataProp p = (BasedataProp) model.getDataEntityType().getProperty(fieldName.split("\\.")[0]);
        return Store.get().loadAll(p.getBaseEntityId(), filters.toArray(new QFilter[0]));
    }

    /** Stand-in only: the user opens the lookup of a filter-panel field; the rows it offers, null when stopped. */
    public List<DynamicObject> openFilterF7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(this, fieldName);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).filterContainerBeforeF7Select(e);
            }
        }
        return e.isCancel() ? null : lookUpRows(fieldName, e.getQfilters());
    }

    /** Stand-in only: the user opens the filter of a list column; the values it offers. */
    public List<DynamicObject> openColumnFilter(String fieldName) {
        SetFilterEvent e = new SetFilterEvent(this, fieldName);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof IListPlugin) {
                ((IListPlugin) plugin).filterColumnSetFilter(e);
            }
        }
        return lookUpRows(fieldName, e.getQFilters());
    }
}
