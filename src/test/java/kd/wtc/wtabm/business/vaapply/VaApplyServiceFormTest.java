/*
 * Tests the leave-bill service's helpers on a desktop bill view. It covers opening the add and
 * edit pages and writing their returned values back to rows, and summing days per type into a
 * label. It also covers listing leave types from a plan with and without a change set, deciding
 * whether an approved bill may change, opening the quota page, and showing row buttons on a change
 * bill. Every bill uses one annual type with id 731, added through leave.
 */
package kd.wtc.wtabm.business.vaapply;

import static kd.wtc.wtabm.business.VaTestData.CUSTOM;
import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.HALF_DOWN;
import static kd.wtc.wtabm.business.VaTestData.HALF_UP;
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
import static kd.wtc.wtabm.business.VaTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboItem;
import kd.bos.id.ID;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

class VaApplyServiceFormTest {
    /**
     * Built once and shared by all tests; several tests save it again, and one sets its number.
     */
    private static final DynamicObject ANNUAL = ref("wtbd_vacationtype", 731L, "年假");

    static BillView billView(DynamicObject bill) {
        BillView view = new BillView(new BillShowParameter(), bill);
        // sumstr is the label that summaryVaTypeTime writes; declaring base data lets rows resolve
        // entryvacationtype.
        view.addControl(new Label("sumstr"));
        view.getModel().declareBaseData("entryvacationtype", "wtbd_vacationtype");
        return view;
    }

    static DynamicObject leave(DynamicObject bill, String startMethod, String start, String endMethod, String end, String days) {
        DynamicObject entry = entry(bill, ANNUAL.getLong("id"), startMethod, start, endMethod, end);
        entry.set("entryvacationtype", ANNUAL);
        entry.set("entryunit", "A");
        days(entry, days);
        return entry;
    }

    @Test
    void editPagesCarryTheEntryAndTheReturnedInfoIsWrittenBack() {
        long employee = employee(ANNUAL, 0L);
        save(ANNUAL);
        DynamicObject bill = bill("VA-F1", employee, employee, "A");
        leave(bill, DAY, "2026-03-02", DAY, "2026-03-03", "2");
        BillView view = billView(bill);

        // With a null second argument the add page targets the next row, index 1 after the one
        // existing row; the edit page takes the current row, 0.
        VaApplyService.showAddNewPage(view, null);
        view.getModel().setEntryCurrentRowIndex("entryentity", 0);
        VaApplyService.showEditPage(view, null);

        FormShowParameter addPage = view.getShownForms().get(0);
        FormShowParameter editPage = view.getShownForms().get(1);
        assertEquals("wtabm_vainfo", addPage.getFormId());
        VaInfoVo added = VaInfoService.getVaInfoVoFromShowParam(new FormView(addPage));
        assertEquals(1, added.getRowIndex());
        assertEquals(employee, added.getAttFileBoid());
        VaInfoVo edited = VaInfoService.getVaInfoVoFromShowParam(new FormView(editPage));
        assertEquals(0, edited.getRowIndex());
        assertEquals(at("2026-03-03"), edited.getEndDate());

        // The add result is a 09:00 to 12:00 custom slot in unit B: 3 hours and 0.38 days.
        added.setVacationType(ANNUAL.getLong("id"));
        added.setStartMethod(CUSTOM);
        added.setEndMethod(CUSTOM);
        added.setStartDate(at("2026-03-04 09:00"));
        added.setEndDate(at("2026-03-04 12:00"));
        added.setUnit("B");
        added.setEntryVaTimeDay(new BigDecimal("0.38"));
        added.setEntryVaTimeHour(new BigDecimal("3"));
        VaApplyService.addEntryRow(view, added);
        edited.setEndDate(at("2026-03-05"));
        edited.setEntryVaTimeDay(new BigDecimal("4"));
        edited.setEntryVaTimeHour(new BigDecimal("32"));
        VaApplyService.modifyEntryRow(view, edited);

        List<DynamicObject> rows = view.getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        assertEquals(at("2026-03-05"), rows.get(0).getDate("entryenddate"));
        // The applied time follows the unit: 4 days on the unit A row, 3 hours on the unit B row,
        // and the new row keeps the id from the add page.
        assertEquals(0, new BigDecimal("4").compareTo(rows.get(0).getBigDecimal("entryapplytime")));
        assertEquals(added.getId(), rows.get(1).getLong("id"));
        assertEquals(0, new BigDecimal("3").compareTo(rows.get(1).getBigDecimal("entryapplytime")));
        // Day rows show dates only and custom rows show date and time; the half-day methods append
        // a half-day suffix.
        assertEquals("2026-03-02 / 2026-03-05", rows.get(0).getString("entrystarttimetext") + " / " + rows.get(0).getString("entryendtimetext"));
        assertEquals("2026-03-04 09:00 / 2026-03-04 12:00", rows.get(1).getString("entrystarttimetext") + " / " + rows.get(1).getString("entryendtimetext"));
        assertEquals("2026-03-11上半天 / 2026-03-12下半天", new VaApplyService().getEntryDateStr(at("2026-03-11"), HALF_UP) + " / "
                + new VaApplyService().getEntryDateStr(at("2026-03-12"), HALF_DOWN));

        // Days add across rows whatever the unit: 4 + 0.38 gives 4.38, followed by a trailing
        // space.
        VaApplyService.summaryVaTypeTime(view);
        assertEquals("年假天数：4.38 ", view.<Label>getControl("sumstr").getText());
    }

