/*
 * Tests BreastfeedingLeaveService against stored shifts and rosters. Range generation cuts the
 * daily lactation time from the start or end of each rostered shift, keeps sub-entries stored up
 * to the storage date, and leaves custom ranges untouched. The daily check rejects a day whose
 * hours, summed with another bill's, pass the allowance, and a day that mixes methods.
 */
package kd.wtc.wtabm.business.vaapply;

import static kd.wtc.wtabm.business.VaTestData.LACTATION;
import static kd.wtc.wtabm.business.VaTestData.at;
import static kd.wtc.wtabm.business.VaTestData.roster;
import static kd.wtc.wtabm.business.VaTestData.shift;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.VaTestData;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

class BreastfeedingLeaveServiceTest {

    /**
     * Every entry allows 1.5 hours a day through its JSON, which is where the 10:30 and 16:30
     * times below come from.
     */
    private static VaBillEntryEntityVo lactationEntry(long attFileBoId, long methodId, String start, String end) {
        VaBillEntryEntityVo entry = new VaBillEntryEntityVo();
        entry.setId(ID.genLongId());
        entry.setAttFileBoid(attFileBoId);
        entry.setSpecialVaType(LACTATION);
        entry.setSpVaMethodId(methodId);
        entry.setSpecialExtJson("{\"offTimePerDay\":1.5}");
        entry.setStartDate(at(start));
        entry.setEndDate(at(end));
        entry.setRowIndex(1);
        return entry;
    }

    /**
     * Renders each sub-entry as day and start time over end time, for example 03-02 09:00/10:30.
     */
    private static List<String> ranges(List<VaBillSubEntryVo> subEntries) {
        return subEntries.stream().map(sub -> WTCDateUtils.date2Str(sub.getStartDateTime(), "MM-dd HH:mm") + "/"
                + WTCDateUtils.date2Str(sub.getEndDateTime(), "HH:mm")).collect(Collectors.toList());
    }

    /** Rosters the file on one shift for the days and reads the rosters of March 1st to 5th. */
    private static DutyShiftResponse shifts(long attFileBoId, String from, String to, String... days) {
        long shiftId = shift(from, to);
        for (String day : days) {
            roster(attFileBoId, day, shiftId);
        }
        // Only rosters from March 1st to 5th are read.
        return ApplyUtil.getShift(Collections.singletonList(attFileBoId), at("2026-03-01"), at("2026-03-05"));
    }

    @Test
    void cutsDailyLactationTimeOutOfTheRosteredShifts() {
        long attFile = ID.genLongId();
        DutyShiftResponse shifts = shifts(attFile, "09:00", "18:00", "2026-03-02", "2026-03-04");

        // Coming late takes 1.5 hours from the 09:00 start, ending at 10:30. March 3rd is in the
        // range but has no roster, so it gets no range.
        VaBillEntryEntityVo comeLate = lactationEntry(attFile, BaseSetTimeBreastDayTypeEnum.COME_LATE.id, "2026-03-02", "2026-03-04");
        assertEquals(Arrays.asList("03-02 09:00/10:30", "03-04 09:00/10:30"),
                ranges(BreastfeedingLeaveService.generateBreastfeedingTimeRange(comeLate, shifts)));
        // Leaving early takes the last 1.5 hours before the 18:00 end, starting at 16:30.
        VaBillEntryEntityVo goEarly = lactationEntry(attFile, BaseSetTimeBreastDayTypeEnum.GO_EARLY.id, "2026-03-02", "2026-03-02");
        assertEquals(Arrays.asList("03-02 16:30/18:00"),
                ranges(BreastfeedingLeaveService.generateBreastfeedingTimeRange(goEarly, shifts)));
    }

    @Test
    void keepsTheRangesAlreadyStoredAndLeavesOtherMethodsAlone() {
        long attFile = ID.genLongId();
        DutyShiftResponse shifts = shifts(attFile, "08:00", "17:00", "2026-03-02", "2026-03-03");

        VaBillEntryEntityVo stored = lactationEntry(attFile, BaseSetTimeBreastDayTypeEnum.COME_LATE.id, "2026-03-02", "2026-03-03");
        // With storage up to March 2nd, that day's stored 08:00-08:30 sub-entry survives, and only
        // March 3rd is generated: 08:00 plus 1.5 hours gives 09:30.
        stored.setStorageTo(at("2026-03-02"));
        VaBillSubEntryVo kept = new VaBillSubEntryVo();
        kept.setVaEntryDate(at("2026-03-02"));
        kept.setStartDateTime(at("2026-03-02 08:00"));
        kept.setEndDateTime(at("2026-03-02 08:30"));
        stored.setVaSubEntryVoList(new ArrayList<>(Arrays.asList(kept)));
        assertEquals(Arrays.asList("03-02 08:00/08:30", "03-03 08:00/09:30"),
                ranges(BreastfeedingLeaveService.generateBreastfeedingTimeRange(stored, shifts)));

        // Nothing is generated for a custom method, so only the stored range comes back.
        VaBillEntryEntityVo custom = lactationEntry(attFile, BaseSetTimeBreastDayTypeEnum.CUSTOM.id, "2026-03-02", "2026-03-03");
        custom.setVaSubEntryVoList(new ArrayList<>(Arrays.asList(kept)));
        assertEquals(Arrays.asList("03-02 08:00/08:30"),
                ranges(BreastfeedingLeaveService.generateBreastfeedingTimeRange(custom, shifts)));
    }

