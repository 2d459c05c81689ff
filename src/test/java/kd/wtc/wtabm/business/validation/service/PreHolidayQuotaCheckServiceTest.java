/*
 * Checks the rule that sick leave must wait until the annual leave quota is used up. employee()
 * builds a deduction rule and quota pool for annual leave, a sick base setting that names ANNUAL
 * as its pre type, and a plan tying both types to one attendance file. leaveBill() makes a one-day
 * entry. check() runs PreHolidayQuotaCheckService on a single entry, while the second test runs
 * PreHolidayQuotaValidation over whole bill lists.
 */
package kd.wtc.wtabm.business.validation.service;

import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.attFile;
import static kd.wtc.wtabm.business.VaTestData.baseSet;
import static kd.wtc.wtabm.business.VaTestData.bill;
import static kd.wtc.wtabm.business.VaTestData.days;
import static kd.wtc.wtabm.business.VaTestData.deductRule;
import static kd.wtc.wtabm.business.VaTestData.entry;
import static kd.wtc.wtabm.business.VaTestData.plan;
import static kd.wtc.wtabm.business.VaTestData.planRow;
import static kd.wtc.wtabm.business.VaTestData.quota;
import static kd.wtc.wtabm.business.VaTestData.ref;
import static kd.wtc.wtabm.business.VaTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.validation.PreHolidayQuotaValidation;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

class PreHolidayQuotaCheckServiceTest {
    private static final DynamicObject ANNUAL = ref("wtbd_vacationtype", 711L, "年假");
    private static final DynamicObject SICK = ref("wtbd_vacationtype", 712L, "病假");

    /** Sick leave must wait until annual leave is used up, which has the given quota and minimum. */
    private static long employee(boolean allowQuotaShort, String annualDays, String minDays) {
        return employee(allowQuotaShort, annualDays, minDays, false);
    }

    private static long employee(boolean allowQuotaShort, String annualDays, String minDays, boolean annualIsLactation) {
        long employee = ID.genLongId();
        long ruleBoId = ID.genLongId();
        long pool = ID.genLongId();
        // The deduction rule links annual leave to the pool that holds this employee's quota of
        // annualDays.
        deductRule(ruleBoId, "2026-01-01", null, pool);
        quota(employee, pool, annualDays);
        long annualSet = ID.genLongId();
        long sickSet = ID.genLongId();
        DynamicObject annual = baseSet(annualSet, "2026-01-01");
        annual.set("unit", "A");
        // The annual minimum leave time matters when short quota is not allowed, as the last test
        // shows.
        annual.set("minholidaytime", new BigDecimal(minDays));
        // The flag decides whether annual leave is a special holiday of type "A"; the first test
        // uses it for the lactation case.
        annual.set("isspecialholiday", annualIsLactation);
        annual.set("specialdaytype", "A");
        DynamicObject sick = baseSet(sickSet, "2026-01-01");
        sick.set("enablepreva", true);
        // checkquotashort takes allowQuotaShort, and ANNUAL is the only pre type that sick leave
        // waits on.
        sick.set("checkquotashort", allowQuotaShort);
        sick.getDynamicObjectCollection("prevatypeentry").addNew().set("prevatype", ANNUAL);
        save(annual, sick);
        // Only the annual row gets the deduction rule; the sick row passes 0L in its place.
        attFile(employee, "2025-01-01", plan(planRow(ANNUAL, annualSet, ruleBoId), planRow(SICK, sickSet, 0L)));
        return employee;
    }

    private static DynamicObject leaveBill(long employee, DynamicObject vaType, String day, String days) {
        DynamicObject bill = bill("VA-P" + ID.genLongId(), employee, employee, "A");
        DynamicObject entry = entry(bill, vaType.getLong("id"), DAY, day, DAY, day);
        entry.set("entryvacationtype", vaType);
        days(entry, days);
        return bill;
    }

