// Stand-in for the product's leave time-range control modes: editable or read-only.
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeTypeEnum {
    EDIT("edit"),
    VIEW("view");

    public final String value;

    WtcTimeRangeTypeEnum(String value) {
        this.value = value;
    }
}
