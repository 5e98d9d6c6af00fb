/*
 * Part of the platform stand-in (not the platform itself): reads the plain metadata files
 * metadata/<number>.json from the class path. A file names its type (form, bill, base, list, mobile),
 * its entity fields ("key": "type[:referenced entity][!]", ! for must-input), entries, the controls the
 * code looks up ("key": "type"), its operations ("key": "type") and the plug-in classes bound to it
 * (plugins; listPlugins for the list of a bill or base entity). A list or a form on another entity names
 * it under "entity". Other keys are read where they serve: "entryNames" (entry captions) here, "containers"
 * and "opPlugins" (operation key to its operation service plug-ins) by the form view, "listColumns" and
 * "filterColumns" by the list view, "workflowPlugins" by Workflow, and "lengths", "orderAndFilter" and
 * "tabs" by the metadata reader (MetadataDao).
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;

public final class Metadata {

    private static final Map<String, JSONObject> FILES = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Metadata() {
    }

    /** The metadata file of a form or entity; an error when there is none. */
    public static JSONObject file(String number) {
        JSONObject json = find(number);
        if (json == null) {
            throw new IllegalArgumentException("no metadata for " + number);
        }
        return json;
    }

    public static JSONObject find(String number) {
        if (number == null) {
            return null;
        }
        return FILES.computeIfAbsent(number, n -> {
            try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + n + ".json")) {
                if (in == null) {
                    return null;
                }
                JSONObject json = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
                json.put("number", n);
                return json;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static String type(String number) {
        String type = file(number).getString("type");
        return type == null ? "form" : type;
    }

    /** The data entity of a form: its "entity", or itself. */
    public static String entityOf(String number) {
        String entity = file(number).getString("entity");
        return entity == null ? number : entity;
    }

    public static List<String> plugins(String number, String key) {
        List<String> list = new ArrayList<>();
        if (file(number).getJSONArray(key) != null) {
            list.addAll(file(number).getJSONArray(key).toJavaList(String.class));
        }
        return list;
    }

    public static Map<String, String> map(String number, String key) {
        Map<String, String> map = new LinkedHashMap<>();
        JSONObject json = file(number).getJSONObject(key);
        if (json != null) {
            json.forEach((k, v) -> map.put(k, String.valueOf(v)));
        }
        return map;
    }

    /** The entity type of an entity or form; each call gives the same instance, a clone is a fresh copy. */
    public static MainEntityType entityType(String number) {
        String entity = entityOf(number);
        return TYPES.computeIfAbsent(entity, Metadata::buildType);
    }

    private static MainEntityType buildType(String entity) {
        JSONObject json = file(entity);
        MainEntityType type = new MainEntityType(entity);
        type.setDisplayName(json.getString("name"));
        type.registerSimpleProperty("id", Long.class);
        addFields(type, json.getJSONObject("fields"));
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                EntryType entryType = new EntryType(key);
                entryType.setDisplayName(json.getJSONObject("entryNames") == null ? null : json.getJSONObject("entryNames").getString(key)); // "entryNames": entry key to its caption
                entryType.registerSimpleProperty("id", Long.class);
                entryType.registerSimpleProperty("seq", Integer.class);
                addFields(entryType, entries.getJSONObject(key));
                type.addProperty(new EntryProp(key, entryType));
            }
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            type.addProperty(field(e.getKey(), String.valueOf(e.getValue())));
        }
    }

    /** A field property from its declaration "type[:referenced entity][!]". */
    public static DynamicProperty field(String key, String declaration) {
        boolean must = declaration.endsWith("!");
        String[] parts = (must ? declaration.substring(0, declaration.length() - 1) : declaration).split(":");
        FieldProp prop;
        switch (parts[0]) {
            case "basedata":
                prop = new BasedataProp();
                ((BasedataProp) prop).setBaseEntityId(parts[1]);
                break;
            case "mulbasedata":
                prop = new MulBasedataProp();
                ((MulBasedataProp) prop).setBaseEntityId(parts[1]);
                break;
            case "decimal":
                prop = new DecimalProp();
                if (parts.length > 1) {
                    ((DecimalProp) prop).setScale(Integer.parseInt(parts[1]));
                }
                break;
            case "integer":
                prop = new IntegerProp();
                break;
            case "boolean":
                prop = new BooleanProp();
                break;
            case "date":
                prop = new DateProp();
                break;
            case "datetime":
                prop = new DateTimeProp();
                break;
            case "combo":
                prop = new ComboProp();
                break;
            case "long":
                prop = new FieldProp(key, Long.class);
                break;
            default:
                prop = new TextProp();
                break;
        }
        prop.setName(key);
        prop.setMustInput(must);
        return prop;
    }
}
