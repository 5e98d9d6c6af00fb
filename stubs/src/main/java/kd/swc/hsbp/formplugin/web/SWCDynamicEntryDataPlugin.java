/*
 * Replacement of the sibling library's dynamic entry grid of a modify form (not the library itself),
 * written from the callers' custom params: fieldParamMaps (JSON list of columns: key, name, columnType
 * TEXT / DATETIME / BASEDATA with entity, hidden "1", lock "new,edit") and entryData (JSON list of rows,
 * each {"data": {key: value}}). On new data it widens the form's entity type by the columns its entry
 * lacks, fills the entry rows, and sends the columns to the grid (control metadata), hiding and locking
 * them as the schema says.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.FormDataModel;
import kd.bos.stub.Metadata;
import kd.bos.stub.Store;

public class SWCDynamicEntryDataPlugin extends AbstractFormPlugin {

    private static final String ENTRY = "entryentity";

    @Override
    public void createNewData(BizDataEventArgs e) {
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        Object schemaText = params.get("fieldParamMaps");
        if (schemaText == null) {
            return;
        }
        List<JSONObject> schema = JSON.parseArray(schemaText.toString(), JSONObject.class);
        MainEntityType type;
        try {
            type = getModel().getDataEntityType().clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
        EntryType rowType = ((EntryProp) type.getProperty(ENTRY)).getDynamicCollectionItemPropertyType();
        List<Map<String, Object>> columns = new ArrayList<>();
        for (JSONObject column : schema) {
            String key = column.getString("key");
            if (rowType.getProperty(key) == null) {
                String declaration = "BASEDATA".equalsIgnoreCase(column.getString("columnType"))
                        ? "basedata:" + column.getString("entity")
                        : "DATETIME".equalsIgnoreCase(column.getString("columnType")) ? "date" : "text";
                rowType.addProperty(Metadata.field(key, declaration));
            }
            if (column.getString("name") != null) {
                ((FieldProp) rowType.getProperty(key)).setDisplayName(column.getString("name"));
            }
            Map<String, Object> meta = new LinkedHashMap<>(column);
            columns.add(meta);
        }
        ((FormDataModel) getModel()).setDataEntityType(type);
        DynamicObject data = new DynamicObject(type);
        DynamicObjectCollection rows = data.getDynamicObjectCollection(ENTRY);
        Object dataText = params.get("entryData");
        for (JSONObject entry : JSON.parseArray(dataText == null ? "[]" : dataText.toString(), JSONObject.class)) {
            DynamicObject row = rows.addNew();
            JSONObject values = entry.getJSONObject("data");
            for (String key : values.keySet()) {
                IDataEntityProperty p = rowType.getProperty(key);
                if (p != null) {
                    row.set(key, Store.convert(p, values.get(key)));
                }
            }
        }
        e.setDataEntity(data);
        Map<String, Object> gridMeta = new LinkedHashMap<>();
        gridMeta.put("columns", columns);
        getView().updateControlMetadata(ENTRY, gridMeta);
        for (Map<String, Object> column : columns) {
            String key = String.valueOf(column.get("key"));
            if ("1".equals(String.valueOf(column.get("hidden")))) {
                getView().setVisible(Boolean.FALSE, key);
            }
            if (String.valueOf(column.get("lock")).contains("edit")) {
                getView().setEnable(Boolean.FALSE, key);
            }
        }
    }
}