    private static String check(DynamicObject bill, boolean checkPreHoliday) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr();
        // Without the pre-holiday flag the check does not refuse, as the second assertion of the
        // first test shows.
        applyAttr.setCheckPreHoliday(checkPreHoliday);
        BillValidationParams params = new BillValidationParams();
        params.setCheck(VaBaseService.getInstance().getVaAutoOperator(Collections.singletonList(bill), applyAttr));
        params.setCheckEnum(ApplyBillCheckEnum.VACATION);
        // The service checks the entry that params point at, here the bill's first.
        params.resetEntryParams(bill.getLong("attfile.id"), bill, bill.getDynamicObjectCollection("entryentity").get(0), 0);
        return new PreHolidayQuotaCheckService(params).validate().getTopErrorMsg();
    }

    @Test
    void failsTheEntryWhileTheOtherTypeHasQuotaAndPassesOnceItIsUsed() {
        long employee = employee(true, "2", "1");
        DynamicObject sickLeave = leaveBill(employee, SICK, "2026-03-10", "1");
        // With 2 days of annual quota left, sick leave is refused.
        assertEquals("存在【年假】未休完，请优先使用完毕后，再申请【病假】。", check(sickLeave, true));
        assertNull(check(sickLeave, false));

        // Submitting a 2-day annual bill through the quota interface consumes the whole quota,
        // after which the same sick entry passes.
        VaBaseService.getInstance().invokeQuotaInterface("submit",
                Collections.singletonList(leaveBill(employee, ANNUAL, "2026-03-02", "2")), null, new UnifyBillApplyAttr());
        assertNull(check(sickLeave, true));

        // short quota allowed: a lactation pre type with quota left blocks as well
        assertEquals("存在【年假】未休完，请优先使用完毕后，再申请【病假】。",
                check(leaveBill(employee(true, "2", "1", true), SICK, "2026-03-10", "1"), true));
    }

    @Test
    void theValidationChecksEveryEntryOfTheBills() {
        long employee = employee(true, "1", "1");
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr();
        applyAttr.setCheckPreHoliday(true);
        // Quota 1: only the sick entry fails, so the 1-day annual entry in the same unsubmitted
        // batch does not lift the block.
        List<DynamicObject> bills = Arrays.asList(leaveBill(employee, ANNUAL, "2026-03-09", "1"), leaveBill(employee, SICK, "2026-03-10", "1"));
        BillValidationParams params = new BillValidationParams();
        params.setDyList(bills);
        params.setApplyAttr(applyAttr);
        params.setCheckEnum(ApplyBillCheckEnum.VACATION);
        params.setCheck(VaBaseService.getInstance().getVaAutoOperator(bills, applyAttr));
        BillResponse response = PreHolidayQuotaValidation.newInstance().validate(params);
        assertEquals(Collections.singletonList("存在【年假】未休完，请优先使用完毕后，再申请【病假】。"), response.getMessage());

        // unsaved entries all have id 0: each keeps its own quota, the second person has none left
        List<DynamicObject> unsaved = Arrays.asList(leaveBill(employee(true, "1", "1"), SICK, "2026-03-10", "1"),
                leaveBill(employee(true, "0", "1"), SICK, "2026-03-10", "1"));
        // With every entry id at 0, a single message shows that the two employees' entries were
        // kept apart: the one with quota 1 fails and the one with 0 passes.
        unsaved.forEach(bill -> bill.getDynamicObjectCollection("entryentity").get(0).set("id", 0L));
        params.setDyList(unsaved);
        params.setCheck(VaBaseService.getInstance().getVaAutoOperator(unsaved, applyAttr));
        assertEquals(Collections.singletonList("存在【年假】未休完，请优先使用完毕后，再申请【病假】。"),
                PreHolidayQuotaValidation.newInstance().validate(params).getMessage());
    }

    @Test
    void withoutShortQuotaAllowedOnlyQuotaOfTheMinimumTimeBlocks() {
        // Short quota is not allowed and the minimum is 1: 0.5 days left is below the minimum and
        // does not block, while 1 day does.
        assertNull(check(leaveBill(employee(false, "0.5", "1"), SICK, "2026-03-10", "1"), true));
        assertEquals("存在【年假】未休完，请优先使用完毕后，再申请【病假】。",
                check(leaveBill(employee(false, "1", "1"), SICK, "2026-03-10", "1"), true));
    }
}
