// Stand-in for the product's day a shift time refers to: the roster day or the next day.
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {
    TODAY("0"),
    NEXTDAY("1");

    public final String code;

    RefDateType(String code) {
        this.code = code;
    }
}
