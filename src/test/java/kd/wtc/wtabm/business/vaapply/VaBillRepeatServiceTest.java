/*
 * Tests VaBillRepeatService, which finds leave that overlaps in time. The staging check compares
 * bills sent together, including entries inside one bill, and the history check compares bills
 * with stored ones. Both return a map from bill id to a message naming the other bill, and an
 * empty map means no overlap. The cases cover whole days, half days, clock times inside a rostered
 * shift, and a lactation base setting whose version in force on the day decides whether a leave
 * type is compared.
 */
package kd.wtc.wtabm.business.vaapply;

import static kd.wtc.wtabm.business.VaTestData.CUSTOM;
import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.HALF_DOWN;
import static kd.wtc.wtabm.business.VaTestData.HALF_UP;
import static kd.wtc.wtabm.business.VaTestData.at;
import static kd.wtc.wtabm.business.VaTestData.bill;
import static kd.wtc.wtabm.business.VaTestData.detail;
import static kd.wtc.wtabm.business.VaTestData.entry;
import static kd.wtc.wtabm.business.VaTestData.lactation;
import static kd.wtc.wtabm.business.VaTestData.newDy;
import static kd.wtc.wtabm.business.VaTestData.roster;
import static kd.wtc.wtabm.business.VaTestData.shift;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

class VaBillRepeatServiceTest {
    /**
     * The vacation types are bare ids with no saved reference. Overlap is found between different
     * types, for example annual against sick.
     */
    private static final long ANNUAL = 501L;
    private static final long SICK = 502L;
    private static final long NURSING = 503L;

    private static Map<Long, String> staging(DynamicObject... bills) {
        return new VaBillRepeatService().checkStagingBillRepeat(
                new VaRepeatExtensionParam(Arrays.asList(bills), new UnifyBillApplyAttr())).getErrorInfos();
    }

    private static Map<Long, String> history(DynamicObject... bills) {
        return new VaBillRepeatService().checkHisBillRepeat(
                new VaRepeatExtensionParam(Arrays.asList(bills), new UnifyBillApplyAttr())).getErrorInfos();
    }

    /**
     * True when either bill gets an error, whichever of the two it is.
     */
    private static boolean overlap(DynamicObject first, DynamicObject second) {
        return !staging(first, second).isEmpty();
    }

    @Test
    void findsOverlapsAmongBillsCheckedTogetherAndWithStoredBills() {
        long employee = ID.genLongId();
        DynamicObject first = bill("VA-1", employee, employee, "A");
        entry(first, ANNUAL, DAY, "2026-03-02", DAY, "2026-03-03");
        DynamicObject second = bill("VA-2", employee, employee, "A");
        entry(second, SICK, DAY, "2026-03-03", DAY, "2026-03-04");
        DynamicObject apart = bill("VA-3", employee, employee, "A");
        entry(apart, ANNUAL, DAY, "2026-03-10", DAY, "2026-03-10");

        // VA-1 and VA-2 both cover 2026-03-03, so each one's message names the other, while VA-3
        // on 2026-03-10 gets no entry.
        Map<Long, String> errors = staging(first, second, apart);
        assertEquals("与单据VA-2的休假时间重叠。", errors.get(first.getLong("id")));
        assertEquals("与单据VA-1的休假时间重叠。", errors.get(second.getLong("id")));
        assertFalse(errors.containsKey(apart.getLong("id")));

        DynamicObject approved = bill("VA-H1", employee, employee, "C");
        entry(approved, ANNUAL, DAY, "2026-04-06", DAY, "2026-04-07");
        DynamicObject saved = bill("VA-H2", employee, employee, "A");
        entry(saved, ANNUAL, DAY, "2026-04-20", DAY, "2026-04-20");
        // Saving the two bills puts them where the history check looks for stored bills.
        new HRBaseServiceHelper("wtabm_vaapply").save(approved, saved);

        DynamicObject current = bill("VA-4", employee, employee, "A");
        entry(current, SICK, DAY, "2026-04-07", DAY, "2026-04-08");
        // VA-4 on 2026-04-07 to 2026-04-08 meets stored VA-H1 on 2026-04-07.
        assertEquals("与单据VA-H1的休假时间重叠。", history(current).get(current.getLong("id")));
        DynamicObject besideSaved = bill("VA-5", employee, employee, "A");
        entry(besideSaved, SICK, DAY, "2026-04-20", DAY, "2026-04-20");
        // A stored bill with status "A" on the same day raises no error, while VA-H1 above, with
        // status "C", did.
        assertTrue(history(besideSaved).isEmpty());

        DynamicObject change = bill("VA-6", employee, employee, "A");
        // Setting parentid to VA-H1's id exempts this bill from clashing with VA-H1, while VA-7,
        // on the same day with no parent, still clashes.
        change.set("parentid", approved.getLong("id"));
        entry(change, SICK, DAY, "2026-04-06", DAY, "2026-04-06");
        DynamicObject later = bill("VA-7", employee, employee, "A");
        entry(later, SICK, DAY, "2026-04-06", DAY, "2026-04-06");
        Map<Long, String> changeErrors = history(change, later);
        assertFalse(changeErrors.containsKey(change.getLong("id")));
        assertEquals("与单据VA-H1的休假时间重叠。", changeErrors.get(later.getLong("id")));
    }

