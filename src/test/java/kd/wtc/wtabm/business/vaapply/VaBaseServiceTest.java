/*
 * Tests how VaBaseService uses quota for annual leave: it reads usable quota for a day, tries a
 * freeze without keeping it, freezes on submit and releases on unsubmit or discard. The quota
 * comes from deduction-rule versions: each version covers a span of dates and points at a quota
 * type, and the employee holds an amount of each type. The tests share stored test data, so each
 * one creates fresh ids for its employee, rule and quota types. The bill checks of
 * checkDataIsLegal are tested separately on unsaved bills.
 */
package kd.wtc.wtabm.business.vaapply;

import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.LACTATION;
import static kd.wtc.wtabm.business.VaTestData.at;
import static kd.wtc.wtabm.business.VaTestData.attFile;
import static kd.wtc.wtabm.business.VaTestData.bill;
import static kd.wtc.wtabm.business.VaTestData.days;
import static kd.wtc.wtabm.business.VaTestData.deductRule;
import static kd.wtc.wtabm.business.VaTestData.employee;
import static kd.wtc.wtabm.business.VaTestData.entry;
import static kd.wtc.wtabm.business.VaTestData.plan;
import static kd.wtc.wtabm.business.VaTestData.planRow;
import static kd.wtc.wtabm.business.VaTestData.quota;
import static kd.wtc.wtabm.business.VaTestData.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

class VaBaseServiceTest {
    /**
     * Id 701L is both the vacation type in the plan row and the key of the quota map read back by
     * usable.
     */
    private static final DynamicObject ANNUAL = ref("wtbd_vacationtype", 701L, "年假");

    /** An employee whose annual leave draws on 5 days granted in the first half of 2026 and 2 in the second. */
    private static long employeeWithQuota() {
        long employee = ID.genLongId();
        long ruleBoId = ID.genLongId();
        long firstHalf = ID.genLongId();
        long secondHalf = ID.genLongId();
        deductRule(ruleBoId, "2026-01-01", "2026-06-30", firstHalf);
        deductRule(ruleBoId, "2026-07-01", null, secondHalf);
        quota(employee, firstHalf, "5");
        quota(employee, secondHalf, "2");
        attFile(employee, "2025-01-01", plan(planRow(ANNUAL, 0L, ruleBoId)));
        return employee;
    }

    /**
     * Queries a single day: start, end and use date are all the same date. It returns the usable
     * amount of ANNUAL as text with two decimals, for example "5.00".
     */
    private static String usable(long employee, String day) {
        VaQuotaInfoVo query = new VaQuotaInfoVo();
        query.setAttFileBoid(employee);
        query.setEmployeeId(employee);
        query.setUseDate(at(day));
        query.setStartDate(at(day));
        query.setEndDate(at(day));
        query.setApplyAttr(new UnifyBillApplyAttr());
        Map<Long, VaQuotaResInfo> quotas = VaBaseService.getInstance().getVaTypeQuotaInfo(query);
        return quotas.get(ANNUAL.getLong("id")).getUsable();
    }

    private static DynamicObject annualBill(long employee, String start, String end, String days) {
        // Bill numbers carry a generated id, so bills from repeated runs never share a number.
        DynamicObject bill = bill("VA-Q" + ID.genLongId(), employee, employee, "A");
        // The entry is created with the bare id and then given the full reference object, which
        // the quota code reads.
        DynamicObject entry = entry(bill, ANNUAL.getLong("id"), DAY, start, DAY, end);
        entry.set("entryvacationtype", ANNUAL);
        // The requested length is set directly, apart from the dates, so a test controls how much
        // quota a bill asks for.
        days(entry, days);
        return bill;
    }

