/*
 * Replacement of the sibling library's export-config base (not the library itself). The form is opened
 * by an entry page with the custom params pageid (that page), entrykey, entryColumnWrapper (its columns,
 * Base64) and EXPORT_TOTAL. On open it lists the columns to export in its entry fieldentry (fieldkey,
 * fieldname, isexport), leaving out the non-field properties and those the subclass adds in
 * addIgnoreSet; its export operation (donothing_export) writes the ticked columns of every row, fetched
 * page by page through getEntryEntity, to an .xlsx file, offers it for download and closes.
 */
package kd.swc.hsbp.formplugin.export;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Row;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.swc.hsbp.business.export.ListExporter;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.formplugin.web.SWCBaseFormPlugin;

public abstract class SWCExportEntryConfigPlugin extends SWCBaseFormPlugin {

    private static final String FIELD_ENTRY = "fieldentry";
    private static final int PAGE_SIZE = 1000;

    /** Adds the keys of the entry's columns that are not exported. */
    protected void addIgnoreSet(IFormView entryView, Set<String> ignoreSet) {
    }

    /** The rows of the entry from start (inclusive) to end (exclusive). */
    protected abstract DynamicObject[] getEntryEntity(IFormView entryView, String entryKey, int startIndex,
            int endIndex, IDataModel model, Map<String, Object> param);

    private IFormView entryView() {
        return getView().getView((String) getView().getFormShowParameter().getCustomParam("pageid"));
    }

    private String entryKey() {
        return (String) getView().getFormShowParameter().getCustomParam("entrykey");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView entryView = entryView();
        EntryColumnWrapper wrapper = (EntryColumnWrapper) SerializationUtils.deSerializeFromBase64(
                (String) getView().getFormShowParameter().getCustomParam("entryColumnWrapper"));
        List<EntryColumnContainer> columns = new ArrayList<>(wrapper.getContainers());
        Set<String> ignore = SWCExportEntryHelper.getIgnoreColumnByFeatures(
                entryView.getModel().getEntryEntity(entryKey()).getDynamicObjectType().getProperties(), false);
        addIgnoreSet(entryView, ignore);
        SWCExportEntryHelper.removeIgnoreColumn(columns, ignore);
        for (EntryColumnContainer column : columns) {
            int row = getModel().createNewEntryRow(FIELD_ENTRY);
            getModel().setValue("fieldkey", column.getKey(), row);
            getModel().setValue("fieldname", column.getHeader() == null ? null : column.getHeader().getLocaleValue(), row);
            getModel().setValue("isexport", Boolean.TRUE, row);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if (!"donothing_export".equals(args.getOperateKey()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        List<String[]> columns = new ArrayList<>();
        for (DynamicObject field : getModel().getEntryEntity(FIELD_ENTRY)) {
            if (field.getBoolean("isexport")) {
                columns.add(new String[] {field.getString("fieldkey"), field.getString("fieldname")});
            }
        }
        if (columns.isEmpty()) {
            getView().showTipNotification("请至少选择一个导出字段。");
            return;
        }
        IFormView entryView = entryView();
        EntityType entryType = entryView.getModel().getDataEntityType().getAllEntities().get(entryKey());
        ListExporter exporter = new ListExporter();
        String sheetName = entryType.getDisplayName().getLocaleValue();
        Row header = exporter.getWb().createSheet(sheetName == null ? entryKey() : sheetName).createRow(0);
        for (int i = 0; i < columns.size(); i++) {
            header.createCell(i).setCellValue(columns.get(i)[1]);
        }
        int total = Integer.parseInt((String) getView().getFormShowParameter().getCustomParam("EXPORT_TOTAL"));
        Map<String, Object> param = new HashMap<>(getView().getFormShowParameter().getCustomParams());
        int line = 1;
        for (int start = 0; start < total; start += PAGE_SIZE) {
            for (DynamicObject row : getEntryEntity(entryView, entryKey(), start, Math.min(start + PAGE_SIZE, total),
                    entryView.getModel(), param)) {
                List<Object> cells = new ArrayList<>(columns.size());
                for (String[] column : columns) {
                    cells.add(text(entryType.getProperty(column[0]), row.getDynamicObjectType().getProperty(column[0])
                            == null ? null : row.get(column[0])));
                }
                exporter.writeLine(cells, line++);
            }
        }
        String name = entryView.getModel().getDataEntityType().getDisplayName().getLocaleValue();
        getView().download(exporter.flush(name == null ? entryKey() : name));
        getView().close();
    }

    /** A cell's text: a base data's name (or number), a combo item's name, a date, yes or no. */
    private static Object text(IDataEntityProperty prop, Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            return obj.getDynamicObjectType().getProperty("name") != null ? obj.get("name") : obj.get("number");
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "是" : "否";
        }
        if (prop instanceof ComboProp && value != null) {
            for (ValueMapItem item : ((ComboProp) prop).getComboItems()) {
                if (value.equals(item.getValue())) {
                    return item.getName();
                }
            }
        }
        return value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value;
    }
}
