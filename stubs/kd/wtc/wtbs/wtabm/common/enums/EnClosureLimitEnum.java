// Stand-in for the product's attachment rules of a leave base setting: never, always, or past a duration.
package kd.wtc.wtbs.wtabm.common.enums;

public enum EnClosureLimitEnum {
    NONE("A"),
    NEED("B"),
    CONDITION("C");

    private final String code;

    EnClosureLimitEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
