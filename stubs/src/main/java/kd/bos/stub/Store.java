/*
 * Part of the platform stand-in (not the platform itself): one in-memory store of DynamicObjects by
 * entity number. Objects are kept as copies whose references hold the referenced id; a load gives a fresh
 * object whose references load when read. Queries take select fields with dotted paths through
 * references and entries ("org.id", "entryentity.bizitem.number as alias"; one row per entry row for
 * entry fields) and QFilters evaluated in memory.
 */
package kd.bos.stub;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * Keeps one process-wide table per entity name, each an insertion-ordered map from id to a flat
 * copy, until clear() or Host.reset() empties them, and every read or write except newId,
 * newObject and seed goes through this single lock, with seed reaching it through save. save()
 * gives ids to the object and its entry rows, renumbers seq from 1 and stores a flat copy. load(),
 * loadAll() and delete() copy the stored objects back and match them with QFilter.test over
 * resolve(). query() works the same way, but it makes one candidate row for each row of the first
 * entry named in the select fields, or one empty row when that entry has none, before it filters,
 * sorts and pages, and each field takes only its first resolved value.
 */
public final class Store {

    private static final Store INSTANCE = new Store();

    /** Ids are 64-bit, above 2^31, as the platform's are. */
    private final AtomicLong ids = new AtomicLong(3_000_000_000_000L);
    private final Map<String, LinkedHashMap<Long, DynamicObject>> tables = new HashMap<>();

    private Store() {
    }

    public static Store get() {
        return INSTANCE;
    }

    public synchronized void clear() {
        tables.clear();
    }

    public long newId() {
        return ids.incrementAndGet();
    }

    public DynamicObject newObject(String entity) {
        return new DynamicObject(Metadata.entityType(entity));
    }

