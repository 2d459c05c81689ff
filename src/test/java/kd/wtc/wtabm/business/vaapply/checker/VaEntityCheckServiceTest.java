/*
 * Checks how VaEntityCheckService turns a single leave entry into hours and days, with one roster
 * fixture per test. employee() saves a base setting and an attendance file planning ANNUAL, then
 * rosters a day shift, rest days and a night shift. duration() wraps one entry in a bill and an
 * entity check context and asks the service for its apply time. hoursAndDays() prints that result
 * compactly, so each expectation is a single string.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import static kd.wtc.wtabm.business.VaTestData.CUSTOM;
import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.HALF_DOWN;
import static kd.wtc.wtabm.business.VaTestData.HALF_UP;
import static kd.wtc.wtabm.business.VaTestData.attFile;
import static kd.wtc.wtabm.business.VaTestData.baseSet;
import static kd.wtc.wtabm.business.VaTestData.bill;
import static kd.wtc.wtabm.business.VaTestData.entry;
import static kd.wtc.wtabm.business.VaTestData.newDy;
import static kd.wtc.wtabm.business.VaTestData.plan;
import static kd.wtc.wtabm.business.VaTestData.planRow;
import static kd.wtc.wtabm.business.VaTestData.ref;
import static kd.wtc.wtabm.business.VaTestData.restDay;
import static kd.wtc.wtabm.business.VaTestData.roster;
import static kd.wtc.wtabm.business.VaTestData.save;
import static kd.wtc.wtabm.business.VaTestData.workShift;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.wtc.wtabm.business.ext.TestVaApplyTimeCalExtPlugin;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;

class VaEntityCheckServiceTest {
    /**
     * The only vacation type in this file: the plan row and every entry use it, so the base
     * setting saved in employee() governs all results.
     */
    private static final DynamicObject ANNUAL = ref("wtbd_vacationtype", 741L, "年假");

    /** Works 09:00-18:00 with a lunch hour on March 2nd to 6th 2026, nights 22:00-06:00 on the 9th, rests on the 7th and 8th. */
    private static long employee(long employee) {
        long baseSetBoId = ID.genLongId();
        DynamicObject baseSet = baseSet(baseSetBoId, "2025-01-01");
        baseSet.set("unit", "A");
        baseSet.set("timecalctype", "A");
        baseSet.set("halfdaytype", "A");
        // The base setting is saved here, and its boid is what the plan row below references.
        save(baseSet);
        attFile(employee, "2025-01-01", plan(planRow(ANNUAL, baseSetBoId, 0L)));
        // Working time is 09:00-12:00 plus 13:00-18:00, 8 hours, which is the day length the
        // expected day fractions divide by.
        long work = workShift("09:00", "12:00", "13:00", "18:00");
        long rest = restDay();
        // Days 2 to 6 get the work shift and days 7 and 8 the rest day; the 9th is rostered
        // separately below.
        for (int day = 2; day <= 8; day++) {
            roster(employee, String.format("2026-03-%02d", day), day >= 7 ? rest : work);
        }
        DynamicObject night = newDy("wtbd_shift");
        DynamicObject period = night.getDynamicObjectCollection("entryentity").addNew();
        // Times are seconds after midnight: 22 * 3600 is 22:00 and 6 * 3600 is 06:00.
        period.set("start", 22 * 3600);
        period.set("end", 6 * 3600);
        // The end falls before the start, so it is flagged as the next day, giving an 8-hour
        // period from 22:00 to 06:00.
        period.set("endnextday", true);
        save(night);
        roster(employee, "2026-03-09", night.getLong("id"));
        return employee;
    }

    private static BillApplyTimeResult duration(long employee, String startMethod, String start, String endMethod, String end) {
        // The bill number ends in a freshly generated id, so each call gets a different number.
        DynamicObject bill = bill("VA-E" + ID.genLongId(), employee, employee, "A");
        DynamicObject entry = entry(bill, ANNUAL.getLong("id"), startMethod, start, endMethod, end);
        entry.set("entryvacationtype", ANNUAL);
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr();
        applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(bill, entry, 0, "entryentity"));
        return VaEntityCheckService.createService(employee, ApplyBillCheckEnum.VACATION, entry, false, applyAttr).generateApplyTime();
    }

    private static String hoursAndDays(BillApplyTimeResult result) {
        // stripTrailingZeros drops scale such as 24.00, and toPlainString keeps a stripped value
        // like 24 from printing as 2.4E+1.
        return result.getValHour().stripTrailingZeros().toPlainString() + "h/" + result.getValDay().stripTrailingZeros().toPlainString() + "d";
    }

    @Test
    void givesWholeHalfAndClockTimeLeaveTheirHoursAndDaysFromTheRoster() {
        long employee = employee(ID.genLongId());
        // The 4th to 6th are 8-hour work days and the 7th and 8th are rest days, so 3 × 8 = 24h
        // over 3d.
        assertEquals("24h/3d", hoursAndDays(duration(employee, DAY, "2026-03-04", DAY, "2026-03-08")));
        // each half day is rounded to two places before they are added
        assertEquals("8h/1.01d", hoursAndDays(duration(employee, HALF_DOWN, "2026-03-04", HALF_UP, "2026-03-05")));
        // 10:00-12:00 plus 13:00-14:00 skips the lunch hour, giving 3h, and 3 / 8 = 0.375 rounds
        // to 0.38d.
        assertEquals("3h/0.38d", hoursAndDays(duration(employee, CUSTOM, "2026-03-03 10:00", CUSTOM, "2026-03-03 14:00")));
    }

    @Test
    void halfDaysSplitAtTheShiftsMiddleAndRestDaysCountNothing() {
        long employee = employee(ID.genLongId());
        // The morning half covers 09:00-12:00, 3h; the next line's afternoon half covers
        // 13:00-18:00, 5h, and 5 / 8 = 0.625 rounds to 0.63d.
        assertEquals("3h/0.38d", hoursAndDays(duration(employee, HALF_UP, "2026-03-04", HALF_UP, "2026-03-04")));
        assertEquals("5h/0.63d", hoursAndDays(duration(employee, HALF_DOWN, "2026-03-04", HALF_DOWN, "2026-03-04")));
        // Starting with the morning half and ending with the afternoon half of the same day spans
        // the whole 8h shift.
        assertEquals("8h/1d", hoursAndDays(duration(employee, HALF_UP, "2026-03-04", HALF_DOWN, "2026-03-04")));
        assertEquals("0h/0d", hoursAndDays(duration(employee, DAY, "2026-03-07", DAY, "2026-03-08")));
        DynamicObject noHours = newDy("wtbd_shift");
        // A shift marked off with zero all-day hours, rostered on the 10th, must also count as
        // nothing.
        noHours.set("off", true);
        noHours.set("alldayhour", BigDecimal.ZERO);
        save(noHours);
        roster(employee, "2026-03-10", noHours.getLong("id"));
        assertEquals("0h/0d", hoursAndDays(duration(employee, DAY, "2026-03-10", DAY, "2026-03-10")));
    }

    @Test
    void aNightShiftCountsItsHoursPastMidnight() {
        long employee = employee(ID.genLongId());
        // The four hours from 23:00 to 03:00 cross midnight but all lie in the 22:00-06:00 shift
        // of the 9th, so 4 / 8 = 0.5d.
        assertEquals("4h/0.5d", hoursAndDays(duration(employee, CUSTOM, "2026-03-09 23:00", CUSTOM, "2026-03-10 03:00")));
        assertEquals("8h/1d", hoursAndDays(duration(employee, DAY, "2026-03-09", DAY, "2026-03-09")));
    }

    @Test
    void aRegisteredExtensionCanReplaceTheResult() {
        long served = employee(TestVaApplyTimeCalExtPlugin.SERVED_ATT_FILE);
        // Two 8-hour work days would give 16h/2d, so 8h/1d shows that the extension's result
        // replaced the computed one for this attendance file.
        assertEquals("8h/1d", hoursAndDays(duration(served, DAY, "2026-03-04", DAY, "2026-03-05")));
    }
}
