// Stand-in for the product's business types of bills sent to the quota engine.
package kd.wtc.wtbs.common.enums;

public enum BusinessTypeEnum {
    VACATION("VA");

    private final String code;

    BusinessTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
