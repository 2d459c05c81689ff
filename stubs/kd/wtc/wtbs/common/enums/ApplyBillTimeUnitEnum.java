// Stand-in for the product's units of a leave duration: "A" days, "B" hours.
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum ApplyBillTimeUnitEnum {
    DAY("A", "天", "ApplyBillTimeUnitEnum_0"),
    HOUR("B", "小时", "ApplyBillTimeUnitEnum_1");

    public final String unit;
    private final String desc;
    private final String resKey;

    ApplyBillTimeUnitEnum(String unit, String desc, String resKey) {
        this.unit = unit;
        this.desc = desc;
        this.resKey = resKey;
    }

    /** The text of the unit, empty for an unknown unit. */
    public static String getDesc(String unit) {
        for (ApplyBillTimeUnitEnum value : values()) {
            if (value.unit.equals(unit)) {
                return ResManager.loadKDString(value.desc, value.resKey, "wtc-wtbs-common");
            }
        }
        return "";
    }
}
