// Stand-in for the product's shift time helper: a shift's work window and half-day point as
// datetimes of a roster date. A missing shift, or a rest day without plan, spans the whole day.
// The stand-in's shift holds no overtime periods.
package kd.wtc.wtbs.business.util;

import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class ShiftParseUtil {
    private static final int DAY_SECONDS = 86400;

    /** The work start on the roster date, never before the previous shift's end. */
    public static Date getRosterStartDate(Shift shift, Date rosterDate, Date prevShiftEnd) {
        Date start = WTCDateUtils.getDate(rosterDate, isWholeDay(shift) ? 0 : shift.getLastShiftStartDate());
        return prevShiftEnd == null ? start : WTCDateUtils.getMaxDate(start, prevShiftEnd);
    }

    /** The work end of the roster date's shift; the overtime flag changes nothing, having no overtime. */
    public static Date getRosterEndDate(Shift shift, Date rosterDate, boolean containOverTime) {
        if (isWholeDay(shift)) {
            return WTCDateUtils.getDate(rosterDate, DAY_SECONDS);
        }
        return onDay(rosterDate, shift.getLastShiftEndDate(), shift.getLastRefEndDay());
    }

    /** The work end of the roster date's shift. */
    public static Date getRosterEndDate(Shift shift, Date rosterDate) {
        return getRosterEndDate(shift, rosterDate, true);
    }

    /** Where a shift detail starts on the roster date. */
    public static Date getRosterStartDate(ShiftDetail detail, Date rosterDate) {
        return WTCDateUtils.getDate(rosterDate, detail.getStartSecond());
    }

    /** Where a shift detail ends, on the roster date or the next day. */
    public static Date getRosterDetailEndDate(ShiftDetail detail, Date rosterDate) {
        return onDay(rosterDate, detail.getEndSecond(), detail.getEndRefDay());
    }

    /** Where the lower half day starts. */
    public static Date getMiddleDate(Shift shift, Date rosterDate) {
        ShiftMiddleRule rule = isWholeDay(shift) ? null : shift.getShiftMiddleRule();
        if (rule == null) {
            return WTCDateUtils.getDate(rosterDate, DAY_SECONDS / 2);
        }
        return onDay(rosterDate, rule.getMiddlepoint(), rule.getMiddleRefDate() == null ? null : rule.getMiddleRefDate().code);
    }

    /** Where the upper half day ends: the same split point. */
    public static Date getMiddleDateEnd(Shift shift, Date rosterDate) {
        return getMiddleDate(shift, rosterDate);
    }

    private static boolean isWholeDay(Shift shift) {
        return shift == null || shift.getOffNonPlan();
    }

    private static Date onDay(Date rosterDate, int seconds, String refDay) {
        Date date = WTCDateUtils.getDate(rosterDate, seconds);
        return RefDateType.NEXTDAY.code.equals(refDay) ? WTCDateUtils.addDays(date, 1) : date;
    }
}