    @Test
    void listsThePlansLeaveTypesAndTheChangeableOnes() {
        long employee = employee(ANNUAL, 0L);
        save(ANNUAL);
        // Without a parent bill, every type in the plan is returned, and this plan holds only
        // annual.
        List<VaTypeSelectVo> types = VaApplyService.getVaTypes(employee, null, 0L, null, "wtabm");
        assertEquals(Collections.singletonList(ANNUAL.getLong("id")),
                types.stream().map(VaTypeSelectVo::getVaTypeId).collect(Collectors.toList()));

        DynamicObject bill = bill("VA-F2", employee, employee, "C");
        leave(bill, DAY, "2026-03-02", DAY, "2026-03-02", "1");
        leave(bill, DAY, "2026-03-05", DAY, "2026-03-05", "1");
        // Of the approved bill's two rows, only the second (03-05) is offered as a change choice,
        // keyed by its row id.
        List<ComboItem> items = VaApplyService.createComboItems(bill);
        assertEquals(1, items.size());
        assertEquals(String.valueOf(bill.getDynamicObjectCollection("entryentity").get(1).getLong("id")), items.get(0).getValue());

        // a change set that limits the types: the parent's type and the types it lists
        DynamicObject sick = ref("wtbd_vacationtype", 732L, "病假");
        DynamicObject personal = ref("wtbd_vacationtype", 733L, "事假");
        ANNUAL.set("number", "VT1");
        sick.set("number", "VT2");
        personal.set("number", "VT3");
        // This change set has iscloudchangetype set and lists sick; personal is planned but not
        // listed, so it drops out, leaving annual then 732.
        DynamicObject changeSet = ref("wtp_vachangeset", ID.genLongId(), null);
        changeSet.set("iscloudchangetype", true);
        changeSet.getDynamicObjectCollection("entryentity").addNew().set("votypenumber", sick);
        save(ANNUAL, sick, personal, changeSet);
        long limited = ID.genLongId();
        DynamicObject annualRow = planRow(ANNUAL, 0L, 0L);
        annualRow.set("vachangesetid", changeSet);
        attFile(limited, "2025-01-01", plan(annualRow, planRow(sick, 0L, 0L), planRow(personal, 0L, 0L)));
        DynamicObject parent = bill("VA-F6", limited, limited, "C");
        long parentEntryId = leave(parent, DAY, "2026-03-02", DAY, "2026-03-02", "1").getLong("id");
        assertEquals(Arrays.asList(ANNUAL.getLong("id"), 732L), VaApplyService.getVaTypes(limited, parent, parentEntryId, null, "wtabm")
                .stream().map(VaTypeSelectVo::getVaTypeId).collect(Collectors.toList()));
    }