    @Test
    void entriesOfOneBillAreComparedWithEachOther() {
        long employee = ID.genLongId();
        DynamicObject bill = bill("VA-6", employee, employee, "A");
        entry(bill, ANNUAL, DAY, "2026-05-04", DAY, "2026-05-05");
        entry(bill, SICK, DAY, "2026-05-05", DAY, "2026-05-05");
        // The two entries share 2026-05-05, so the bill gets the message for its own entries
        // rather than another bill's number.
        assertEquals("与本单其他分录的休假时间重叠。", staging(bill).get(bill.getLong("id")));
    }

    @Test
    void halfDaysOverlapOnlyWhenTheirHalvesMeet() {
        long employee = ID.genLongId();
        DynamicObject morning = bill("VA-7", employee, employee, "A");
        entry(morning, ANNUAL, HALF_UP, "2026-06-01", HALF_UP, "2026-06-01");
        DynamicObject afternoon = bill("VA-8", employee, employee, "A");
        entry(afternoon, SICK, HALF_DOWN, "2026-06-01", HALF_DOWN, "2026-06-01");
        DynamicObject otherMorning = bill("VA-9", employee, employee, "A");
        entry(otherMorning, SICK, HALF_UP, "2026-06-01", HALF_UP, "2026-06-01");
        // Morning and afternoon halves of the same day do not overlap, and two mornings do.
        assertFalse(overlap(morning, afternoon));
        assertTrue(overlap(morning, otherMorning));

        DynamicObject endsAtNoon = bill("VA-10", employee, employee, "A");
        entry(endsAtNoon, ANNUAL, HALF_DOWN, "2026-06-08", HALF_UP, "2026-06-09");
        DynamicObject startsAtNoon = bill("VA-11", employee, employee, "A");
        entry(startsAtNoon, SICK, HALF_DOWN, "2026-06-09", HALF_DOWN, "2026-06-10");
        DynamicObject startsInTheMorning = bill("VA-12", employee, employee, "A");
        entry(startsInTheMorning, SICK, HALF_UP, "2026-06-09", HALF_DOWN, "2026-06-10");
        // A leave that ends with the first half of 2026-06-09 and a leave that starts with the
        // second half meet at midday without overlapping. A leave that starts in the first half of
        // that day does overlap.
        assertFalse(overlap(endsAtNoon, startsAtNoon));
        assertTrue(overlap(endsAtNoon, startsInTheMorning));
    }

