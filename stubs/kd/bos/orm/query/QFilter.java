// Stand-in for the host platform's query filter: "property op value" clauses joined by and / or,
// evaluated against a DynamicObject; a dotted property matches when any value on its path does,
// and clauses on an entry collection are met by one entry row.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /** The rows this filter, with what it was joined by and, matches, or those the other matches. */
    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * Whether the row matches. Conditions on an entry collection's fields, joined by and, are met
     * by one row of it, as the host's query joins a bill with its entries.
     */
    public boolean test(DynamicObject row) {
        String entryKey = entryKeyOf(row);
        if (entryKey == null || row.getDynamicObjectCollection(entryKey).isEmpty()) {
            return test(row, null, null);
        }
        for (DynamicObject entry : row.getDynamicObjectCollection(entryKey)) {
            if (test(row, entryKey, entry)) {
                return true;
            }
        }
        return false;
    }

    private boolean test(DynamicObject row, String entryKey, DynamicObject entry) {
        boolean onEntry = entryKey != null && property.startsWith(entryKey + ".");
        boolean matched = false;
        for (Object candidate : onEntry ? valuesOf(entry, property.substring(entryKey.length() + 1)) : valuesOf(row, property)) {
            matched = matched || matches(candidate);
        }
        for (QFilter filter : ands) {
            matched = matched && filter.test(row, entryKey, entry);
        }
        for (QFilter filter : ors) {
            matched = matched || filter.test(row, entryKey, entry);
        }
        return matched;
    }

    /** The first entry collection of the row that this filter or one joined to it names, or null. */
    private String entryKeyOf(DynamicObject row) {
        int dot = property.indexOf('.');
        if (dot > 0 && row.get(property.substring(0, dot)) instanceof Collection) {
            return property.substring(0, dot);
        }
        List<QFilter> joined = new ArrayList<>(ands);
        joined.addAll(ors);
        for (QFilter filter : joined) {
            String entryKey = filter.entryKeyOf(row);
            if (entryKey != null) {
                return entryKey;
            }
        }
        return null;
    }

    /** All values on a dotted path, entry collections spread out; a bare id answers ".id". */
    static List<Object> valuesOf(Object node, String path) {
        if (node instanceof Collection) {
            List<Object> all = new ArrayList<>();
            for (Object item : (Collection<?>) node) {
                all.addAll(valuesOf(item, path));
            }
            return all;
        }
        if (!(node instanceof DynamicObject)) {
            return "id".equals(path) ? Collections.singletonList(node) : Collections.emptyList();
        }
        int dot = path.indexOf('.');
        Object head = ((DynamicObject) node).get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) {
            return Collections.singletonList(head instanceof DynamicObject ? ((DynamicObject) head).getPkValue() : head);
        }
        return head == null ? Collections.emptyList() : valuesOf(head, path.substring(dot + 1));
    }

    private boolean matches(Object candidate) {
        switch (cp) {
            case "=":
                return compare(candidate, value) == 0;
            case "!=":
            case "<>":
                return compare(candidate, value) != 0;
            case "in":
                return in(candidate);
            case "not in":
                return !in(candidate);
            case "<":
                return compare(candidate, value) < 0;
            case "<=":
                return compare(candidate, value) <= 0;
            case ">":
                return compare(candidate, value) > 0;
            case ">=":
                return compare(candidate, value) >= 0;
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    private boolean in(Object candidate) {
        Collection<?> options = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
        for (Object option : options) {
            if (compare(candidate, option) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares numbers by value whatever their class, dates by time and the rest as text. An unset
     * value reads as false beside a boolean and as 0 beside a number; otherwise null sorts first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object left, Object right) {
        if (left == null || right == null) {
            Object other = left == null ? right : left;
            Object unset = other instanceof Boolean ? Boolean.FALSE : other instanceof Number ? (Object) 0 : null;
            if (unset != null) {
                return left == null ? compare(unset, right) : compare(left, unset);
            }
            return left == right ? 0 : left == null ? -1 : 1;
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.compare(truth(left), truth(right));
        }
        if (left instanceof Number || right instanceof Number) {
            try {
                return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
            } catch (NumberFormatException e) {
                return left.toString().compareTo(right.toString());
            }
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        if (left instanceof Comparable && left.getClass() == right.getClass()) {
            return ((Comparable) left).compareTo(right);
        }
        return left.toString().compareTo(right.toString());
    }

    private static boolean truth(Object value) {
        return value instanceof Boolean ? (Boolean) value : "1".equals(value.toString()) || "true".equals(value.toString());
    }
}