    private LinkedHashMap<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, e -> new LinkedHashMap<>());
    }

    /** Saves the object (new ids given to it and its rows) and returns its id. */
    public synchronized long save(DynamicObject obj) {
        assignIds(obj);
        long id = ((Number) obj.getPkValue()).longValue();
        table(obj.getDynamicObjectType().getName()).put(id, copy(obj, true));
        return id;
    }

    private void assignIds(DynamicObject obj) {
        if (obj.getPkValue() == null || ((Number) obj.getPkValue()).longValue() == 0L) {
            obj.setPkValue(newId());
        }
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) obj.getRaw(p.getName())) {
                    assignIds(row);
                    if (row.containsProperty("seq")) {
                        row.set("seq", seq++);
                    }
                }
            }
        }
    }

    public synchronized boolean exists(String entity, Object id) {
        return id != null && table(entity).containsKey(toLong(id));
    }

    /** A fresh copy of a stored object, or null. */
    public synchronized DynamicObject load(String entity, Object id) {
        DynamicObject stored = id == null ? null : table(entity).get(toLong(id));
        return stored == null ? null : copy(stored, false);
    }

    public synchronized List<DynamicObject> loadAll(String entity, QFilter... filters) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject stored : new ArrayList<>(table(entity).values())) {
            DynamicObject obj = copy(stored, false);
            if (matches(obj, new HashMap<>(), filters)) {
                list.add(obj);
            }
        }
        return list;
    }

    public synchronized int delete(String entity, QFilter... filters) {
        List<DynamicObject> gone = loadAll(entity, filters);
        for (DynamicObject obj : gone) {
            table(entity).remove(toLong(obj.getPkValue()));
        }
        return gone.size();
    }

    /**
     * Plain rows of an entity: one property per select field, named by its alias or its path. start and
     * limit page the result (limit below 1: all rows).
     */
    public synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
            String orderBy, int start, int limit) {
        List<String[]> fields = parseSelect(selectFields);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String[] f : fields) {
            if (rowType.getProperty(f[1]) == null) {
                rowType.registerSimpleProperty(f[1], Object.class);
            }
        }
        List<Object[]> found = new ArrayList<>();
        for (DynamicObject stored : new ArrayList<>(table(entity).values())) {
            DynamicObject obj = copy(stored, false);
            String entry = entryOf(obj.getDynamicObjectType(), fields);
            List<Map<String, DynamicObject>> contexts = new ArrayList<>();
            if (entry == null) {
                contexts.add(new HashMap<>());
            } else {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(entry);
                if (rows.isEmpty()) {
                    Map<String, DynamicObject> ctx = new HashMap<>();
                    ctx.put(entry, null);
                    contexts.add(ctx);
                }
                for (DynamicObject row : rows) {
                    Map<String, DynamicObject> ctx = new HashMap<>();
                    ctx.put(entry, row);
                    contexts.add(ctx);
                }
            }
            for (Map<String, DynamicObject> ctx : contexts) {
                if (matches(obj, ctx, filters)) {
                    found.add(new Object[] {obj, ctx});
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            found.sort(order(orderBy));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        int from = Math.max(0, start);
        int to = limit > 0 ? Math.min(found.size(), from + limit) : found.size();
        for (int i = from; i < to; i++) {
            DynamicObject obj = (DynamicObject) found.get(i)[0];
            @SuppressWarnings("unchecked")
            Map<String, DynamicObject> ctx = (Map<String, DynamicObject>) found.get(i)[1];
            DynamicObject row = new DynamicObject(rowType);
            for (String[] f : fields) {
                List<Object> values = resolve(obj, f[0], ctx);
                row.set(f[1], values.isEmpty() ? null : values.get(0));
            }
            result.add(row);
        }
        return result;
    }

    private static List<String[]> parseSelect(String selectFields) {
        List<String[]> fields = new ArrayList<>();
        for (String f : selectFields.split(",")) {
            String s = f.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] parts = s.split("(?i)\\s+as\\s+|\\s+");
            fields.add(new String[] {parts[0], parts.length > 1 ? parts[1] : parts[0]});
        }
        return fields;
    }

    private static String entryOf(DynamicObjectType type, List<String[]> fields) {
        for (String[] f : fields) {
            String head = f[0].split("\\.")[0];
            if (type.getProperty(head) instanceof EntryProp) {
                return head;
            }
        }
        return null;
    }

    private Comparator<Object[]> order(String orderBy) {
        Comparator<Object[]> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            @SuppressWarnings("unchecked")
            Comparator<Object[]> c = (a, b) -> {
                List<Object> va = resolve((DynamicObject) a[0], words[0], (Map<String, DynamicObject>) a[1]);
                List<Object> vb = resolve((DynamicObject) b[0], words[0], (Map<String, DynamicObject>) b[1]);
                return compare(va.isEmpty() ? null : va.get(0), vb.isEmpty() ? null : vb.get(0));
            };
            c = desc ? c.reversed() : c;
            comparator = comparator == null ? c : comparator.thenComparing(c);
        }
        return comparator;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private boolean matches(DynamicObject obj, Map<String, DynamicObject> ctx, QFilter... filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter filter : filters) {
            if (filter != null && !filter.test(path -> resolve(obj, path, ctx))) {
                return false;
            }
        }
        return true;
    }

    /** Stand-in only: the values a property path has on an object (several through an entry). */
    public static List<Object> resolve(DynamicObject obj, String path, Map<String, DynamicObject> ctx) {
        List<Object> current = new ArrayList<>();
        current.add(obj);
        String[] segments = path.split("\\.");
        for (String seg : segments) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (!(o instanceof DynamicObject)) {
                    continue;
                }
                DynamicObject d = (DynamicObject) o;
                IDataEntityProperty p = d.getDynamicObjectType().getProperty(seg);
                if (p instanceof EntryProp || p instanceof MulBasedataProp) {
                    if (ctx.containsKey(seg)) {
                        next.add(ctx.get(seg));
                    } else {
                        next.addAll((Collection<?>) d.get(seg));
                    }
                } else if (p == null && !"id".equals(seg) && !seg.endsWith("_id")) {
                    throw new IllegalArgumentException("no property " + path + " in " + d.getDynamicObjectType().getName());
                } else {
                    next.add(d.get(seg));
                }
            }
            current = next;
        }
        List<Object> values = new ArrayList<>();
        for (Object v : current) {
            if (v instanceof DynamicObject) {
                DynamicObject d = (DynamicObject) v;
                v = d.containsProperty("fbasedataid") ? d.getLong("fbasedataid") : d.getPkValue();
            }
            values.add(v);
        }
        return values;
    }

    /** A copy; stored copies (flat) hold referenced ids instead of objects. */
    private static DynamicObject copy(DynamicObject src, boolean flat) {
        DynamicObject copy = new DynamicObject(src.getDynamicObjectType());
        copy.setPkValue(src.getRaw("id") == null ? src.getPkValue() : src.getRaw("id"));
        for (IDataEntityProperty p : src.getDynamicObjectType().getProperties()) {
            String key = p.getName();
            Object value = src.getRaw(key);
            if (p instanceof EntryProp || p instanceof MulBasedataProp) {
                DynamicObjectCollection target = (DynamicObjectCollection) copy.getRaw(key);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject rowCopy = copy(row, flat);
                    rowCopy.setDynamicObjectType(target.getDynamicObjectType());
                    target.add(rowCopy);
                }
            } else if (p instanceof BasedataProp && flat && value instanceof DynamicObject) {
                copy.set(key, ((DynamicObject) value).getPkValue());
            } else if (value != null) {
                copy.set(key, value instanceof java.util.Date ? new java.util.Date(((java.util.Date) value).getTime()) : value);
            }
        }
        return copy;
    }

    private static long toLong(Object id) {
        return id instanceof Number ? ((Number) id).longValue() : Long.parseLong(id.toString());
    }

    /** Seeds the store from JSON text: {"entity": [{field: value, ...}, ...], ...}; ids may be given. */
    public void seed(String json) {
        JSONObject all = JSON.parseObject(json, Feature.OrderedField);
        for (String entity : all.keySet()) {
            JSONArray rows = all.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject obj = newObject(entity);
                fill(obj, rows.getJSONObject(i));
                save(obj);
            }
        }
    }

    private void fill(DynamicObject obj, JSONObject values) {
        for (String key : values.keySet()) {
            IDataEntityProperty p = obj.getDynamicObjectType().getProperty(key);
            Object v = values.get(key);
            if ("id".equals(key)) {
                obj.setPkValue(toLong(v));
            } else if (p == null) {
                throw new IllegalArgumentException("no property " + key + " in " + obj.getDynamicObjectType().getName());
            } else if (p instanceof EntryProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(key);
                JSONArray list = (JSONArray) v;
                for (int i = 0; i < list.size(); i++) {
                    fill(rows.addNew(), list.getJSONObject(i));
                }
            } else if (p instanceof MulBasedataProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(key);
                for (Object id : (JSONArray) v) {
                    rows.addNew().set("fbasedataid", toLong(id));
                }
            } else {
                obj.set(key, convert(p, v));
            }
        }
    }

    /** Stand-in only: a plain value (JSON, text) in the type of a property. */
    public static Object convert(IDataEntityProperty p, Object v) {
        if (v == null) {
            return null;
        }
        if (p instanceof BasedataProp) {
            return v instanceof DynamicObject ? v : toLong(v);
        }
        if (p instanceof DateTimeProp && !(v instanceof java.util.Date)) {
            String s = v.toString();
            try {
                return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
            } catch (ParseException e) {
                throw new IllegalArgumentException("not a date: " + s, e);
            }
        }
        if (p instanceof DecimalProp) {
            return new BigDecimal(v.toString());
        }
        if (p instanceof IntegerProp) {
            return Integer.valueOf(v.toString());
        }
        if (p instanceof BooleanProp) {
            return v instanceof Boolean ? v : "1".equals(v.toString()) || "true".equals(v.toString());
        }
        if (p.getPropertyType() == Long.class) {
            return toLong(v);
        }
        return p.getPropertyType() == String.class ? v.toString() : v;
    }
}
