/*
 * Tests the checks VaApplyService runs on bills that arrive through an open API, where reference
 * fields hold bare ids instead of loaded objects. Each check returns errors tied to a row, and the
 * helpers flatten them to "entryIndex:message" strings so one assertion covers both the row and
 * the text. The first test saves a current attendance-file version and the vacation-type reference
 * before it checks anything, so the bill's ids can be resolved.
 */
package kd.wtc.wtabm.business.vaapply;

import static kd.wtc.wtabm.business.VaTestData.CUSTOM;
import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.at;
import static kd.wtc.wtabm.business.VaTestData.newDy;
import static kd.wtc.wtabm.business.VaTestData.ref;
import static kd.wtc.wtabm.business.VaTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.sdk.wtc.wtabm.business.helper.validate.VaBillValidateErrorInfo;

class VaApplyServiceOpenApiTest {

    /** An open-API bill: only ids in its reference fields. */
    private static DynamicObject openApiBill(long attFileBoId, String... entries) {
        // The varargs hold four strings per entry, in this order: start method, start date, end
        // method, end date. A count that is not a multiple of four makes the loop read past the
        // end of the array.
        DynamicObject bill = newDy("wtabm_vaapply");
        bill.set("attfile", attFileBoId);
        for (int i = 0; i < entries.length; i += 4) {
            DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
            // Every entry gets vacation type 761L as a bare id, the id the first test saves as a
            // reference.
            entry.set("entryvacationtype", 761L);
            entry.set("entrystartmethod", entries[i]);
            // Only the start date is guarded against null, so a test can leave it empty to trigger
            // the must-input message.
            entry.set("entrystartdate", entries[i + 1] == null ? null : at(entries[i + 1]));
            entry.set("entryendmethod", entries[i + 2]);
            entry.set("entryenddate", at(entries[i + 3]));
        }
        return bill;
    }

    private static List<String> errors(Map<Integer, List<VaBillValidateErrorInfo>> result) {
        // The map is flattened in its own iteration order, so the order of the results is only
        // dependable when one bill yields at most one error, as in these assertions.
        return result.values().stream().flatMap(List::stream).map(error -> error.getEntryIndex() + ":" + error.getFailMsg())
                .collect(Collectors.toList());
    }

    @Test
    void reportsBadOpenApiInputByEntryIndex() {
        // A fresh boid keeps this version apart from versions saved by other runs, and the bill
        // points at it through "attfile".
        long attFileBoId = ID.genLongId();
        DynamicObject version = newDy("wtp_attfilebase");
        version.set("boid", attFileBoId);
        version.set("iscurrentversion", true);
        version.set("employee", 1L);
        save(version, ref("wtbd_vacationtype", 761L, "年假"));
        VaApplyService service = new VaApplyService();

        DynamicObject good = openApiBill(attFileBoId, DAY, "2026-03-02", DAY, "2026-03-03", CUSTOM, "2026-03-04 09:00", CUSTOM, "2026-03-04 11:00");
        assertTrue(errors(service.checkVaApplyTimeParams(Arrays.asList(good))).isEmpty());

        // Entry 0 is valid, and entry 1 gives a clock time with the DAY method, so the error is
        // reported at index 1 rather than 0.
        DynamicObject badFormat = openApiBill(attFileBoId, DAY, "2026-03-02", DAY, "2026-03-03", DAY, "2026-03-05 09:00", DAY, "2026-03-06");
        assertEquals(Arrays.asList("1:" + VaKDStringHelper.startMethodNoCustomDatePattern()),
                errors(service.checkVaApplyTimeParams(Arrays.asList(badFormat))));
        // A DAY start paired with a CUSTOM end is rejected on row 0.
        DynamicObject misfit = openApiBill(attFileBoId, DAY, "2026-03-02", CUSTOM, "2026-03-03");
        assertEquals(Arrays.asList("0:" + VaKDStringHelper.startMethodDayCheck()), errors(service.checkVaApplyTimeParams(Arrays.asList(misfit))));
        DynamicObject missing = openApiBill(attFileBoId, DAY, null, DAY, "2026-03-03");
        // The must-input message names the field key "entrystartdate" rather than a caption.
        assertEquals(Arrays.asList("0:请填写“entrystartdate”。"), errors(service.checkVaApplyTimeParams(Arrays.asList(missing))));
    }

    @Test
    void checksTheBillsMustInputByEntryIndex() {
        // Attendance file 1L is never saved, because the must-input check shown here does not need
        // one.
        DynamicObject bill = openApiBill(1L, DAY, "2026-03-02", DAY, "2026-03-03");
        bill.set("applytyperadio", "1");
        bill.set("ischange", false);
        bill.set("isnotleave", false);
        bill.getDynamicObjectCollection("entryentity").get(0).set("entryvacationtype", null);
        List<String> messages = new VaApplyService().checkBillBaseMustInput(bill).stream()
                .map(error -> error.getEntryIndex() + ":" + error.getFailMsg()).collect(Collectors.toList());
        // The test uses contains rather than equals, so any other must-input messages on this bill
        // do not fail it; the list is printed if the check fails.
        assertTrue(messages.contains("0:请填写“entryvacationtype”。"), String.valueOf(messages));
    }
}
