/*
 * Tests of the batch leave checks: whole-bill apply, the leave-info popup against the batch's
 * other rows, change bills, and quota freezing. The helpers build batch bills, employees and quota
 * through VaTestData. Fail messages name employees by their row position ("员工1", "员工2"). Each
 * check returns a BatchBillCheckResult, which splits the rows' ids into pass and fail lists with
 * one message per failure, in row order.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.at;
import static kd.wtc.wtabm.business.VaTestData.bill;
import static kd.wtc.wtabm.business.VaTestData.days;
import static kd.wtc.wtabm.business.VaTestData.deductRule;
import static kd.wtc.wtabm.business.VaTestData.employee;
import static kd.wtc.wtabm.business.VaTestData.entry;
import static kd.wtc.wtabm.business.VaTestData.newDy;
import static kd.wtc.wtabm.business.VaTestData.quota;
import static kd.wtc.wtabm.business.VaTestData.ref;
import static kd.wtc.wtabm.business.VaTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;

class BatchVaCheckServiceTest {
    /**
     * Fixed id 741, shared by every batch row and by the employees' leave setup built in this
     * class.
     */
    private static final DynamicObject ANNUAL = ref("wtbd_vacationtype", 741L, "年假");

    /** A batch leave bill with a row per employee ("员工1"...), each taking annual leave on full days. */
    static DynamicObject batch(String start, String end, long... employees) {
        DynamicObject batch = newDy("wtabm_batchvaapply");
        // A generated bill number keeps each batch distinct across tests that save data.
        batch.set("billno", "BVA-" + ID.genLongId());
        batch.set("billstatus", "A");
        for (long employee : employees) {
            DynamicObject row = batch.getDynamicObjectCollection("entryentity").addNew();
            DynamicObject attFile = ref("wtp_attfile", employee, null);
            attFile.set("boid", employee);
            // The name comes from the row count after addNew, so the first row is "员工1", the
            // second "员工2", and so on. The expected messages depend on this.
            attFile.set("textname", "员工" + batch.getDynamicObjectCollection("entryentity").size());
            row.set("employee", employee);
            row.set("attfile", attFile);
            row.set("attfilebasef7", attFile);
            row.set("startdate", at(start));
            row.set("enddate", at(end));
            DynamicObject sub = row.getDynamicObjectCollection("subentryentity").addNew();
            sub.set("entryvacationtype", ANNUAL);
            sub.set("entrystartmethod", DAY);
            sub.set("entryendmethod", DAY);
            sub.set("entrystartdate", at(start));
            sub.set("entryenddate", at(end));
            sub.set("owndate", at(start));
            sub.set("entryunit", "A");
            // Two days per row, matching the two-day spans the tests use.
            days(sub, "2");
        }
        return batch;
    }

    /** An employee whose annual leave draws on the days of quota granted for 2026. */
    private static long employeeWithQuota(String days) {
        // The rule and the quota are linked through the shared qtType. The rule starts on
        // 2026-01-01 and has no end date.
        long ruleBoId = ID.genLongId();
        long qtType = ID.genLongId();
        deductRule(ruleBoId, "2026-01-01", null, qtType);
        long employee = employee(ANNUAL, ruleBoId);
        quota(employee, qtType, days);
        return employee;
    }

    private static BatchVaCheckDispatchService dispatch() {
        // The check services tested here run through this dispatcher, given the app, the batch
        // form id and two zero ids.
        return new BatchVaCheckDispatchService("wtabm", "wtabm_batchvaapply", 0L, 0L);
    }

    private static long rowId(DynamicObject batch, int index) {
        return batch.getDynamicObjectCollection("entryentity").get(index).getLong("id");
    }

    @Test
    void checkBatchApplyFailsOnlyThePersonWithOverlappingLeave() {
        long first = employee(ANNUAL, 0L);
        long second = employee(ANNUAL, 0L);
        long third = employee(ANNUAL, 0L);
        // A saved bill in status "C" for the second employee covers 03-04, which overlaps that
        // employee's 03-03 to 03-04 batch row.
        DynamicObject taken = bill("VA-B1", second, second, "C");
        entry(taken, ANNUAL.getLong("id"), DAY, "2026-03-04", DAY, "2026-03-04");
        save(taken);
        DynamicObject batch = batch("2026-03-03", "2026-03-04", first, second, third);

        // Sets the threshold to 2, below the three rows. The result lists are still expected in
        // row order: rows 0 and 2 pass, row 1 fails.
        System.setProperty("kd.wtc.wtabm.batchva.CheckThresholdChunk", "2");
        BatchBillCheckResult result;
        try {
            result = dispatch().checkBatchApply(batch, "submit");
        } finally {
            System.clearProperty("kd.wtc.wtabm.batchva.CheckThresholdChunk");
        }

        assertEquals(Arrays.asList(rowId(batch, 0), rowId(batch, 2)), result.getPassBillIds());
        assertEquals(Collections.singletonList(rowId(batch, 1)), result.getFailBillIds());
        assertEquals(Collections.singletonList("员工2：与单据VA-B1的休假时间重叠。"), result.getFailMessages());
    }

    @Test
    void checkBatchVaInfoComparesTheEditedRowWithTheBatchsOtherRows() {
        long first = employee(ANNUAL, 0L);
        long second = employee(ANNUAL, 0L);
        // The batch rows cover 03-03 to 03-04, and the edited info covers 03-04 to 03-05, so they
        // share 03-04.
        DynamicObject batch = batch("2026-03-03", "2026-03-04", first, second);
        DynamicObject info = newDy("wtabm_batchvainfo");
        info.set("vacationtype", ANNUAL);
        info.set("startmethod", DAY);
        info.set("endmethod", DAY);
        info.set("startdate", at("2026-03-04"));
        info.set("enddate", at("2026-03-05"));
        for (int row = 0; row < 2; row++) {
            DynamicObject person = info.getDynamicObjectCollection("entryentity").addNew();
            person.set("employee", row == 0 ? first : second);
            person.set("attfile", batch.getDynamicObjectCollection("entryentity").get(row).get("attfile"));
        }

        // Row index 1 is the one being edited, so only the other batch rows are compared. The
        // first person overlaps batch row 1, counted from 1, and fails. The second person's only
        // batch row is the edited one, so that person passes.
        BatchBillCheckResult result = dispatch().checkBatchVaInfo(info, batch, 1);

        assertEquals(Collections.singletonList(rowId(info, 0)), result.getFailBillIds());
        assertEquals(Collections.singletonList(rowId(info, 1)), result.getPassBillIds());
        assertEquals(Collections.singletonList("与第1行的休假时间重叠。"), result.getFailMessages());
    }

    @Test
    void checkChangeChecksOnlyTheChangedRow() {
        long first = employee(ANNUAL, 0L);
        long second = employee(ANNUAL, 0L);
        // 2026-03-07 is a Saturday, so each row's duration comes to zero.
        DynamicObject batch = batch("2026-03-07", "2026-03-07", first, second);
        batch.set("ischangebill", true);

        // Only row 1 is checked: row 0 appears in neither list, though its duration is also zero.
        BatchBillCheckResult result = dispatch().checkChange(batch, 1, "save");

        assertEquals(Collections.singletonList(rowId(batch, 1)), result.getFailBillIds());
        assertEquals(Collections.emptyList(), result.getPassBillIds());
        assertEquals(Collections.singletonList("员工2：申请时长需大于0。"), result.getFailMessages());
    }

    @Test
    void invokeQuotaInterfaceFreezesTheBatchBillsQuota() {
        long employee = employeeWithQuota("5");
        DynamicObject batch = batch("2026-03-03", "2026-03-04", employee);

        // With 5 days of quota and 2 requested, submit is expected to record exactly one frozen
        // entry of 2, keyed by the row's id.
        new BatchVaCheckService("wtabm", "wtabm_batchvaapply").invokeQuotaInterface(new DynamicObject[] {batch}, "submit");

        DynamicObject[] frozen = new HRBaseServiceHelper("wtp_qtfrozen").query(new QFilter[] {new QFilter("billid", "=", rowId(batch, 0))});
        assertEquals(1, frozen.length);
        assertEquals(0, new BigDecimal("2").compareTo(frozen[0].getBigDecimal("value")));
    }

    @Test
    void onSaveADiscardedAttendanceFileOrShortQuotaFailsTheBill() {
        long discarded = employeeWithQuota("5");
        long shortOfQuota = employeeWithQuota("1");
        long enough = employeeWithQuota("5");
        // The saved file has status "-1" and number P1. The message reports that number next to
        // the name.
        DynamicObject attFile = ref("wtp_attfile", discarded, "员工1");
        attFile.set("number", "P1");
        attFile.set("datastatus", "-1");
        save(attFile);
        DynamicObject batch = batch("2026-03-03", "2026-03-04", discarded, shortOfQuota, enough);

        // The second employee holds 1 day of quota and requests 2. The first day, 03-03, uses up
        // that quota, so 03-04 is the day reported as short.
        BatchBillCheckResult result = dispatch().checkBatchApply(batch, "save");

        assertEquals(Arrays.asList(rowId(batch, 0), rowId(batch, 1)), result.getFailBillIds());
        assertEquals(Arrays.asList("员工1（P1）的考勤档案已废弃。", "员工2：已超出可用时长，2026-03-04的额度不足，无法申请。"),
                result.getFailMessages());
        assertEquals(Collections.singletonList(rowId(batch, 2)), result.getPassBillIds());
    }
}
