/*
 * Tests of the leave-info popup's date rule check, run on a FormDataModel over hand-built form
 * data. Each case returns only the first message, or an empty string when the check passes. The
 * cases cover missing type, missing period, reversed times, no persons, half-day order on a single
 * day, and the span cap.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.HALF_DOWN;
import static kd.wtc.wtabm.business.VaTestData.HALF_UP;
import static kd.wtc.wtabm.business.VaTestData.at;
import static kd.wtc.wtabm.business.VaTestData.newDy;
import static kd.wtc.wtabm.business.VaTestData.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;

class BatchVaInfoServiceTest {

    /** The leave-info form's data: annual leave over the period for the number of persons. */
    private static DynamicObject info(String startMethod, String start, String endMethod, String end, int persons) {
        DynamicObject info = newDy("wtabm_batchvainfo");
        info.set("vacationtype", ref("wtbd_vacationtype", 751L, "年假"));
        info.set("startmethod", startMethod);
        info.set("endmethod", endMethod);
        info.set("startdate", start == null ? null : at(start));
        info.set("enddate", end == null ? null : at(end));
        for (int i = 0; i < persons; i++) {
            info.getDynamicObjectCollection("entryentity").addNew();
        }
        return info;
    }

    private static String check(DynamicObject info) {
        BillResponse response = WTCAppContextHelper.getBean(BatchVaInfoService.class).checkDateRule(new FormDataModel(info));
        // Reducing the response to one string lets each case compare the first message directly.
        return response.isSuccess() ? "" : response.getMessage().get(0);
    }

    @Test
    void checkDateRuleReportsTheFirstMissingOrWrongItem() {
        // Each case has exactly one fault, so the returned message identifies which rule caught
        // it.
        DynamicObject noType = info(DAY, "2026-03-02", DAY, "2026-03-03", 1);
        noType.set("vacationtype", null);
        assertEquals("请选择休假类型。", check(noType));
        assertEquals("请填写休假时段。", check(info(DAY, "2026-03-02", DAY, null, 1)));
        assertEquals("休假开始时间不能晚于休假结束时间。", check(info(DAY, "2026-03-03", DAY, "2026-03-02", 1)));
        assertEquals("请至少添加一位休假人员。", check(info(DAY, "2026-03-02", DAY, "2026-03-03", 0)));
        assertEquals("", check(info(DAY, "2026-03-02", DAY, "2026-03-03", 2)));
    }

    @Test
    void halfDaysOfOneDayMustNotRunBackwardsAndTheSpanIsCapped() {
        // On the same day, a HALF_DOWN start with a HALF_UP end counts as backwards, while the
        // reverse order passes.
        assertEquals("休假开始时间不能晚于休假结束时间。", check(info(HALF_DOWN, "2026-03-02", HALF_UP, "2026-03-02", 1)));
        assertEquals("", check(info(HALF_UP, "2026-03-02", HALF_DOWN, "2026-03-02", 1)));

        DynamicObject longSpan = info(DAY, "2026-03-02", DAY, "2026-04-02", 1);
        // The span cap is read from minvadate and maxvadate. Inclusive of both ends, 03-02 to
        // 04-02 is 32 days, which is over 31, and 03-02 to 04-01 is exactly 31.
        longSpan.set("minvadate", at("2026-03-02"));
        longSpan.set("maxvadate", at("2026-04-02"));
        assertEquals("休假开始日期至结束日期不能超过31天。", check(longSpan));
        longSpan.set("maxvadate", at("2026-04-01"));
        // Only maxvadate changes here, while enddate stays 04-02, so the cap depends on these two
        // fields alone.
        assertTrue(check(longSpan).isEmpty());
    }
}
