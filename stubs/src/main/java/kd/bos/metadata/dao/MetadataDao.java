/*
 * Stand-in of the platform's metadata access (not the platform itself): the design metadata of a form or
 * entity, read from the plain metadata files (the id of a number is the number).
 */
package kd.bos.metadata.dao;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.ControlAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.stub.Metadata;

public final class MetadataDao {

    private MetadataDao() {
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        JSONObject file = Metadata.file(id);
        return category == MetaCategory.Entity ? entity(file) : form(file);
    }

    private static EntityMetadata entity(JSONObject file) {
        EntityMetadata meta = new EntityMetadata();
        JSONObject lengths = file.getJSONObject("lengths");
        addItems(meta, file.getJSONObject("fields"), lengths);
        JSONObject entries = file.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                addItems(meta, entries.getJSONObject(key), lengths);
            }
        }
        return meta;
    }

    private static void addItems(EntityMetadata meta, JSONObject fields, JSONObject lengths) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            EntityItem<?> item;
            if (String.valueOf(e.getValue()).startsWith("text")) {
                TextField text = new TextField();
                text.setMaxLength(lengths != null && lengths.containsKey(e.getKey()) ? lengths.getIntValue(e.getKey()) : 255);
                item = text;
            } else {
                item = new EntityItem<>();
            }
            item.setKey(e.getKey());
            meta.getItems().add(item);
        }
    }

    private static FormMetadata form(JSONObject file) {
        FormMetadata meta = new FormMetadata();
        JSONObject entries = Metadata.file(Metadata.entityOf(file.getString("number"))).getJSONObject("entries");
        JSONObject orderAndFilter = file.getJSONObject("orderAndFilter");
        if (entries != null) {
            for (String key : entries.keySet()) {
                EntryAp ap = new EntryAp();
                ap.setKey(key);
                ap.setOrderAndFilter(orderAndFilter == null ? 0 : orderAndFilter.getIntValue(key));
                meta.getItems().add(ap);
            }
        }
        for (String key : Metadata.map(file.getString("number"), "controls").keySet()) {
            ControlAp<?> ap = new ControlAp<>();
            ap.setKey(key);
            meta.getItems().add(ap);
        }
        return meta;
    }
}
