// Stand-in for the HR platform's entity helper: copies every property, entry rows copied in depth.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        for (String name : source.getPropertyNames()) {
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection targetRows = target.getDynamicObjectCollection(name);
                targetRows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copy(row, targetRows.addNew());
                }
            } else {
                target.set(name, value);
            }
        }
    }
}
