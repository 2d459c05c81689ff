// Stand-in for the product's change details of a change bill: per entry, the fields whose values
// differ from the entry it changes ("entryparentid").
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;

public class BillChangeDetailService {
    private static final List<String> FIELDS = Arrays.asList("entryvacationtype", "entrystartdate", "entryenddate",
            "entrystartmethod", "entryendmethod", "entryreason");

    /** The changed fields of each changed entry, by its id; the extension fields are compared too. */
    public static Map<Long, List<BillEntryChgDetailVo>> getVaBillEntryChgDetailVos(DynamicObjectCollection originalEntries,
            DynamicObjectCollection entries, List<String> extFields) {
        Map<Long, DynamicObject> originals = new HashMap<>();
        originalEntries.forEach(entry -> originals.put(entry.getLong("id"), entry));
        List<String> fields = new ArrayList<>(FIELDS);
        fields.addAll(extFields);
        Map<Long, List<BillEntryChgDetailVo>> changes = new HashMap<>();
        for (DynamicObject entry : entries) {
            DynamicObject original = originals.get(entry.getLong("entryparentid"));
            if (original == null) {
                continue;
            }
            List<BillEntryChgDetailVo> changed = new ArrayList<>();
            for (String field : fields) {
                Object oldValue = value(original.get(field));
                Object newValue = value(entry.get(field));
                if (!Objects.equals(oldValue, newValue)) {
                    changed.add(new BillEntryChgDetailVo(field, oldValue, newValue));
                }
            }
            changes.put(entry.getLong("id"), changed);
        }
        return changes;
    }

    /** A referenced object is compared by its id. */
    private static Object value(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