    /**
     * The employee id also serves as the attendance file id. Each bill has one entry and one
     * 09:00-10:00 sub-entry on May 6th carrying the given hours.
     */
    private static VaBillVo lactationBill(long employee, String billNo, long methodId, String hours) {
        VaBillEntryEntityVo entry = lactationEntry(employee, methodId, "2026-05-06", "2026-05-06");
        VaBillSubEntryVo sub = new VaBillSubEntryVo();
        sub.setEntryId(entry.getId());
        sub.setVaEntryDate(at("2026-05-06"));
        sub.setStartDateTime(at("2026-05-06 09:00"));
        sub.setEndDateTime(at("2026-05-06 10:00"));
        sub.setVaHours(new BigDecimal(hours));
        entry.setVaSubEntryVoList(new ArrayList<>(Arrays.asList(sub)));
        VaBillVo bill = new VaBillVo();
        bill.setId(ID.genLongId());
        bill.setBillNo(billNo);
        bill.setEmployeeId(employee);
        bill.setEntryEntities(Arrays.asList(entry));
        return bill;
    }

    /**
     * Checks the current bill against one existing bill with an empty extension parameter, and
     * returns the top error message, which is null when the day passes.
     */
    private static String check(VaBillVo current, VaBillVo existing) {
        BillValidationResult result = new BreastfeedingLeaveService().checkLactationDailyQuotaAndMethod(
                new ArrayList<>(Arrays.asList(current)), new ArrayList<>(Arrays.asList(existing)), null,
                new VaRepeatExtensionParam(Collections.emptyList(), new UnifyBillApplyAttr()));
        return result.getTopErrorMsg();
    }

    @Test
    void reportsADayPastTheDailyQuotaOrWithAnotherMethod() {
        // Stores the go-early method with its name so the method error can quote 【早走】.
        DynamicObject method = VaTestData.newDy("wtbd_breastdaytype");
        method.set("id", BaseSetTimeBreastDayTypeEnum.GO_EARLY.id);
        method.set("name", "早走");
        new HRBaseServiceHelper("wtbd_breastdaytype").save(method);
        long employee = ID.genLongId();
        long comeLate = BaseSetTimeBreastDayTypeEnum.COME_LATE.id;

        // 1 hour plus the existing 1 hour makes 2, over the 1.5 hour allowance, so the message
        // names VA-H1.
        String quota = check(lactationBill(employee, "VA-C1", comeLate, "1"), lactationBill(employee, "VA-H1", comeLate, "1"));
        assertTrue(quota.startsWith("哺乳假每日额度为1.5小时，您已申请（VA-H1："), quota);
        // 0.5 plus 1 equals exactly 1.5, which is accepted, so the allowance may be reached but
        // not passed.
        assertEquals(null, check(lactationBill(employee, "VA-C2", comeLate, "0.5"), lactationBill(employee, "VA-H2", comeLate, "1")));
        VaBillVo noHours = lactationBill(employee, "VA-H4", comeLate, "2");
        // An extra same-day sub-entry with no hours still lets the check run, and the message
        // reports the 2 hours stored on the other sub-entry.
        VaBillSubEntryVo unset = new VaBillSubEntryVo();
        unset.setVaEntryDate(at("2026-05-06"));
        noHours.getEntryEntities().get(0).getVaSubEntryVoList().add(unset);
        String quota2 = check(lactationBill(employee, "VA-C4", comeLate, "0.5"), noHours);
        assertTrue(quota2.contains("已申请2小时"), quota2);

        long goEarly = BaseSetTimeBreastDayTypeEnum.GO_EARLY.id;
        // The hours, 0.5 plus 0.5, are within the allowance. Going early on a day already taken by
        // coming late is still refused, and the message asks for the earlier bill to be revoked
        // first.
        String method2 = check(lactationBill(employee, "VA-C3", goEarly, "0.5"), lactationBill(employee, "VA-H3", comeLate, "0.5"));
        assertTrue(method2.contains("不可再使用【早走】") && method2.endsWith("如需调整请先撤销原申请。"), method2);
    }
}
