// Stand-in for the product's batch bill helper.
package kd.wtc.wtbs.business.bill.batchbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;

public class BatchBillCommonHelper {

    /** Gives every entry row of the bill, and every row below those, that has no id a new one. */
    public static void fillEntryId(DynamicObject bill) {
        for (String name : bill.getPropertyNames()) {
            Object value = bill.get(name);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (row.getLong("id") == 0L) {
                        row.set("id", ID.genLongId());
                    }
                    fillEntryId(row);
                }
            }
        }
    }
}
