// Stand-in for the product's leave time-range buttons: the start/end method values and their apply-time type.
package kd.wtc.wtbs.common.enums.wtctimerange;

import java.util.Locale;

import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;

public enum WtcTimeRangeBtnTypeEnum {
    DAY("2", ApplicationTypeEnum.DAY),
    HALF_UP("0", ApplicationTypeEnum.HALF_DAY),
    HALF_DOWN("1", ApplicationTypeEnum.HALF_DAY),
    CUSTOM("3", ApplicationTypeEnum.CUSTOM);

    public final String value;
    public final ApplicationTypeEnum applyTimeTypeEnum;

    WtcTimeRangeBtnTypeEnum(String value, ApplicationTypeEnum applyTimeTypeEnum) {
        this.value = value;
        this.applyTimeTypeEnum = applyTimeTypeEnum;
    }

    /** Whether a start and an end method go together: day with day, a half day with a half day, custom with custom. */
    public static boolean validBtnPair(String startMethod, String endMethod) {
        WtcTimeRangeBtnTypeEnum start = getEnumByValue(startMethod);
        WtcTimeRangeBtnTypeEnum end = getEnumByValue(endMethod);
        return start != null && end != null && start.applyTimeTypeEnum == end.applyTimeTypeEnum;
    }

    /** The code the time-range control knows a method by (the lower-case name, e.g. "half_up"), or null. */
    public static String getCodeByValue(String value) {
        WtcTimeRangeBtnTypeEnum type = getEnumByValue(value);
        return type == null ? null : type.name().toLowerCase(Locale.ROOT);
    }

    public static WtcTimeRangeBtnTypeEnum getEnumByValue(String value) {
        for (WtcTimeRangeBtnTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
