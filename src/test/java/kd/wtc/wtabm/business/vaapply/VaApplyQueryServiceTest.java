/*
 * Checks that the history query for a leave bill returns the employee's other bills in states B
 * and C whose entries lie near the current bill's dates. Each returned entry must carry its detail
 * rows and its batch bill. Bills are saved into the leave-bill entity; the detail and the batch
 * bill are saved separately and linked by entry id and by the bill's mid.
 */
package kd.wtc.wtabm.business.vaapply;

import static kd.wtc.wtabm.business.VaTestData.CUSTOM;
import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.at;
import static kd.wtc.wtabm.business.VaTestData.bill;
import static kd.wtc.wtabm.business.VaTestData.entry;
import static kd.wtc.wtabm.business.VaTestData.lactation;
import static kd.wtc.wtabm.business.VaTestData.newDy;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

class VaApplyQueryServiceTest {

    @Test
    void returnsTheApprovingAndApprovedBillsOfTheEmployeeAroundTheBillsWithTheirDetails() {
        long employee = ID.genLongId();
        DynamicObject batch = newDy("wtabm_batchvaapply");
        batch.set("billno", "BVA-1");
        new HRBaseServiceHelper("wtabm_batchvaapply").save(batch);

        // Approving (B, 08-01) and approved (C, 08-12) lie a few days outside the current bill's
        // 08-04 to 08-10 range and are the only bills expected.
        DynamicObject approving = bill("VA-B", employee, employee, "B");
        entry(approving, 1L, DAY, "2026-08-01", DAY, "2026-08-01");
        DynamicObject nursing = entry(approving, 2L, CUSTOM, "2026-08-02 09:00", CUSTOM, "2026-08-02 10:00");
        lactation(nursing, BaseSetTimeBreastDayTypeEnum.CUSTOM.id, "1");
        approving.set("mid", batch.getLong("id"));
        DynamicObject approved = bill("VA-C", employee, employee, "C");
        entry(approved, 1L, DAY, "2026-08-12", DAY, "2026-08-12");
        // Expected to be left out: the draft "A" bill, the 08-20 bill, the bill with rows on 07-25
        // and 08-20, the isnotleave bill, the bill whose second id differs, and the current bill
        // itself.
        DynamicObject saved = bill("VA-A", employee, employee, "A");
        entry(saved, 1L, DAY, "2026-08-05", DAY, "2026-08-05");
        DynamicObject farAway = bill("VA-F", employee, employee, "C");
        entry(farAway, 1L, DAY, "2026-08-20", DAY, "2026-08-20");
        DynamicObject around = bill("VA-R", employee, employee, "C");
        entry(around, 1L, DAY, "2026-07-25", DAY, "2026-07-26");
        entry(around, 1L, DAY, "2026-08-20", DAY, "2026-08-21");
        DynamicObject notLeave = bill("VA-N", employee, employee, "C");
        entry(notLeave, 1L, DAY, "2026-08-05", DAY, "2026-08-05");
        notLeave.set("isnotleave", true);
        DynamicObject otherEmployee = bill("VA-O", ID.genLongId(), employee, "C");
        entry(otherEmployee, 1L, DAY, "2026-08-05", DAY, "2026-08-05");
        DynamicObject current = bill("VA-CUR", employee, employee, "C");
        entry(current, 1L, DAY, "2026-08-04", DAY, "2026-08-10");
        new HRBaseServiceHelper("wtabm_vaapply").save(approving, approved, saved, farAway, around, notLeave, otherEmployee, current);

        long nursingEntryId = nursing.getLong("id");
        DynamicObject detail = newDy("wtabm_vadetail");
        // The detail points at the nursing entry through entryid and becomes that entry's only
        // sub-entry.
        detail.set("entryid", nursingEntryId);
        detail.set("vaentrydate", at("2026-08-02"));
        detail.set("vaentrystarttime", at("2026-08-02 09:00"));
        detail.set("vaentryendtime", at("2026-08-02 10:00"));
        detail.set("vaentryapplytimehour", BigDecimal.ONE);
        new HRBaseServiceHelper("wtabm_vadetail").save(detail);

        List<VaBillVo> history = new VaApplyQueryService().queryHisBillForVa(Collections.singletonList(current));

        assertEquals(Arrays.asList("VA-B", "VA-C"), history.stream().map(VaBillVo::getBillNo).sorted().collect(Collectors.toList()));
        VaBillVo found = history.stream().filter(vo -> vo.getBillNo().equals("VA-B")).findFirst().get();
        assertEquals(2, found.getEntryEntities().size());
        // Entries keep bill order, so the nursing entry is at index 1 after the full-day entry.
        VaBillEntryEntityVo nursingVo = found.getEntryEntities().get(1);
        assertEquals(nursingEntryId, nursingVo.getId());
        assertEquals(1, nursingVo.getVaSubEntryVoList().size());
        assertEquals(at("2026-08-02 09:00"), nursingVo.getVaSubEntryVoList().get(0).getStartDateTime());
        assertEquals("BVA-1", nursingVo.getBatchBillDy().getString("billno"));
    }
}