    @Test
    void couldChangeRefusesChangedBillsAndRulesWithoutAChangeSet() {
        long employee = employee(ANNUAL, 0L);
        DynamicObject bill = bill("VA-F3", employee, employee, "C");
        leave(bill, DAY, "2026-03-02", DAY, "2026-03-02", "1");
        // The employee's plan row has no change set, so the change is refused.
        BillResponse noChangeSet = VaApplyService.couldChange(bill, "wtabm_vaapply", "wtabm");
        assertFalse(noChangeSet.isSuccess());

        // isnotleave gives its own message, and ishavechange refuses as well.
        bill.set("isnotleave", true);
        assertEquals("已整单失效的单据不能变更。", VaApplyService.couldChange(bill, "wtabm_vaapply", "wtabm").getMessage().get(0));
        bill.set("ishavechange", true);
        assertFalse(VaApplyService.couldChange(bill, "wtabm_vaapply", "wtabm").isSuccess());

        long changeable = ID.genLongId();
        DynamicObject row = planRow(ANNUAL, 0L, 0L);
        // Any change set on the plan row, even an empty one, lets the approved bill change.
        row.set("vachangesetid", ref("wtp_vachangeset", ID.genLongId(), null));
        attFile(changeable, "2025-01-01", plan(row));
        DynamicObject approved = bill("VA-F4", changeable, changeable, "C");
        leave(approved, DAY, "2026-03-02", DAY, "2026-03-02", "1");
        assertTrue(VaApplyService.couldChange(approved, "wtabm_vaapply", "wtabm").isSuccess());
    }

    @Test
    void quotaPageShowsTheUsableQuota() {
        long employee = ID.genLongId();
        long ruleBoId = ID.genLongId();
        long qtType = ID.genLongId();
        // A rule from 2026-01-01 with no end ties the plan row to quota type qtType, whose quota
        // of 5 must appear in the page parameter.
        deductRule(ruleBoId, "2026-01-01", null, qtType);
        quota(employee, qtType, "5");
        attFile(employee, "2025-01-01", plan(planRow(ANNUAL, 0L, ruleBoId)));
        DynamicObject bill = bill("VA-F5", employee, employee, "A");
        DynamicObject entry = leave(bill, DAY, "2026-03-02", DAY, "2026-03-03", "2");
        BillView view = billView(bill);

        new VaApplyService().openQuotaInfoDetail(bill, entry, new UnifyBillApplyAttr(), view, ApplyBillCheckEnum.VACATION);

        FormShowParameter quotaPage = view.getShownForms().get(0);
        assertEquals("wtabm_vaquotainfo", quotaPage.getFormId());
        assertTrue(quotaPage.<String>getCustomParam(VaApplyService.QUOTA_INFO).contains("5"), quotaPage.<String>getCustomParam(VaApplyService.QUOTA_INFO));
    }

    @Test
    void changeBillRowsShowOnlyTheButtonsTheirStateAllows() {
        long employee = employee(ANNUAL, 0L);
        DynamicObject parent = bill("VA-F6", employee, employee, "C");
        DynamicObject kept = leave(parent, DAY, "2026-03-02", DAY, "2026-03-02", "1");
        DynamicObject moved = leave(parent, DAY, "2026-03-03", DAY, "2026-03-03", "1");
        // The parent is saved under the change entity so that the change bill's parentid finds it.
        new HRBaseServiceHelper("wtabm_vaupdate").save(parent);
        DynamicObject change = bill("VA-F7", employee, employee, "A");
        change.set("parentid", parent.getLong("id"));
        // Each change row copies its source row, takes a new id and points back through
        // entryparentid.
        for (DynamicObject source : new DynamicObject[] {kept, moved}) {
            DynamicObject row = change.getDynamicObjectCollection("entryentity").addNew();
            source.getPropertyNames().forEach(name -> row.set(name, source.get(name)));
            row.set("id", ID.genLongId());
            row.set("entryparentid", source.getLong("id"));
        }
        DynamicObjectCollection rows = change.getDynamicObjectCollection("entryentity");
        // Row 1 differs from its source by its end date; row 0 is flagged cancelled.
        rows.get(1).set("entryenddate", at("2026-03-04"));
        rows.get(0).set("cancelstatus", true);
        BillView view = billView(change);

        new VaApplyService().setOpLineVisable(view.getModel(), view);

        EntryGrid grid = view.getControl("entryentity");
        // The cancelled row offers no edit but can revoke the cancel; the changed row offers edit
        // and changed detail but no revoke.
        assertFalse(grid.isOperateItemVisible("operationcolumnap1", 0, "editrow"));
        assertTrue(grid.isOperateItemVisible("operationcolumnap1", 0, "revokecancel"));
        assertTrue(grid.isOperateItemVisible("operationcolumnap1", 1, "editrow"));
        assertTrue(grid.isOperateItemVisible("operationcolumnap1", 1, "changeddetail"));
        assertFalse(grid.isOperateItemVisible("operationcolumnap1", 1, "revokecancel"));
    }
}
