// Stand-in for the product's entity helper: the id and name of a referenced base data.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    public static long getBaseDataId(DynamicObject dynamicObject, String property) {
        return dynamicObject.getLong(property + ".id");
    }

    public static String getBaseDataName(DynamicObject dynamicObject, String property) {
        return dynamicObject.getString(property + ".name");
    }
}
