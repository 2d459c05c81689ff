/*
 * Exercises the vacation bill validations one at a time against bills built for a configurable
 * employee. employee() lets each test shape the base setting through a Consumer and can tie a
 * change set to the sick-leave plan row. sickBill() makes a one-entry, whole-day sick bill with
 * its day count. params() packs the bills, the apply attributes, the VACATION check type and an
 * auto operator into BillValidationParams. check() runs a validation and returns its first
 * message, or null on success, so each assertion reads as either the expected refusal or a pass.
 */
package kd.wtc.wtabm.business.validation;

import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.LACTATION;
import static kd.wtc.wtabm.business.VaTestData.at;
import static kd.wtc.wtabm.business.VaTestData.attFile;
import static kd.wtc.wtabm.business.VaTestData.baseSet;
import static kd.wtc.wtabm.business.VaTestData.bill;
import static kd.wtc.wtabm.business.VaTestData.days;
import static kd.wtc.wtabm.business.VaTestData.entry;
import static kd.wtc.wtabm.business.VaTestData.newDy;
import static kd.wtc.wtabm.business.VaTestData.plan;
import static kd.wtc.wtabm.business.VaTestData.planRow;
import static kd.wtc.wtabm.business.VaTestData.ref;
import static kd.wtc.wtabm.business.VaTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.validation.service.VaApplyTimeCheckService;
import kd.wtc.wtabm.business.vaapply.validation.VaBatchAdminOrgValidation;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCDateUtils;

class BillValidationsTest {
    /**
     * Both types go on the same plan; tests apply for SICK and use NURSING either as the type a
     * change may switch to or as the lactation type.
     */
    private static final DynamicObject SICK = ref("wtbd_vacationtype", 721L, "病假");
    private static final DynamicObject NURSING = ref("wtbd_vacationtype", 722L, "哺乳假");

    /** An employee whose sick leave (and nursing leave) follow a base setting configured by the caller. */
    private static long employee(Consumer<DynamicObject> configure) {
        return employee(configure, null);
    }

    private static long employee(Consumer<DynamicObject> configure, DynamicObject changeSet) {
        long employee = ID.genLongId();
        long baseSetBoId = ID.genLongId();
        DynamicObject baseSet = baseSet(baseSetBoId, "2025-01-01");
        // The caller's settings are applied before saving, so the stored base setting already
        // carries them.
        configure.accept(baseSet);
        save(baseSet);
        DynamicObject sickRow = planRow(SICK, baseSetBoId, 0L);
        // The change set is saved first and then linked only to the sick row, so the same
        // employee's nursing leave has no change set.
        if (changeSet != null) {
            save(changeSet);
            sickRow.set("vachangesetid", changeSet.getLong("id"));
        }
        attFile(employee, "2025-01-01", plan(sickRow, planRow(NURSING, baseSetBoId, 0L)));
        return employee;
    }

    private static DynamicObject sickBill(long employee, String start, String end) {
        DynamicObject bill = bill("VA-V" + ID.genLongId(), employee, employee, "A");
        DynamicObject entry = entry(bill, SICK.getLong("id"), DAY, start, DAY, end);
        entry.set("entryvacationtype", SICK);
        // The day count stored on the entry is the size of the date list
        // WTCDateUtils.getLocalDateRange builds from start to end.
        days(entry, String.valueOf(WTCDateUtils.getLocalDateRange(at(start), at(end)).size()));
        return bill;
    }

    private static BillValidationParams params(List<DynamicObject> bills, UnifyBillApplyAttr applyAttr) {
        BillValidationParams params = new BillValidationParams();
        params.setDyList(bills);
        params.setApplyAttr(applyAttr);
        params.setCheckEnum(ApplyBillCheckEnum.VACATION);
        // The auto operator is built from the same bills and attributes that the params carry.
        params.setCheck(VaBaseService.getInstance().getVaAutoOperator(bills, applyAttr));
        return params;
    }

