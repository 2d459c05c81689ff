/*
 * Tests of the batch leave service against a form view built over a batch bill. The tests cover
 * the summary labels, the per-row fills, the row limit read from a system property, and the
 * per-row duration refresh. Each test builds its bill with BatchVaCheckServiceTest.batch, whose
 * rows each carry two days of annual leave. It wraps the bill in a view whose form id is the batch
 * form. The service then reads the bill and writes results back through that view.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import static kd.wtc.wtabm.business.VaTestData.at;
import static kd.wtc.wtabm.business.VaTestData.days;
import static kd.wtc.wtabm.business.VaTestData.employee;
import static kd.wtc.wtabm.business.VaTestData.newDy;
import static kd.wtc.wtabm.business.VaTestData.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;

class BatchVaApplyServiceTest {

    /**
     * Binds the given bill to a fresh view under the batch form id, so the service sees the test's
     * own object as the model's data.
     */
    private static FormView view(DynamicObject batch) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtabm_batchvaapply");
        return new FormView(parameter, batch);
    }

    /**
     * Every row built by the batch helper has exactly one sub-entry, so index 0 is that row's
     * leave detail.
     */
    private static DynamicObject sub(DynamicObject batch, int row) {
        return batch.getDynamicObjectCollection("entryentity").get(row).getDynamicObjectCollection("subentryentity").get(0);
    }

    @Test
    void refreshVaInfoSummaryShowsThePersonCountAndTotalTime() {
        // Two employees each take 2 days on Tuesday 03-03 and Wednesday 03-04, so the expected
        // totals are 2 persons and 4.00 days.
        DynamicObject batch = BatchVaCheckServiceTest.batch("2026-03-03", "2026-03-04", 761L, 762L);
        FormView view = view(batch);
        // The service writes to these controls by key, so they must be added before the refresh.
        Label persons = view.addControl(new Label("labelsumperson"));
        Label time = view.addControl(new Label("labelsumtime"));

        BatchVaApplyService.getInstance().refreshVaInfoSummary(view);
        assertEquals("共2人", persons.getText());
        assertEquals("年假&nbsp;&nbsp;4.00&nbsp;&nbsp;天", time.getText());

        // a row in hours of the same person and type: counted once, and the type summed in days
        DynamicObject hours = BatchVaCheckServiceTest.batch("2026-03-05", "2026-03-05", 761L).getDynamicObjectCollection("entryentity").get(0);
        // The appended row belongs to employee 761, who already has a row. The person count stays
        // at 2, and 4 + 0.5 gives 4.50.
        batch.getDynamicObjectCollection("entryentity").add(hours);
        sub(batch, 2).set("entryunit", "B");
        sub(batch, 2).set("entryvatimeday", new BigDecimal("0.5"));
        BatchVaApplyService.getInstance().refreshVaInfoSummary(view);
        assertEquals("共2人", persons.getText());
        assertEquals("年假&nbsp;&nbsp;4.50&nbsp;&nbsp;天", time.getText());
    }

    @Test
    void fillingOneRowsInfoOrDatesEndsTheModelsInit() {
        DynamicObject batch = BatchVaCheckServiceTest.batch("2026-03-03", "2026-03-04", 771L, 772L);
        FormView view = view(batch);
        // Fills row index 1 only. Its Tuesday-to-Wednesday span yields an applytime of 2.
        BatchVaApplyService.getInstance().fillVaEntryInfo(view, 1);
        assertEquals(0, new BigDecimal("2").compareTo(batch.getDynamicObjectCollection("entryentity").get(1).getBigDecimal("applytime")));
        // The fill must not leave the model in its initializing state, or later edits on the view
        // would be treated as initial loading.
        assertFalse(((FormDataModel) view.getModel()).isInitializing());
        BatchVaApplyService.getInstance().fillVaEntryDateInfo(view, 1);
        assertFalse(((FormDataModel) view.getModel()).isInitializing());
    }

    @Test
    void checkBatchVaMaxEntryRefusesTooManyRows() {
        DynamicObject info = newDy("wtabm_batchvainfo");
        info.getDynamicObjectCollection("entryentity").addNew();
        info.getDynamicObjectCollection("entryentity").addNew();
        // The row limit is read from this property. The finally block clears it so that other
        // tests fall back to the default.
        System.setProperty("wtc.wtabm.batchva.maxentry", "3");
        try {
            // The model already has two rows, so adding 1 reaches the limit of 3 and passes.
            // Adding 2 would make 4 and is refused.
            assertTrue(BatchVaApplyService.getInstance().checkBatchVaMaxEntry(new FormDataModel(info), 1).isSuccess());
            assertEquals("休假人员最多3条。", BatchVaApplyService.getInstance().checkBatchVaMaxEntry(new FormDataModel(info), 2).getMessage().get(0));
        } finally {
            System.clearProperty("wtc.wtabm.batchva.maxentry");
        }
    }

    @Test
    void refreshEntryApplyTimeRecomputesARowsDurationThenKeepsItInThePageCache() {
        DynamicObject annual = ref("wtbd_vacationtype", 741L, "年假");
        DynamicObject batch = BatchVaCheckServiceTest.batch("2026-03-05", "2026-03-08", employee(annual, 0L));
        FormView view = view(batch);
        DynamicObject row = batch.getDynamicObjectCollection("entryentity").get(0);
        DynamicObject sub = sub(batch, 0);
        // Zeroes the sub-entry's days so the asserted 2 can only come from the refresh itself.
        days(sub, "0");

        // Thursday 03-05 to Sunday 03-08 spans four calendar days but yields 2 days, the two
        // working days. The row's unit is set to "A".
        BatchVaApplyService.getInstance().refreshEntryApplyTime(view, row, sub, 0, 0);
        assertEquals(0, new BigDecimal("2").compareTo(sub.getBigDecimal("entryvatimeday")));
        assertEquals(0, new BigDecimal("2").compareTo(row.getBigDecimal("applytime")));
        assertEquals("A", row.getString("unit"));

        // The end is moved to 03-05 and applytime is zeroed. The test still expects 2 back, with a
        // value stored under the cache key built from the two indices 0 and 0.
        sub.set("entryenddate", at("2026-03-05"));
        row.set("applytime", BigDecimal.ZERO);
        BatchVaApplyService.getInstance().refreshEntryApplyTime(view, row, sub, 0, 0);
        assertEquals(0, new BigDecimal("2").compareTo(row.getBigDecimal("applytime")));
        assertFalse(view.getPageCache().get("entryapplytime_0_0").isEmpty());
    }
}
