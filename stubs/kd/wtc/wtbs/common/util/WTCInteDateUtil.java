// Stand-in for the product's date formatting by the system time zone and the user's formats.
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class WTCInteDateUtil {
    private static final String USER_DATE_FORMAT = "yyyy-MM-dd";
    private static final String USER_TIME_FORMAT = "HH:mm";

    public static String formatDateBySysTzAndUserFmt(Date date) {
        return format(getUserSimpleDateFormat(), date);
    }

    public static String formatBySysTzAndUserFmt(Date date) {
        return format(getUserDateTimeFormat(), date);
    }

    public static SimpleDateFormat getUserSimpleDateFormat() {
        return new SimpleDateFormat(USER_DATE_FORMAT);
    }

    public static SimpleDateFormat getUserDateTimeFormat() {
        return new SimpleDateFormat(USER_DATE_FORMAT + " " + USER_TIME_FORMAT);
    }

    public static String getUserTimeFormat() {
        return USER_TIME_FORMAT;
    }

    public static SysTimeZone getSysTimeZone() {
        return new SysTimeZone();
    }

    private static String format(SimpleDateFormat format, Date date) {
        format.setTimeZone(getSysTimeZone().getTimeZone());
        return date == null ? "" : format.format(date);
    }

    /** The system time zone, the machine's default. */
    public static class SysTimeZone {
        public TimeZone getTimeZone() {
            return TimeZone.getDefault();
        }
    }
}
