// Stand-in for the product's change-time checks against the first and last shifts of the original
// leave: a start or end is the moment its method gives on that shift.
package kd.wtc.wtbs.business.web.applybill.validation.utils;

import java.util.Date;

import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class BillShiftValidationUtills {
    private final Shift firstShift;
    private final Shift lastShift;

    public BillShiftValidationUtills(Shift firstShift, Shift lastShift) {
        this.firstShift = firstShift;
        this.lastShift = lastShift;
    }

    /** Whether the new start comes before the old one. */
    public boolean checkStartNotBefore(Date oldStart, String oldMethod, Date newStart, String newMethod) {
        return startMoment(newStart, newMethod).before(startMoment(oldStart, oldMethod));
    }

    /** Whether the new end comes after the old one. */
    public boolean checkEndNotAfter(Date oldEnd, String oldMethod, Date newEnd, String newMethod) {
        return endMoment(newEnd, newMethod).after(endMoment(oldEnd, oldMethod));
    }

    private Date startMoment(Date date, String method) {
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method)) {
            return date;
        }
        return WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(method) ? ShiftParseUtil.getMiddleDate(firstShift, date)
                : ShiftParseUtil.getRosterStartDate(firstShift, date, null);
    }

    private Date endMoment(Date date, String method) {
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method)) {
            return date;
        }
        return WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(method) ? ShiftParseUtil.getMiddleDateEnd(lastShift, date)
                : ShiftParseUtil.getRosterEndDate(lastShift, date, true);
    }
}
