// Stand-in for the product's special leave types (an entry's "specialvatype" codes).
package kd.wtc.wtbs.common.enums.bill.va;

public enum SpecialVaTypeEnum {
    LACTATION_TYPE("1");

    public final String vaType;

    SpecialVaTypeEnum(String vaType) {
        this.vaType = vaType;
    }

    /** The special type of the code, or null. */
    public static SpecialVaTypeEnum getByType(String vaType) {
        for (SpecialVaTypeEnum type : values()) {
            if (type.vaType.equals(vaType)) {
                return type;
            }
        }
        return null;
    }
}
