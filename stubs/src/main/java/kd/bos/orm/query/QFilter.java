/*
 * Stand-in of the platform's QFilter (not the platform itself): a condition on a property path, with
 * and/or nests, evaluated in memory by the store. and/or change the receiver, as callers assume. A
 * serialized filter reads back.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[] {"and", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[] {"or", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull);
    }

    public static QFilter of(String property, String cp, Object value) {
        return new QFilter(property, cp, value);
    }

    /** Every property path this filter and its nests read. */
    public List<String> getProperties() {
        List<String> list = new ArrayList<>();
        list.add(property);
        for (Object[] nest : nests) {
            list.addAll(((QFilter) nest[1]).getProperties());
        }
        return list;
    }

    /**
     * Stand-in only: evaluates the filter; the resolver gives the values a property path has on the
     * row (several through an entry); the condition holds when one of them matches.
     */
    public boolean test(Function<String, List<Object>> resolver) {
        boolean result = testSelf(resolver);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(resolver);
            // Nests fold left to right with no precedence: a.or(b).and(c) evaluates as (a or b)
            // and c.
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(Function<String, List<Object>> resolver) {
        List<Object> values;
        // In this stub a property of digits alone is read as that number, not looked up as a path,
        // so the "1" = 1 filter from IBaseDataService holds on every row.
        if (property.matches("-?\\d+")) {
            values = new ArrayList<>();
            values.add(Long.parseLong(property));
        } else {
            values = resolver.apply(property);
        }
        switch (cp) {
            case QCP.not_equals:
            case QCP.not_equals2:
                // Negated operators hold only when no value on the row matches: for entry rows
                // with values 1 and 2, != 1 is false, and a path with no values passes.
                return values.stream().noneMatch(v -> same(v, value));
            case QCP.not_in:
                return values.stream().noneMatch(v -> contains(value, v));
            case QCP.not_like:
                return values.stream().noneMatch(v -> like(v, value));
            case QCP.is_null:
                // A Long id of 0 counts as null here, but a BigDecimal 0 does not.
                return values.isEmpty() || values.stream().allMatch(QFilter::isEmpty);
            case QCP.is_notnull:
                return values.stream().anyMatch(v -> !isEmpty(v));
            default:
                return values.stream().anyMatch(v -> testOne(v));
        }
    }

    private boolean testOne(Object v) {
        switch (cp) {
            case QCP.equals:
                return same(v, value);
            case QCP.in:
                return contains(value, v);
            case QCP.like:
            case "ftlike":
                return like(v, value);
            case QCP.large_than:
                return compare(v, value) > 0;
            case QCP.large_equals:
                return compare(v, value) >= 0;
            case QCP.less_than:
                return compare(v, value) < 0;
            case QCP.less_equals:
                return compare(v, value) <= 0;
            default:
                throw new IllegalArgumentException("compare operator " + cp + " is not supported");
        }
    }

    private static boolean isEmpty(Object v) {
        return v == null || "".equals(v) || (v instanceof Number && ((Number) v).longValue() == 0L
                && !(v instanceof BigDecimal));
    }

    private static boolean like(Object v, Object pattern) {
        if (v == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toString().toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return v.toString().matches("(?s)" + regex);
    }

    private static boolean contains(Object set, Object v) {
        if (set == null) {
            return false;
        }
        if (set instanceof Collection) {
            for (Object o : (Collection<?>) set) {
                if (same(v, o)) {
                    return true;
                }
            }
            return false;
        }
        if (set.getClass().isArray()) {
            int n = Array.getLength(set);
            for (int i = 0; i < n; i++) {
                if (same(v, Array.get(set, i))) {
                    return true;
                }
            }
            return false;
        }
        return same(v, set);
    }

    /**
     * Long 5 equals "5.0" because both parse to BigDecimal; booleans also match "1" or "true".
     */
    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.toString().equals(b.toString());
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(o.toString()) || "true".equals(o.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        if (o instanceof String && ((String) o).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) o);
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        // A null value orders below any other, so on a row whose value is null, < and <= hold and
        // > fails.
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    public String toSerializedString() {
        return JSON.toJSONString(toJson(), SerializerFeature.WriteClassName);
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("property", property);
        json.put("cp", cp);
        json.put("value", value);
        JSONArray list = new JSONArray();
        for (Object[] nest : nests) {
            JSONObject n = new JSONObject();
            n.put("op", nest[0]);
            n.put("filter", ((QFilter) nest[1]).toJson());
            list.add(n);
        }
        json.put("nests", list);
        return json;
    }

    public static QFilter fromSerializedString(String text) {
        return fromJson(JSON.parseObject(text));
    }

    private static QFilter fromJson(JSONObject json) {
        QFilter filter = new QFilter(json.getString("property"), json.getString("cp"), json.get("value"));
        JSONArray list = json.getJSONArray("nests");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject n = list.getJSONObject(i);
            filter.nests.add(new Object[] {n.getString("op"), fromJson(n.getJSONObject("filter"))});
        }
        return filter;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ')
                .append(value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.append(')').toString();
    }
}
