// Stand-in for the HR platform's entity service: one in-memory store (entity name -> rows by id)
// behind every save, load and query; rows go in and come out as deep copies.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private static final Map<String, Map<Long, DynamicObject>> STORE = new ConcurrentHashMap<>();
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    /** Saves the rows, giving an id to each row that has none. */
    public void save(DynamicObject... rows) {
        Map<Long, DynamicObject> table = STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
        synchronized (table) {
            for (DynamicObject row : rows) {
                if (row.getLong("id") == 0L) {
                    row.set("id", ID.genLongId());
                }
                table.put(row.getLong("id"), copy(row));
            }
        }
    }

    /** Deletes the rows the filters match; returns how many. */
    public int deleteByFilter(QFilter[] filters) {
        Map<Long, DynamicObject> table = STORE.getOrDefault(entityName, new LinkedHashMap<>());
        synchronized (table) {
            int size = table.size();
            table.values().removeIf(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)));
            return size - table.size();
        }
    }

    public DynamicObject loadSingle(Object id) {
        DynamicObject[] rows = loadDynamicObjectArray(new Object[] {id});
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = query(filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return query(new QFilter[] {new QFilter("id", "in", Arrays.asList(ids))});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    /** Entities are schema-less, so the selected properties don't narrow the rows. */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] query(QFilter[] filters) {
        Map<Long, DynamicObject> table = STORE.getOrDefault(entityName, new LinkedHashMap<>());
        List<DynamicObject> result = new ArrayList<>();
        synchronized (table) {
            for (DynamicObject row : table.values()) {
                if (filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row))) {
                    result.add(copy(row));
                }
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /** Sorted by "property [asc|desc]" items separated by commas. */
    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        DynamicObject[] rows = query(filters);
        Comparator<DynamicObject> order = (left, right) -> 0;
        for (String item : orderBy.trim().split("\\s*,\\s*")) {
            String[] parts = item.trim().split("\\s+");
            Comparator<DynamicObject> byItem = (left, right) -> QFilter.compare(left.get(parts[0]), right.get(parts[0]));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byItem.reversed() : byItem);
        }
        Arrays.sort(rows, order);
        return rows;
    }

    private static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = (DynamicObject) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(row));
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }
}
