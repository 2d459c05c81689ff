// Stand-in for the product's kinds of shift detail other than work: breaks and overtime.
package kd.wtc.wtbs.wtte.common.enums;

public enum OutWorkType {
    BREAK("1"),
    OT("2");

    public final String code;

    OutWorkType(String code) {
        this.code = code;
    }
}
