// Stand-in for the product's preset lactation methods: the ids of their "wtbd_breastdaytype" rows.
package kd.wtc.wtbs.wtp.enums.vaplan;

public enum BaseSetTimeBreastDayTypeEnum {
    COME_LATE(1L),
    GO_EARLY(2L),
    CUSTOM(3L);

    public final Long id;

    BaseSetTimeBreastDayTypeEnum(Long id) {
        this.id = id;
    }

    /** The method of the id, or null. */
    public static BaseSetTimeBreastDayTypeEnum getById(long id) {
        for (BaseSetTimeBreastDayTypeEnum method : values()) {
            if (method.id == id) {
                return method;
            }
        }
        return null;
    }
}