    @Test
    void reportsUsableQuotaTriesAndFreezesBills() {
        long employee = employeeWithQuota();
        // Nothing is frozen yet, so the first-half quota of 5 is all usable.
        assertEquals("5.00", usable(employee, "2026-03-02"));

        DynamicObject within = annualBill(employee, "2026-03-02", "2026-03-04", "3");
        DynamicObject beyond = annualBill(employee, "2026-03-09", "2026-03-14", "6");
        // Both bills are tried in one call and get one response each, in input order: 3 days fits
        // in 5, and 6 days does not.
        List<BillResponse> tries = VaBaseService.getInstance().invokeTryFrozenQuota(Arrays.asList(within, beyond), null,
                new UnifyBillApplyAttr());
        assertTrue(tries.get(0).isSuccess());
        assertFalse(tries.get(1).isSuccess());
        // The shortage message names the failing bill's start date.
        assertEquals("已超出可用时长，2026-03-09的额度不足，无法申请。", tries.get(1).getMessage().get(0));
        // A try leaves the usable amount unchanged.
        assertEquals("5.00", usable(employee, "2026-03-02"));

        VaBaseService.getInstance().invokeQuotaInterface("submit", Collections.singletonList(within), null, new UnifyBillApplyAttr());
        // Submit freezes the 3 days of the first bill: 5 - 3 = 2.
        assertEquals("2.00", usable(employee, "2026-03-02"));
        VaTypeSelectVo option = new VaTypeSelectVo(ANNUAL.getLong("id"), "NJ", 0L, 0L, "A", BigDecimal.ONE);
        // The option is filled in place with the remaining quota for the entry's date and with the
        // deduction flag.
        VaBaseService.getInstance().getVaTypeSelectVos(Collections.singletonList(option), employee,
                beyond.getDynamicObjectCollection("entryentity").get(0), null, new UnifyBillApplyAttr());
        // compareTo ignores scale, so a remainder of 2 passes whether it is stored as 2 or 2.00.
        assertEquals(0, new BigDecimal("2").compareTo(option.getRemainTime()));
        assertTrue(option.getIsDeduction());
        // Asking for 3 days with 2 left makes submit throw, unlike a try, which returns a failed
        // response.
        KDBizException shortage = assertThrows(KDBizException.class, () -> VaBaseService.getInstance()
                .invokeQuotaInterface("submit", Collections.singletonList(annualBill(employee, "2026-04-01", "2026-04-03", "3")),
                        null, new UnifyBillApplyAttr()));
        assertEquals("已超出可用时长，2026-04-01的额度不足，无法申请。", shortage.getMessage());

        VaBaseService.getInstance().invokeQuotaInterface("unsubmit", Collections.singletonList(within), null, new UnifyBillApplyAttr());
        // Unsubmit gives back the frozen 3 days: 2 + 3 = 5.
        assertEquals("5.00", usable(employee, "2026-03-02"));
        DynamicObject discarded = annualBill(employee, "2026-03-02", "2026-03-02", "1");
        VaBaseService.getInstance().invokeQuotaInterface("submit", Collections.singletonList(discarded), null, new UnifyBillApplyAttr());
        VaBaseService.getInstance().invokeQuotaInterface("discard", Collections.singletonList(discarded), null, new UnifyBillApplyAttr());
        // Discarding a submitted bill also releases its day, so usable goes back to 5.
        assertEquals("5.00", usable(employee, "2026-03-02"));
    }