    @Test
    void timedLeaveIsComparedByClockTimeAgainstTheShift() {
        long employee = ID.genLongId();
        // The shift from 09:00 to 18:00 on 2026-07-01 gives the whole-day leave its clock span.
        roster(employee, "2026-07-01", shift("09:00", "18:00"));
        DynamicObject fullDay = bill("VA-13", employee, employee, "A");
        entry(fullDay, ANNUAL, DAY, "2026-07-01", DAY, "2026-07-01");
        DynamicObject evening = bill("VA-14", employee, employee, "A");
        entry(evening, SICK, CUSTOM, "2026-07-01 19:00", CUSTOM, "2026-07-01 20:00");
        DynamicObject morning = bill("VA-15", employee, employee, "A");
        entry(morning, SICK, CUSTOM, "2026-07-01 10:00", CUSTOM, "2026-07-01 11:00");
        DynamicObject beforeNoon = bill("VA-16", employee, employee, "A");
        entry(beforeNoon, ANNUAL, CUSTOM, "2026-07-01 11:00", CUSTOM, "2026-07-01 12:00");

        // 19:00 to 20:00 falls after the shift, so it does not meet the whole day. 10:00 to 11:00
        // lies inside the shift and does.
        assertFalse(overlap(fullDay, evening));
        assertTrue(overlap(fullDay, morning));
        // 10:00 to 11:00 and 11:00 to 12:00 only touch at 11:00, which does not count as overlap.
        assertFalse(overlap(morning, beforeNoon));
    }

    @Test
    void lactationBaseSettingInForceOnTheDayDecidesWhetherATypeIsCompared() {
        long employee = ID.genLongId();
        long baseSetBoId = ID.genLongId();
        // The January version lists ANNUAL in its vacation-type entries and ends on 2026-01-31.
        // The February version, from 2026-02-01, lists no types. Both share one boid, so the date
        // picks the version.
        DynamicObject january = newDy("wtp_vabaseset");
        january.set("boid", baseSetBoId);
        january.set("bsed", at("2026-01-01"));
        january.set("bsled", at("2026-01-31"));
        january.getDynamicObjectCollection("vatypeentry").addNew().set("vacationtype", ANNUAL);
        DynamicObject february = newDy("wtp_vabaseset");
        february.set("boid", baseSetBoId);
        february.set("bsed", at("2026-02-01"));
        new HRBaseServiceHelper("wtp_vabaseset").save(january, february);
        DynamicObject plan = newDy("wtp_vaplan");
        // The plan links NURSING to the base setting by boid, not to either version's id.
        DynamicObject rule = plan.getDynamicObjectCollection("entryentity").addNew();
        rule.set("vatype", NURSING);
        rule.set("vabasesetid", baseSetBoId);
        new HRBaseServiceHelper("wtp_vaplan").save(plan);
        DynamicObject attFile = newDy("wtp_attfilebase");
        attFile.set("boid", employee);
        attFile.set("bsed", at("2025-01-01"));
        attFile.set("bsled", at("2999-12-31"));
        // The attendance file, keyed by the employee id and valid from 2025 to 2999, carries the
        // plan that links nursing leave to the base setting.
        attFile.set("vaplan", plan.getLong("id"));
        new HRBaseServiceHelper("wtp_attfilebase").save(attFile);

        // On 2026-01-15 the version listing ANNUAL is in force and the pair raises no overlap. On
        // 2026-02-16 the same pair overlaps.
        assertFalse(overlap(nursing(employee, "2026-01-15"), annual(employee, "2026-01-15")));
        assertTrue(overlap(nursing(employee, "2026-02-16"), annual(employee, "2026-02-16")));
    }

    /**
     * A one-hour nursing entry from 10:00 to 11:00 with the custom lactation day type, plus a
     * detail row over the same span.
     */
    private static DynamicObject nursing(long employee, String day) {
        DynamicObject bill = bill("VA-N" + day, employee, employee, "A");
        DynamicObject entry = entry(bill, NURSING, CUSTOM, day + " 10:00", CUSTOM, day + " 11:00");
        lactation(entry, BaseSetTimeBreastDayTypeEnum.CUSTOM.id, "1");
        detail(entry, day + " 10:00", day + " 11:00", "1");
        return bill;
    }

    private static DynamicObject annual(long employee, String day) {
        DynamicObject bill = bill("VA-A" + day, employee, employee, "A");
        entry(bill, ANNUAL, DAY, day, DAY, day);
        return bill;
    }
}