    private static String check(AbstractBillValidation validation, BillSourceTypeEnum source, DynamicObject... bills) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr();
        applyAttr.setSourceType(source);
        BillResponse response = validation.validate(params(Arrays.asList(bills), applyAttr));
        // Only the first message is returned, so a validation that reports several problems is
        // compared on its top message alone.
        return response.isSuccess() ? null : response.getMessage().get(0);
    }

    private static String check(AbstractBillValidation validation, DynamicObject... bills) {
        // Passes no source type; several tests compare this with the BATCH or IMPORT variant of
        // the same bill.
        return check(validation, null, bills);
    }

    private static String inDays(int days) {
        // Dates are relative to today, so the advance-limit expectations keep the same distance
        // from the current date on every run.
        return LocalDate.now().plusDays(days).toString();
    }

    @Test
    void employeeInfoValidationAsksForThePersonDataTheRuleNeeds() {
        // The label record is saved with a fixed id; the expected message below quotes its name
        // for the missing item.
        DynamicObject label = newDy("wtp_vascenerule");
        label.set("id", 1800059615736517632L);
        label.set("name", "出生日期");
        save(label);
        long employee = employee(baseSet -> {
            // Person info checking is switched on with condition "A" and one required item, the
            // birthday field of hrpi_fertilityinfo.
            baseSet.set("ischeckpersoninfo", true);
            baseSet.set("personcondition", "A");
            baseSet.getDynamicObjectCollection("personinfoentry").addNew().set("item", "hrpi_fertilityinfo.birthday");
        });
        DynamicObject bill = sickBill(employee, "2026-03-02", "2026-03-02");
        // No fertility record exists yet for this employee, so the message asks for the item.
        assertEquals("请维护“出生日期”。\n可联系休假人员前往HR自助服务中心>我的档案维护更新个人信息。",
                check(VaEmployeeInfoValidation.newInstance(), bill));

        // Saving a fertility record with a birthday for this employee supplies the item, and the
        // same bill then passes.
        DynamicObject fertility = newDy("hrpi_fertilityinfo");
        fertility.set("employee", employee);
        fertility.set("birthday", at("2025-05-01"));
        save(fertility);
        assertNull(check(VaEmployeeInfoValidation.newInstance(), bill));

        // any one item of none: nothing was retrieved, so nothing is missing
        long anyOfNone = employee(baseSet -> {
            baseSet.set("ischeckpersoninfo", true);
            baseSet.set("personcondition", "B");
        });
        assertNull(check(VaEmployeeInfoValidation.newInstance(), sickBill(anyOfNone, "2026-03-02", "2026-03-02")));
    }

    @Test
    void parentStatusValidationRefusesToChangeAChangedOrCancelledBill() {
        // Three stored parents with status "C": one flagged as already changed, one flagged as
        // cancelled leave, and one with neither flag.
        DynamicObject changed = bill("VA-PC", 1L, 1L, "C");
        changed.set("ishavechange", true);
        DynamicObject cancelled = bill("VA-PN", 1L, 1L, "C");
        cancelled.set("isnotleave", true);
        DynamicObject plain = bill("VA-PP", 1L, 1L, "C");
        save(changed, cancelled, plain);

        assertEquals("该单据已发生变更，不能再次变更。", check(VaParentBillStatusValidation.newInstance(), changeOf(changed)));
        assertEquals("已销假的数据不能变更。", check(VaParentBillStatusValidation.newInstance(), changeOf(cancelled)));
        assertNull(check(VaParentBillStatusValidation.newInstance(), changeOf(plain)));
        // Under BATCH the already-changed parent is not refused.
        assertNull(check(VaParentBillStatusValidation.newInstance(), BillSourceTypeEnum.BATCH, changeOf(changed)));
    }

    private static DynamicObject changeOf(DynamicObject parent) {
        // The change bill is not saved; it only needs the ischange flag and the parent's id.
        DynamicObject change = bill("VA-CH" + ID.genLongId(), 1L, 1L, "A");
        change.set("ischange", true);
        change.set("parentid", parent.getLong("id"));
        return change;
    }

    @Test
    void advanceValidationKeepsLeaveWithinTheBaseSettingsLimits() {
        long employee = employee(baseSet -> {
            // The limits set here are an advance maximum of 3 in unit "A", an advance period of 5
            // and a repair period of 1; the expected messages render these as 3 and 5 natural days
            // and 1 month.
            baseSet.set("isaheadmax", true);
            baseSet.set("aheadmaxunit", "A");
            baseSet.set("aheadmaxval", 3);
            baseSet.set("isahead", true);
            baseSet.set("aheadperiod", "A");
            baseSet.set("maxaheadtime_real", new BigDecimal("5"));
            baseSet.set("isrepair", true);
            baseSet.set("repairperiod", "B");
            baseSet.set("maxrepairtime_real", new BigDecimal("1"));
        });
        // Ten days ahead exceeds the 3-day limit, while one to three days ahead stays within it.
        assertEquals("已超出提单日期范围限制，最多只能提交3个自然日内的申请。",
                check(VaAdviceAndAfterValidation.newInstance(), sickBill(employee, inDays(10), inDays(10))));
        assertNull(check(VaAdviceAndAfterValidation.newInstance(), sickBill(employee, inDays(1), inDays(3))));

        // Under BATCH the expected refusal names the 5-days-ahead-or-1-month-back window: 40 days
        // back falls outside a month, 20 days back inside it.
        assertEquals("只能提交提前5个自然日或延后1个月内的申请。", check(VaAdviceAndAfterValidation.newInstance(),
                BillSourceTypeEnum.BATCH, sickBill(employee, inDays(-40), inDays(-40))));
        assertNull(check(VaAdviceAndAfterValidation.newInstance(), BillSourceTypeEnum.BATCH, sickBill(employee, inDays(-20), inDays(-20))));
    }

    @Test
    void mustInputValidationAsksForTheReasonAndAttachmentsTheRuleRequires() {
        long employee = employee(baseSet -> {
            // A reason is required, and with enclosurelimit "C" and unit "A" an attachment is
            // expected once the leave is longer than excessval_real of 2.
            baseSet.set("isreasonrequire", true);
            baseSet.set("enclosurelimit", "C");
            baseSet.set("unit", "A");
            baseSet.set("excessval_real", new BigDecimal("2"));
        });
        // A one-day leave needs only the reason.
        DynamicObject shortLeave = sickBill(employee, "2026-03-02", "2026-03-02");
        assertEquals("请按要求填写“休假原因”。", check(VaBaseSetMustInputValidation.newInstance(), shortLeave));
        shortLeave.getDynamicObjectCollection("entryentity").get(0).set("entryreason", "发烧");
        assertNull(check(VaBaseSetMustInputValidation.newInstance(), shortLeave));

        // A leave from the 2nd to the 4th that has a reason still lacks the attachment its length
        // requires.
        DynamicObject longLeave = sickBill(employee, "2026-03-02", "2026-03-04");
        longLeave.getDynamicObjectCollection("entryentity").get(0).set("entryreason", "住院");
        assertEquals("请上传附件。", check(VaBaseSetMustInputValidation.newInstance(), longLeave));
        UnifyBillApplyAttr withFile = new UnifyBillApplyAttr();
        // Attachments are keyed by the bill id as a string, each mapped to a list of file maps;
        // check() would build fresh attributes without them, so validate is called directly.
        withFile.getAttachments().put(longLeave.getString("id"), Collections.singletonList(Collections.singletonMap("name", "病历.pdf")));
        assertEquals(true, VaBaseSetMustInputValidation.newInstance()
                .validate(params(Collections.singletonList(longLeave), withFile)).isSuccess());
        // Under BATCH the same bill without attachments passes.
        assertNull(check(VaBaseSetMustInputValidation.newInstance(), BillSourceTypeEnum.BATCH, longLeave));
    }

    @Test
    void lactationValidationRefusesMixedBillsAndImportedLactation() {
        long employee = employee(baseSet -> {
            // The base setting marks special holidays of the lactation type, and the plan gives
            // nursing leave the same base setting.
            baseSet.set("isspecialholiday", true);
            baseSet.set("specialdaytype", LACTATION);
        });
        DynamicObject mixed = sickBill(employee, "2026-03-02", "2026-03-02");
        // Adding a nursing entry of the lactation special type to a sick bill mixes the two types
        // on one bill, which is refused.
        entry(mixed, NURSING.getLong("id"), DAY, "2026-03-03", DAY, "2026-03-03").set("specialvatype", LACTATION);
        assertEquals("休假类型校验失败。", check(VaLactationValidation.newInstance(), mixed));

        DynamicObject nursing = bill("VA-L" + ID.genLongId(), employee, employee, "A");
        DynamicObject entry = entry(nursing, NURSING.getLong("id"), DAY, "2026-03-02", DAY, "2026-03-02");
        entry.set("entryvacationtype", NURSING);
        entry.set("specialvatype", LACTATION);
        // A bill holding only the nursing entry passes with no source type, but IMPORT and BATCH
        // both refuse it, and the batch message names the type.
        assertNull(check(VaLactationValidation.newInstance(), nursing));
        assertEquals("特殊假（如：哺乳假）暂不支持导入。", check(VaLactationValidation.newInstance(), BillSourceTypeEnum.IMPORT, nursing));
        assertEquals("“哺乳假”为特殊假，暂不支持批量申请。", check(VaLactationValidation.newInstance(), BillSourceTypeEnum.BATCH, nursing));
    }

    @Test
    void changeSetValidationAllowsOnlyTheChangesTheChangeSetPermits() {
        DynamicObject changeSet = newDy("wtp_vachangeset");
        // Only a type switch is configured, with NURSING listed as a permitted target;
        // ischangetime is left unset, and the next assertions show a date change refused.
        changeSet.set("iscloudchangetype", true);
        changeSet.getDynamicObjectCollection("entryentity").addNew().set("votypenumber", NURSING);
        long employee = employee(baseSet -> { }, changeSet);
        DynamicObject original = sickBill(employee, "2026-03-10", "2026-03-11");
        // The original is saved so the change bill can point at its id and at its first entry's
        // id.
        save(original);

        // Moving the end from the 11th to the 12th is a time change, which this set refuses;
        // switching to NURSING with the same dates passes.
        assertEquals("休假不允许变更时间。", check(VaChangeSetValidation.newInstance(), change(original, SICK, "2026-03-10", "2026-03-12")));
        assertNull(check(VaChangeSetValidation.newInstance(), change(original, NURSING, "2026-03-10", "2026-03-11")));
        // A type not listed in the change set is refused by name.
        DynamicObject other = ref("wtbd_vacationtype", 723L, "事假");
        assertEquals("休假不允许变更为休假类型“事假”。", check(VaChangeSetValidation.newInstance(),
                change(original, other, "2026-03-10", "2026-03-11")));

        // With no change set linked, even a date change gets the not-changeable message.
        DynamicObject withoutSet = sickBill(employee(baseSet -> { }), "2026-03-10", "2026-03-11");
        save(withoutSet);
        assertEquals("当前休假不可变更。", check(VaChangeSetValidation.newInstance(), change(withoutSet, SICK, "2026-03-10", "2026-03-12")));
    }

    @Test
    void changedTimeMustStayWithinTheOriginalShiftsWhenTheChangeSetSaysSo() {
        DynamicObject changeSet = newDy("wtp_vachangeset");
        // Time changes are allowed with bgtimetype "A"; the original below covers the 10th to the
        // 12th.
        changeSet.set("ischangetime", true);
        changeSet.set("bgtimetype", "A");
        long employee = employee(baseSet -> { }, changeSet);
        DynamicObject original = sickBill(employee, "2026-03-10", "2026-03-12");
        save(original);

        // Shortening the leave to the 10th-11th stays inside the original range, while starting on
        // the 9th leaves it.
        assertNull(check(VaChangeSetValidation.newInstance(), change(original, SICK, "2026-03-10", "2026-03-11")));
        assertEquals("变更后的休假时间不能超出原休假的时间范围。", check(VaChangeSetValidation.newInstance(),
                change(original, SICK, "2026-03-09", "2026-03-11")));
    }

    /** A change bill of the stored original whose only entry changes the type and dates. */
    private static DynamicObject change(DynamicObject original, DynamicObject vaType, String start, String end) {
        // The change is built as a new sick bill for the original's employee, so it gets its own
        // entry with DAY start and end.
        DynamicObject change = sickBill(original.getLong("employee.id"), start, end);
        change.set("ischange", true);
        change.set("parentid", original.getLong("id"));
        DynamicObject entry = change.getDynamicObjectCollection("entryentity").get(0);
        entry.set("entryvacationtype", vaType);
        // entryparentid ties the only entry to the original's first entry.
        entry.set("entryparentid", original.getDynamicObjectCollection("entryentity").get(0).getLong("id"));
        return change;
    }

    @Test
    void adminOrgValidationKeepsABatchEntryInOneAllowedOrg() {
        long employee = ID.genLongId();
        // Two attendance file versions for one employee: admin org 10 until 2026-03-15 and admin
        // org 20 from 2026-03-16.
        DynamicObject march = newDy("wtp_attfilebase");
        march.set("boid", employee);
        march.set("bsed", at("2026-01-01"));
        march.set("bsled", at("2026-03-15"));
        march.set("adminorg", 10L);
        DynamicObject april = newDy("wtp_attfilebase");
        april.set("boid", employee);
        april.set("bsed", at("2026-03-16"));
        april.set("bsled", at("2026-12-31"));
        april.set("adminorg", 20L);
        save(march, april);
        UnifyBillApplyAttr batch = new UnifyBillApplyAttr();
        batch.setSourceType(BillSourceTypeEnum.BATCH);
        // The batch manages only org 20.
        batch.setAdminOrgSet(Collections.singleton(20L));

        // The 14th to the 17th spans both versions, so the admin org changes within the leave.
        assertEquals("申请期间考勤档案的行政组织发生变化，不允许跨行政组织申请。", adminOrg(sickBill(employee, "2026-03-14", "2026-03-17"), batch));
        // The 2nd lies wholly in org 10, outside the managed set; an April date in org 20 passes.
        assertEquals("考勤档案的行政组织不在管理范围内。", adminOrg(sickBill(employee, "2026-03-02", "2026-03-02"), batch));
        assertNull(adminOrg(sickBill(employee, "2026-04-02", "2026-04-02"), batch));
    }

    private static String adminOrg(DynamicObject bill, UnifyBillApplyAttr applyAttr) {
        // The caller's attributes carry the admin-org set, which check() would drop by building
        // its own.
        BillResponse response = VaBatchAdminOrgValidation.newInstance().validate(params(Collections.singletonList(bill), applyAttr));
        return response.isSuccess() ? null : response.getMessage().get(0);
    }

    @Test
    void applyTimeCheckRefusesZeroTooShortTooLongAndOffStepDurations() {
        long employee = employee(baseSet -> {
            // Unit "A" with a minimum of 0.5, a maximum of 5 and an apply step of 0.5, all of
            // which the expected messages state in days.
            baseSet.set("unit", "A");
            baseSet.set("minholidaytime", new BigDecimal("0.5"));
            baseSet.set("maxholidaytime", new BigDecimal("5"));
            baseSet.set("isapplyspan", true);
            baseSet.set("applyspan", new BigDecimal("0.5"));
        });
        DynamicObject bill = sickBill(employee, "2026-03-02", "2026-03-02");
        BillValidationParams params = params(Collections.singletonList(bill), new UnifyBillApplyAttr());
        // The time check service receives params pointed at this employee, this bill and entry
        // index 0.
        params.resetEntryParams(employee, bill, bill.getDynamicObjectCollection("entryentity").get(0), 0);

        // 0 is refused as not above zero, 0.25 is under the 0.5 minimum, 6 is over 5, and 1.25 is
        // not a whole multiple of 0.5.
        assertEquals("申请时长需大于0。", applyTime(params, "0", true));
        assertEquals("最小休假时长需大于等于0.5天。", applyTime(params, "0.25", true));
        assertEquals("申请时长不可超过5.00天。", applyTime(params, "6", true));
        assertEquals("申请时长不符合单位时长0.50天的整数倍。", applyTime(params, "1.25", true));
        // 1.5 is three steps of 0.5 within all limits; the last line flags the day as outside the
        // type's date range, which fails even for 1 day.
        assertNull(applyTime(params, "1.5", true));
        assertEquals("休假日期不在休假类型“病假”的可申请日期范围内。", applyTime(params, "1", false));
    }

    private static String applyTime(BillValidationParams params, String days, boolean inRange) {
        // The result is built by hand at 8 hours per day, e.g. "1.5" gives 12 hours and 1.5 days,
        // so no roster is needed.
        BillApplyTimeResult result = new BillApplyTimeResult("A", new BigDecimal(days).multiply(new BigDecimal("8")), new BigDecimal(days));
        BillApplyDayTime day = new BillApplyDayTime();
        // A single day detail carries the in-range flag that the last assertion turns off.
        day.setSatisfyDateRange(inRange);
        result.setDayTimeDetails(Collections.singletonList(day));
        // Only the top error message is returned, null when the result passes.
        return new VaApplyTimeCheckService(params).checkApplyTime(result).getTopErrorMsg();
    }
}
