// Stand-in for the product's date helper (system time zone); hands on to java.time and commons-lang3.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public class WTCDateUtils {

    public static Date add(Date date, int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        return DateUtils.addDays(date, days);
    }

    /** Whether the date lies in [start, end], both ends included. */
    public static boolean betweenDate(Date date, Date start, Date end) {
        return !date.before(start) && !date.after(end);
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : DateFormatUtils.format(date, pattern);
    }

    public static Date str2Date(String text, String pattern) {
        try {
            return text == null ? null : DateUtils.parseDateStrictly(text, pattern);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String format(LocalDate date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String format(LocalDate date, String pattern) {
        return date.format(DateTimeFormatter.ofPattern(pattern));
    }

    /** The day of the date at the given second of that day. */
    public static Date getDate(Date date, int secondOfDay) {
        return DateUtils.addSeconds(getZeroDate(date), secondOfDay);
    }

    /** Seconds that [start1, end1] and [start2, end2] share. */
    public static long getDateInsectionTimes(Date start1, Date end1, Date start2, Date end2) {
        long start = Math.max(start1.getTime(), start2.getTime());
        long end = Math.min(end1.getTime(), end2.getTime());
        return end > start ? (end - start) / 1000L : 0L;
    }

    /** Every day from the start's day to the end's day, both included. */
    public static List<Date> getDateRange(Date start, Date end) {
        List<Date> days = new ArrayList<>();
        for (LocalDate day : getLocalDateRange(start, end)) {
            days.add(toDate(day));
        }
        return days;
    }

    public static List<LocalDate> getLocalDateRange(Date start, Date end) {
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate day = toLocalDate(start); !day.isAfter(toLocalDate(end)); day = day.plusDays(1)) {
            days.add(day);
        }
        return days;
    }

    public static Date getZeroDate(Date date) {
        return DateUtils.truncate(date, Calendar.DATE);
    }

    public static Date getDayStart(Date date) {
        return getZeroDate(date);
    }

    public static Date getDayBegin(Date date) {
        return getZeroDate(date);
    }

    public static int getSecondsOfDay(Date date) {
        return (int) ((date.getTime() - getZeroDate(date).getTime()) / 1000L);
    }

    public static boolean isSameDate(Date left, Date right) {
        return DateUtils.isSameDay(left, right);
    }

    public static Date getMaxDate(Date left, Date right) {
        return left.after(right) ? left : right;
    }

    public static Date getMinDate(Date left, Date right) {
        return left.before(right) ? left : right;
    }

    /** Whether [start1, end1] and [start2, end2] (both ends closed) overlap. */
    public static boolean hasIntersectionLCRC(Date start1, Date end1, Date start2, Date end2) {
        return !start1.after(end2) && !start2.after(end1);
    }

    /** Whether [start1, end1) and [start2, end2) (left closed, right open) overlap. */
    public static boolean hasIntersectionLCRO(Date start1, Date end1, Date start2, Date end2) {
        return start1.before(end2) && start2.before(end1);
    }

    public static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date toDate(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate toLocalDate(Date date) {
        return toLocalDateTime(date).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }
}
