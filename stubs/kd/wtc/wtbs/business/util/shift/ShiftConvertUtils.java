// Stand-in for the product's shift converter: the SDK view of a shift version.
package kd.wtc.wtbs.business.util.shift;

import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.shift.RefDateType;

public class ShiftConvertUtils {

    public static ShiftDto convertShift(Shift shift) {
        ShiftDto dto = new ShiftDto();
        dto.setShiftId(shift.getId());
        dto.setOffNonPlan(shift.getOffNonPlan());
        dto.setStartSecond(shift.getLastShiftStartDate());
        dto.setEndSecond(shift.getLastShiftEndDate());
        dto.setEndNextDay(RefDateType.NEXTDAY.code.equals(shift.getLastRefEndDay()));
        return dto;
    }
}
