/*
 * Tests of the leave bill check service over single bills. The service is given the vacation
 * enums, a one-bill list and an empty UnifyBillApplyAttr. checkAll runs the validations and fills
 * each entry's hours, days and unit. refresh, checkAllForImp and checkAllForOpenApi run their own
 * sequences. The last case shows that the repeated-change check belongs to checkAll but not to the
 * import sequence.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import static kd.wtc.wtabm.business.VaTestData.CUSTOM;
import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.bill;
import static kd.wtc.wtabm.business.VaTestData.employee;
import static kd.wtc.wtabm.business.VaTestData.entry;
import static kd.wtc.wtabm.business.VaTestData.ref;
import static kd.wtc.wtabm.business.VaTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

class VaBillCheckServiceTest {
    private static final DynamicObject ANNUAL = ref("wtbd_vacationtype", 731L, "年假");
    /**
     * This type gets no leave setup for the employee, so entries using it fail on missing base
     * settings.
     */
    private static final DynamicObject UNRULED = ref("wtbd_vacationtype", 732L, "婚假");

    private static BillResponse checkAll(DynamicObject bill) {
        return new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, Collections.singletonList(bill),
                new UnifyBillApplyAttr()).checkAll();
    }

    private static DynamicObject leave(DynamicObject bill, DynamicObject vaType, String startMethod, String start, String endMethod, String end) {
        // entry stores only the type id, so the full type object is set on the entry as well.
        DynamicObject entry = entry(bill, vaType.getLong("id"), startMethod, start, endMethod, end);
        entry.set("entryvacationtype", vaType);
        return entry;
    }

    @Test
    void checkAllPassesAGoodBillAndFillsEachEntrysDuration() {
        long employee = employee(ANNUAL, 0L);
        DynamicObject bill = bill("VA-K1", employee, employee, "A");
        // Thursday 03-05 to Sunday 03-08 yields 2 days, or 16 hours.
        DynamicObject days = leave(bill, ANNUAL, DAY, "2026-03-05", DAY, "2026-03-08");
        // The four-hour custom span from 10:00 to 14:00 is expected to count as 3 hours.
        DynamicObject hours = leave(bill, ANNUAL, CUSTOM, "2026-03-03 10:00", CUSTOM, "2026-03-03 14:00");

        BillResponse response = checkAll(bill);

        assertTrue(response.isSuccess(), String.valueOf(response.getMessage()));
        assertEquals(0, new BigDecimal("16").compareTo(days.getBigDecimal("entryvatimehour")));
        assertEquals(0, new BigDecimal("2").compareTo(days.getBigDecimal("entryvatimeday")));
        assertEquals(0, new BigDecimal("3").compareTo(hours.getBigDecimal("entryvatimehour")));
        assertEquals("A", days.getString("entryunit"));
    }

    @Test
    void checkAllFailsABadBillWithTheValidationsMessage() {
        long employee = employee(ANNUAL, 0L);
        DynamicObject noRule = bill("VA-K2", employee, employee, "A");
        leave(noRule, UNRULED, DAY, "2026-03-05", DAY, "2026-03-05");
        assertEquals(Collections.singletonList("未匹配到休假基础设置。"), checkAll(noRule).getMessage());

        DynamicObject restDayOnly = bill("VA-K3", employee, employee, "A");
        // 2026-03-07 is a Saturday, so the duration is zero and the bill is refused.
        leave(restDayOnly, ANNUAL, DAY, "2026-03-07", DAY, "2026-03-07");
        assertEquals("申请时长需大于0。", checkAll(restDayOnly).getMessage().get(0));

        DynamicObject reversed = bill("VA-K7", employee, employee, "A");
        // The start is a day after the end. Only failure is asserted, not the message.
        leave(reversed, ANNUAL, DAY, "2026-03-06", DAY, "2026-03-05");
        assertFalse(checkAll(reversed).isSuccess());
    }

    @Test
    void importOpenApiAndRefreshRunTheirSequences() {
        long employee = employee(ANNUAL, 0L);
        DynamicObject bill = bill("VA-K4", employee, employee, "A");
        DynamicObject entry = leave(bill, ANNUAL, DAY, "2026-03-02", DAY, "2026-03-03");
        VaBillCheckService service = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA,
                Collections.singletonList(bill), new UnifyBillApplyAttr());
        // refresh fills the duration even without a full check: Monday 03-02 to Tuesday 03-03
        // gives 16 hours.
        assertTrue(service.refresh().isSuccess());
        assertEquals(0, new BigDecimal("16").compareTo(entry.getBigDecimal("entryvatimehour")));
        assertTrue(service.checkAllForImp().isSuccess());
        assertTrue(service.checkAllForOpenApi().isSuccess());

        DynamicObject changed = bill("VA-K5", employee, employee, "A");
        DynamicObject parent = bill("VA-K6", employee, employee, "C");
        // The parent is saved in status "C" and already marked as changed, so a second change
        // against it must fail.
        parent.set("ishavechange", true);
        save(parent);
        changed.set("ischange", true);
        changed.set("parentid", parent.getLong("id"));
        leave(changed, ANNUAL, DAY, "2026-03-04", DAY, "2026-03-04");
        assertEquals("该单据已发生变更，不能再次变更。", checkAll(changed).getMessage().get(0));
        // The import sequence passes the same changed bill, so it does not include the
        // repeated-change check.
        assertTrue(new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, Collections.singletonList(changed),
                new UnifyBillApplyAttr()).checkAllForImp().isSuccess());
    }
}
