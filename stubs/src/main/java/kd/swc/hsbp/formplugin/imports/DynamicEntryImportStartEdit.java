/*
 * Replacement of the sibling library's import start form plug-in (not the library itself), as the bill's
 * entry import uses it. The form is opened by the bill page with the custom params entryview (that page)
 * and entrykey; its field fileurl holds the address of the uploaded file. Its import operation
 * (donothing_import) reads the .xlsx as the import template lays it out (row 2 the column keys, the
 * header rows below it, then one data line per row) and hands the key row and the header rows to the
 * bill page's IDataPort plug-ins (onValidateTemplate): a failed check stops the import, nothing stored.
 * Otherwise each data line becomes one stored entry of the bill (hpdi_bizdatabillent, bizdatabillid =
 * the bill; a complete import, as the plug-ins' onGetImportConfig sets it, first deletes the bill's stored
 * entries): a column whose key is a field of the entry or of its item rows gives that field (base data
 * found by number, by name from a "_name" column without its number column), employee_empnumber the
 * employment record, a business item's number (any case) one item row with that value; then dataImport
 * and afterImport run on the plug-ins and the form closes.
 */
package kd.swc.hsbp.formplugin.imports;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.bos.stub.TempFiles;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;
import kd.swc.hsbp.formplugin.web.SWCBaseFormPlugin;

public class DynamicEntryImportStartEdit extends SWCBaseFormPlugin {

    private static final String ENTRY_ENTITY = "hpdi_bizdatabillent";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if (!"donothing_import".equals(args.getOperateKey())) {
            return;
        }
        IFormView entryView = getView().getView((String) getView().getFormShowParameter().getCustomParam("entryview"));
        String entryKey = (String) getView().getFormShowParameter().getCustomParam("entrykey");
        List<IDataPort> ports = new ArrayList<>();
        for (IFormPlugin plugin : entryView.getService(FormViewPluginProxy.class).getPlugIns()) {
            if (plugin instanceof IDataPort) {
                ports.add((IDataPort) plugin);
            }
        }
        int firstDataRow = 3 + Math.max(1, SWCExportEntryHelper.calcSheetHeadHeight(
                SWCExportEntryHelper.readEntryColumnInfo(entryView, entryKey).getContainers()));
        DataFormatter formatter = new DataFormatter();
        List<Map<Integer, String>> head = new ArrayList<>();
        List<Map<Integer, String>> lines = new ArrayList<>();
        try (XSSFWorkbook wb = new XSSFWorkbook(TempFiles.open((String) getModel().getValue("fileurl")))) {
            Sheet sheet = wb.getSheetAt(0);
            for (int r = 2; r <= sheet.getLastRowNum(); r++) {
                Map<Integer, String> cells = new LinkedHashMap<>();
                Row row = sheet.getRow(r);
                for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
                    String text = formatter.formatCellValue(row.getCell(c)).trim();
                    if (!text.isEmpty()) {
                        cells.put(c, text);
                    }
                }
                if (r < firstDataRow) {
                    head.add(cells);
                } else if (!cells.isEmpty()) {
                    lines.add(cells);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        DataImportEvent event = new DataImportEvent(this);
        event.setDataHead(head);
        for (IDataPort port : ports) {
            port.onValidateTemplate(event);
            if (event.getValidateResults() != null && event.getValidateResults().isFailed()) {
                return;
            }
        }
        Object billId = entryView.getModel().getDataEntity().getPkValue();
        DynamicObject[] bizItems = new SWCDataServiceHelper("hsbs_bizitem").query("id,number", new QFilter[0]);
        List<DynamicObject> entries = new ArrayList<>(lines.size());
        for (Map<Integer, String> line : lines) {
            entries.add(toEntry(head.get(0), line, billId, bizItems));
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTRY_ENTITY);
        OnGetImportConfigEvent configEvent = new OnGetImportConfigEvent(this);
        configEvent.setImportConfig(new ImportConfig());
        for (IDataPort port : ports) {
            port.onGetImportConfig(configEvent);
        }
        if (configEvent.getImportConfig().getImportType() == ImportConfig.ImportType.Complete) {
            helper.deleteByFilter(new QFilter[] {new QFilter("bizdatabillid", "=", billId)});
        }
        entries.forEach(helper::saveOne);
        for (IDataPort port : ports) {
            port.dataImport(event);
        }
        for (IDataPort port : ports) {
            port.afterImport(event);
        }
        getView().close();
    }

    /** One entry of the bill from a data line, by the column keys. */
    private static DynamicObject toEntry(Map<Integer, String> keys, Map<Integer, String> line, Object billId,
            DynamicObject[] bizItems) {
        Map<String, String> cells = new LinkedHashMap<>();
        line.forEach((c, text) -> cells.put(keys.get(c), text));
        DynamicObject entry = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTRY_ENTITY));
        entry.set("bizdatabillid", billId);
        DynamicObjectType itemType = entry.getDynamicObjectCollection("entryentity").getDynamicObjectType();
        Map<String, Object> itemFields = new HashMap<>();
        Map<DynamicObject, String> itemValues = new LinkedHashMap<>();
        for (Map.Entry<String, String> cell : cells.entrySet()) {
            String key = String.valueOf(cell.getKey());
            boolean byName = key.endsWith("_name");
            String field = byName ? key.substring(0, key.length() - 5) : key;
            if (byName && cells.containsKey(field)) {
                continue;
            }
            if ("employee_empnumber".equals(key)) {
                entry.set("empposorgrel", find("hsbs_empposorgrel", "employee.empnumber", cell.getValue()));
            } else if (entry.getDynamicObjectType().getProperty(field) != null) {
                entry.set(field, value(entry.getDynamicObjectType().getProperty(field), byName, cell.getValue()));
            } else if (itemType.getProperty(field) != null) {
                itemFields.put(field, value(itemType.getProperty(field), byName, cell.getValue()));
            } else {
                for (DynamicObject item : bizItems) {
                    if (key.equalsIgnoreCase(item.getString("number"))) {
                        itemValues.put(item, cell.getValue());
                    }
                }
            }
        }
        if (itemValues.isEmpty()) {
            itemFields.forEach(entry.getDynamicObjectCollection("entryentity").addNew()::set);
        }
        for (Map.Entry<DynamicObject, String> itemValue : itemValues.entrySet()) {
            DynamicObject item = entry.getDynamicObjectCollection("entryentity").addNew();
            itemFields.forEach(item::set);
            item.set("bizitem", itemValue.getKey());
            item.set("value", itemValue.getValue());
        }
        return entry;
    }

    /** A cell's value for a field: base data found by number (or name), other values as the field takes them. */
    private static Object value(IDataEntityProperty field, boolean byName, String text) {
        if (field instanceof BasedataProp) {
            return find(((BasedataProp) field).getBaseEntityId(), byName ? "name" : "number", text);
        }
        return Store.convert(field, text);
    }

    private static DynamicObject find(String entity, String field, String text) {
        DynamicObject[] found = new SWCDataServiceHelper(entity).query("id", new QFilter[] {new QFilter(field, "=", text)});
        return found.length == 0 ? null : found[0];
    }
}
