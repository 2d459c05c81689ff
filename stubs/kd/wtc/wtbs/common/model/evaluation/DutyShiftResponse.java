// Stand-in for the product's roster answer: the duty records of some attendance files over a date
// range, and the shift versions they name.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class DutyShiftResponse {
    private final List<DutyShift> dutyShifts;
    private final Map<Long, Shift> shifts;

    public DutyShiftResponse(List<DutyShift> dutyShifts, Map<Long, Shift> shifts) {
        this.dutyShifts = dutyShifts;
        this.shifts = shifts;
    }

    /** The duty record of the attendance file on the date's day. */
    public Optional<DutyShift> getDutyShift(long attFileBoId, Date date) {
        return dutyShifts.stream()
                .filter(duty -> duty.getAttFileBoId() == attFileBoId && WTCDateUtils.isSameDate(duty.getRosterDate(), date))
                .findFirst();
    }

    /** The shift version the attendance file works on the date's day. */
    public Optional<Shift> getCurrShiftHis(long attFileBoId, Date date) {
        return getDutyShift(attFileBoId, date).map(duty -> shifts.get(duty.getShiftId()));
    }
}
