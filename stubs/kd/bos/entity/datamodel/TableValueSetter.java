// Stand-in for the host platform's table value setter: field values for new entry rows, by row index.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public void set(String fieldKey, Object value, int rowIndex) {
        while (rows.size() <= rowIndex) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(rowIndex).put(fieldKey, value);
    }

    public int getCount() {
        return rows.size();
    }

    public Map<String, Object> getRow(int rowIndex) {
        return Collections.unmodifiableMap(rows.get(rowIndex));
    }
}