    @Test
    void aShortageNamesTheFirstDayTheQuotaLeftDoesNotCover() {
        long ruleBoId = ID.genLongId();
        long qtType = ID.genLongId();
        // A single version with no end date, so every day from 2026-01-01 on draws on qtType.
        deductRule(ruleBoId, "2026-01-01", null, qtType);
        long employee = employee(ANNUAL, ruleBoId);
        quota(employee, qtType, "3");
        // The days are set to 0, so only the duration that refresh works out from the dates can
        // cause the shortage.
        DynamicObject bill = annualBill(employee, "2026-03-02", "2026-03-05", "0");
        new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, Collections.singletonList(bill), new UnifyBillApplyAttr()).refresh();
        // A quota of 3 covers the first three days from 2 March, so the message names the fourth
        // day, 2026-03-05.
        assertEquals("已超出可用时长，2026-03-05的额度不足，无法申请。", VaBaseService.getInstance()
                .invokeTryFrozenQuota(Collections.singletonList(bill), null, new UnifyBillApplyAttr()).get(0).getMessage().get(0));
    }

    @Test
    void theDeductionRuleVersionInForceOnTheDayDecidesTheQuota() {
        long employee = employeeWithQuota();
        // 2026-06-30 is the last day of version one and 2026-07-01 the first day of version two,
        // so the amount changes from 5 to 2 at that boundary.
        assertEquals("5.00", usable(employee, "2026-06-30"));
        assertEquals("2.00", usable(employee, "2026-07-01"));
    }

    @Test
    void refusesASecondFreezeAndAQuotaTypeWithoutARuleVersion() {
        long employee = employeeWithQuota();
        // The same single-bill list is submitted twice, so the second submit targets an already
        // frozen bill.
        List<DynamicObject> once = Collections.singletonList(annualBill(employee, "2026-05-04", "2026-05-04", "1"));
        VaBaseService.getInstance().invokeQuotaInterface("submit", once, null, new UnifyBillApplyAttr());
        assertEquals("单据已提交，无需重复申请。", assertThrows(KDBizException.class, () -> VaBaseService.getInstance()
                .invokeQuotaInterface("submit", once, null, new UnifyBillApplyAttr())).getMessage());

        // This id is both the employee and the attendance-file boid.
        long withoutRule = ID.genLongId();
        long ruleBoId = ID.genLongId();
        // The only rule version starts on 2026-07-01, so a bill on 2026-03-02 finds no version in
        // force and gets the no-rule message.
        deductRule(ruleBoId, "2026-07-01", null, ID.genLongId());
        attFile(withoutRule, "2025-01-01", plan(planRow(ANNUAL, 0L, ruleBoId)));
        List<BillResponse> tries = VaBaseService.getInstance().invokeTryFrozenQuota(
                Collections.singletonList(annualBill(withoutRule, "2026-03-02", "2026-03-02", "1")), null, new UnifyBillApplyAttr());
        assertEquals("未找到定额扣减规则，无法申请。", tries.get(0).getMessage().get(0));

        // a leave type the plan has no rule for goes as non-quota and passes
        DynamicObject sick = annualBill(employee, "2026-05-11", "2026-05-11", "1");
        // Vacation type 702L has no row in this employee's plan.
        sick.getDynamicObjectCollection("entryentity").get(0).set("entryvacationtype", ref("wtbd_vacationtype", 702L, "病假"));
        assertTrue(VaBaseService.getInstance().invokeTryFrozenQuota(Collections.singletonList(sick), null, new UnifyBillApplyAttr())
                .get(0).isSuccess());
    }

    @Test
    void checksTheBillsMustInputAndLeaveMix() {
        VaBaseService service = VaBaseService.getInstance();
        DynamicObject bill = bill("VA-M1", 1L, 1L, "A");
        DynamicObject entry = entry(bill, 1L, DAY, "2026-03-02", DAY, "2026-03-02");
        bill.set("attfilebasef7", 1L);
        // The second argument is false in every call here. The bill has no org yet, so the only
        // message is the org must-input message.
        BillResponse missingOrg = service.checkDataIsLegal(bill, false);
        assertFalse(missingOrg.isSuccess());
        assertEquals(Collections.singletonList("请填写“org”。"), missingOrg.getMessage());

        bill.set("org", 1L);
        assertTrue(service.checkDataIsLegal(bill, false).isSuccess());
        entry.set("entryendmethod", null);
        // Entry messages carry a one-based row prefix, so entry index 0 shows as row 1.
        assertEquals(Collections.singletonList("第1行：请填写“entryendmethod”。"), service.checkDataIsLegal(bill, false).getMessage());
        entry.set("entryendmethod", DAY);
        // Marking entry one with the lactation special type and then adding a second entry makes
        // the leave-type check fail. The test reads only the first message.
        entry.set("specialvatype", LACTATION);
        entry(bill, 2L, DAY, "2026-03-03", DAY, "2026-03-03");
        assertEquals("休假类型校验失败。", service.checkDataIsLegal(bill, false).getMessage().get(0));

        DynamicObject empty = bill("VA-M2", 1L, 1L, "A");
        empty.set("org", 1L);
        empty.set("attfilebasef7", 1L);
        // A bill with org and file set but no entries must keep at least one leave entry.
        assertEquals(Collections.singletonList("最少需要保留1条休假信息。"), service.checkDataIsLegal(empty, false).getMessage());
        empty.set("isnotleave", true);
        // With "isnotleave" set, an empty entry list passes.
        assertTrue(service.checkDataIsLegal(empty, false).isSuccess());
    }
}
