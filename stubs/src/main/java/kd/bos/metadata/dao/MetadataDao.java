/*
 * Stand-in of the platform's metadata reader (not the platform itself): the runtime metadata of an
 * entity or a form from its plain file, a fresh copy on each read. A form's top-level items are its
 * entries and the file's "controls"; a control of type "tab" holds the tab items its "tabs" entry lists.
 */
package kd.bos.metadata.dao;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.stub.Metadata;
import java.util.Map;
import com.alibaba.fastjson.JSONObject;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.EntryAp;

public final class MetadataDao {

    private MetadataDao() {
    }

    /** The metadata id of a form: its number, which the stand-in's files are named by. */
    public static String getIdByNumber(String number, MetaCategory category) {
        // The category argument is ignored, so a form and an entity with the same number give the
        // same id.
        return Metadata.find(number) == null ? null : number;
    }

    @SuppressWarnings("unchecked")
    public static <T> T readRuntimeMeta(String id, MetaCategory category) {
        JSONObject file = Metadata.file(id);
        return (T) (category == MetaCategory.Entity ? (Object) entity(file) : form(file));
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
            // Only a "text" type gives a TextField; any other field becomes a bare EntityItem, not
            // a typed field item.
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
        String id = file.getString("number");
        // Controls come only from the flat "controls" list, tabs excepted, so panels nested in the
        // layout are not read.
        Metadata.map(id, "controls").forEach((key, type) -> {
            ControlAp<?> control;
            if ("tab".equals(type)) {
                TabAp tab = new TabAp();
                for (String item : file.getJSONObject("tabs").getJSONArray(key).toJavaList(String.class)) {
                    ControlAp<?> page = new ControlAp<>();
                    page.setKey(item);
                    tab.getItems().add(page);
                }
                control = tab;
            } else {
                control = new ControlAp<>();
            }
            control.setKey(key);
            meta.getItems().add(control);
        });
        return meta;
    }
}
