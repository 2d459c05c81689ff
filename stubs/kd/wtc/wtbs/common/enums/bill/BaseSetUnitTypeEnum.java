// Stand-in for the product's units of a base setting's advance and delay limits.
package kd.wtc.wtbs.common.enums.bill;

public enum BaseSetUnitTypeEnum {
    DAY("A"),
    MONTH("B"),
    PERIOD("C"),
    WEEKDAY("D");

    private final String code;

    BaseSetUnitTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
