/*
 * Checks what the leave time event arguments hand an extension. The standard result comes back as
 * a fresh VaTimeResult on every read. The roster shifts come back as a date-keyed ShiftDto map
 * that is built once and drops days without a shift.
 */
package kd.wtc.wtabm.business.ext;

import static kd.wtc.wtabm.business.VaTestData.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.sdk.wtc.wtabm.business.va.VaTimeResult;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

class OnCalVaApplyTimeEventArgsExtImplTest {

    /**
     * Start and end are seconds of the day, so 13 * 3600 stands for 13:00.
     */
    private static Shift shift(long id, int start, int end) {
        Shift shift = new Shift();
        shift.setId(id);
        shift.setLastShiftStartDate(start);
        shift.setLastShiftEndDate(end);
        return shift;
    }

    @Test
    void handsTheExtensionACopyOfTheStandardResultAndTheRosterShifts() {
        // The test reads back unit A, the day value 2, and the one day's date and 8 hours.
        BillApplyTimeResult standard = new BillApplyTimeResult("A", new BigDecimal("16"), new BigDecimal("2"));
        BillApplyDayTime day = new BillApplyDayTime();
        day.setRosterDate(at("2026-09-01"));
        day.setValDay(BigDecimal.ONE);
        day.setValHour(new BigDecimal("8"));
        standard.setDayTimeDetails(Collections.singletonList(day));
        Shift early = shift(1L, 8 * 3600, 17 * 3600);
        Shift late = shift(2L, 13 * 3600, 22 * 3600);
        // Four roster days: the 1st and 3rd on one early Shift, the 2nd on the late one, and the
        // 4th with shift id 0 and no Shift.
        OnCalVaApplyTimeEventArgsExtImpl args = new OnCalVaApplyTimeEventArgsExtImpl(7L, null, null, Arrays.asList(
                new Tuple<>(new DutyShift(7L, at("2026-09-01"), 1L), early),
                new Tuple<>(new DutyShift(7L, at("2026-09-02"), 2L), late),
                new Tuple<>(new DutyShift(7L, at("2026-09-03"), 1L), early),
                new Tuple<>(new DutyShift(7L, at("2026-09-04"), 0L), null)), null, standard);

        VaTimeResult result = args.getStandardResult();
        assertEquals("A", result.getUnit());
        assertEquals(new BigDecimal("2"), result.getValDay());
        assertEquals(at("2026-09-01"), result.getDayTimeDetails().get(0).getRosterDate());
        assertEquals(new BigDecimal("8"), result.getDayTimeDetails().get(0).getValHour());
        // Each read converts anew, so two reads give different objects.
        assertNotSame(result, args.getStandardResult());

        Map<Date, ShiftDto> shifts = args.getRosterShiftDtoMap();
        // The 4th has no Shift and is left out, which leaves three dates.
        assertEquals(3, shifts.size());
        assertEquals(13 * 3600, shifts.get(at("2026-09-02")).getStartSecond());
        // Days on the same Shift get the very same ShiftDto.
        assertSame(shifts.get(at("2026-09-01")), shifts.get(at("2026-09-03")));
        assertSame(shifts, args.getRosterShiftDtoMap());

        // Without a standard result the getter returns null.
        assertNull(new OnCalVaApplyTimeEventArgsExtImpl(7L, null, null, Collections.emptyList(), null).getStandardResult());
    }
}
