// Stand-in for the product's units of leave base settings and quota: the same "A" days and "B" hours
// as a leave duration's.
package kd.wtc.wtbs.wtp.enums.vaplan;

import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;

public enum BaseSetTimeUnitEnum {
    DATE(ApplyBillTimeUnitEnum.DAY.unit),
    HOUR(ApplyBillTimeUnitEnum.HOUR.unit);

    public final String code;
    /** The unit's name; loadKDString() gives it in the current language. */
    public final LocalName name;

    BaseSetTimeUnitEnum(String code) {
        this.code = code;
        this.name = new LocalName(code);
    }

    /** The name of the unit in the current language, empty for an unknown unit. */
    public static String getLocalName(String code) {
        return ApplyBillTimeUnitEnum.getDesc(code);
    }

    public static final class LocalName {
        private final String code;

        private LocalName(String code) {
            this.code = code;
        }

        public String loadKDString() {
            return getLocalName(code);
        }
    }
}
