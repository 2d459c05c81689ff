/*
 * Tests of the conversion from a batch leave form into single leave bills. transferToVaApply makes
 * one bill per person row. transferBatchVaEntryToVaApply makes bills from the rows' sub-entries,
 * numbering each bill's entries from 1. The tests check ids, status, the times produced by each
 * method, and the vacation type reference copied into each entry.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import static kd.wtc.wtabm.business.VaTestData.CUSTOM;
import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.at;
import static kd.wtc.wtabm.business.VaTestData.newDy;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class BatchVaModelTransferUtilTest {

    private static DynamicObject batchBill(String method, String start, String end, long... employees) {
        DynamicObject batch = newDy("wtabm_batchvainfo");
        batch.set("vacationtype", newDy("wtbd_vacationtype"));
        batch.set("startmethod", method);
        batch.set("endmethod", method);
        batch.set("startdate", at(start));
        batch.set("enddate", at(end));
        for (long employee : employees) {
            DynamicObject person = batch.getDynamicObjectCollection("entryentity").addNew();
            person.set("employee", employee);
            // The attendance file is set to the same value as the employee, giving one file per
            // person.
            person.set("attfile", employee);
        }
        return batch;
    }

    @Test
    void makesOneLeaveBillPerAttendanceFile() {
        DynamicObject batch = batchBill(DAY, "2026-10-05", "2026-10-06", 11L, 12L);

        List<DynamicObject> bills = BatchVaModelTransferUtil.transferToVaApply(batch);

        assertEquals(2, bills.size());
        for (int i = 0; i < bills.size(); i++) {
            DynamicObject bill = bills.get(i);
            DynamicObject person = batch.getDynamicObjectCollection("entryentity").get(i);
            // Conversion must give each person row a non-zero id, because that id is reused as the
            // bill's id.
            assertNotEquals(0L, person.getLong("id"));
            assertEquals(person.getLong("id"), bill.getLong("id"));
            assertEquals(person.get("employee"), bill.get("employee"));
            // Each bill is expected to carry "2" in applytyperadio and status "A".
            assertEquals("2", bill.getString("applytyperadio"));
            assertEquals("A", bill.getString("billstatus"));
            assertEquals(at("2026-10-05"), bill.getDate("startdate"));
            // For a day method the end moves to the last second of the end day: 23:59 plus 59000
            // ms gives 23:59:59.
            assertEquals(at("2026-10-06 23:59").getTime() + 59000L, bill.getDate("enddate").getTime());
            DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(0);
            assertEquals(DAY, entry.getString("entrystartmethod"));
            // The owndate is taken from the end date, 10-06, not from the start.
            assertEquals(at("2026-10-06"), entry.getDate("owndate"));
            // The same type object is shared by the bills, not a copy of it.
            assertSame(batch.get("vacationtype"), entry.get("entryvacationtype"));
        }
        // Entry ids must differ across bills, even though both come from one batch.
        assertNotEquals(bills.get(0).getDynamicObjectCollection("entryentity").get(0).getLong("id"),
                bills.get(1).getDynamicObjectCollection("entryentity").get(0).getLong("id"));

        DynamicObject timed = BatchVaModelTransferUtil.transferToVaApply(
                batchBill(CUSTOM, "2026-10-05 09:30", "2026-10-05 11:00", 13L)).get(0);
        assertEquals(at("2026-10-05 09:30"), timed.getDate("startdate"));
        assertEquals(at("2026-10-05 11:00"), timed.getDate("enddate"));

        // the form's rows: each bill numbers its own entries from 1
        for (DynamicObject person : batch.getDynamicObjectCollection("entryentity")) {
            person.getDynamicObjectCollection("subentryentity").addNew();
        }
        batch.getDynamicObjectCollection("entryentity").get(1).getDynamicObjectCollection("subentryentity").addNew();
        // Passing -1 for both indices converts every row. Row 0 has one sub-entry and row 1 has
        // two, giving seqs [1] and [1, 2].
        List<DynamicObject> rowBills = BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(batch, -1, -1);
        assertEquals(Arrays.asList(1), seqs(rowBills.get(0)));
        assertEquals(Arrays.asList(1, 2), seqs(rowBills.get(1)));
    }

    private static List<Integer> seqs(DynamicObject bill) {
        return bill.getDynamicObjectCollection("entryentity").stream().map(entry -> entry.getInt("seq")).collect(Collectors.toList());
    }
}
