// Stand-in for the product's leave time-range control events: initialise the control, or ask it for its data.
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeEventEnum {
    INIT("init"),
    GET_DATA("getData");

    public final String value;

    WtcTimeRangeEventEnum(String value) {
        this.value = value;
    }
}
