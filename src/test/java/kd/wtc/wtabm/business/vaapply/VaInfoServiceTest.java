/*
 * Tests VaInfoService, which backs the page for adding or editing one leave entry of a bill. A
 * bill view opens the page, and the service fills the page from the bill or from a serialised
 * VaInfoVo. It checks the chosen dates and any overlap with stored bills, and it builds a copy of
 * the bill with the entry added or replaced. Other tests cover a quota try for one entry, matching
 * a lactation request to a birth record, and filling the daily lactation details.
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
import static kd.wtc.wtabm.business.VaTestData.mother;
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
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.id.ID;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

class VaInfoServiceTest {
    private static final DynamicObject ANNUAL = ref("wtbd_vacationtype", 731L, "年假");
    private static final DynamicObject NURSING = ref("wtbd_vacationtype", 751L, "哺乳假");

    /** The leave-info page the bill's page opened last, with its controls. */
    private static FormView infoPage(BillView billView) {
        // Takes the form the bill view opened last, so showAddNewPage or showEditPage must be
        // called first. The controls and the vacationtype base data are registered because the
        // service reads or writes them.
        FormShowParameter shown = billView.getShownForms().get(billView.getShownForms().size() - 1);
        FormView page = new FormView(shown);
        page.addControl(new CustomControl("wtctimerange"));
        page.addControl(new FieldEdit("reasontext"));
        page.addControl(new FieldEdit("lactatreasontext"));
        page.addControl(new FieldEdit("valactattype"));
        page.addControl(new DateRangeEdit("lactatdaterange", "lactatstart", "lactatend"));
        page.addControl(new Label("lactationdesc"));
        page.getModel().declareBaseData("vacationtype", "wtbd_vacationtype");
        return page;
    }

    private static DynamicObject annualBill(long employee, String status, String start, String end, String days) {
        DynamicObject bill = bill("VA-I" + ID.genLongId(), employee, employee, status);
        // Reuses the entry helper of VaApplyServiceFormTest to add one DAY-to-DAY entry with the
        // given length.
        VaApplyServiceFormTest.leave(bill, DAY, start, DAY, end, days);
        return bill;
    }

    @Test
    void initialisesTheAddAndEditPagesFromTheInfo() {
        long employee = employee(ANNUAL, 0L);
        // The vacation type is saved so the page can load it as base data.
        save(ANNUAL);
        BillView billView = VaApplyServiceFormTest.billView(annualBill(employee, "A", "2026-03-02", "2026-03-03", "2"));

        VaApplyService.showAddNewPage(billView, null);
        FormView addPage = infoPage(billView);
        VaInfoService.initPage(addPage);
        assertEquals(employee, addPage.getModel().getDataEntity().getLong("attfileboid"));
        // The bill already has one entry at index 0, so the new row gets index 1.
        assertEquals(1, addPage.getModel().getDataEntity().getInt("rowindex"));
        assertTrue(addPage.<CustomControl>getControl("wtctimerange").getData() instanceof WtcTimeRangeModel);

        // The edit page copies from the bill's current row, so row 0 must be selected first.
        billView.getModel().setEntryCurrentRowIndex("entryentity", 0);
        VaApplyService.showEditPage(billView, null);
        FormView editPage = infoPage(billView);
        editPage.getModel().setValue("selfadd", true);
        VaInfoService.initPageForEdit(editPage);
        // dateRangeCheck returns true when it finds a problem, so false means the dates were
        // accepted.
        assertFalse(VaInfoService.dateRangeCheck(at("2026-03-02"), at("2026-03-03"), editPage), "an edited entry is not self-added");
        assertEquals(Arrays.asList(), editPage.getMessages(FormView.TIP));
        // The length of 2 is copied from the edited entry.
        assertEquals(0, new BigDecimal("2").compareTo(editPage.getModel().getDataEntity().getBigDecimal("vatime")));
        // The start date is cached as "yyyy-MM-dd" text.
        assertEquals("2026-03-02", editPage.getPageCache().get("startdate"));

        // a new row opened for editing before the bill holds it: nothing to copy from the bill
        VaInfoVo newRow = VaInfoService.getVaInfoVoFromShowParam(editPage);
        // The VO read back from the edit page is given row 1 and passed to a new add page as the
        // "VA_INFO_VO" custom parameter, as Base64 serialised text.
        newRow.setRowIndex(1);
        VaApplyService.showAddNewPage(billView, null);
        FormView newRowPage = infoPage(billView);
        newRowPage.getFormShowParameter().setCustomParam("VA_INFO_VO", SerializationUtils.serializeToBase64(newRow));
        VaInfoService.initPageForEdit(newRowPage);
        assertEquals(1, newRowPage.getModel().getDataEntity().getInt("rowindex"));
        // The row index and the length of 2 both come from the VO, not from the bill.
        assertEquals(0, new BigDecimal("2").compareTo(newRowPage.getModel().getDataEntity().getBigDecimal("vatime")));
    }

    @Test
    void datesAndRepeatsOfTheEditedEntryAreChecked() {
        long employee = employee(ANNUAL, 0L);
        BillView billView = VaApplyServiceFormTest.billView(annualBill(employee, "A", "2026-03-02", "2026-03-02", "1"));
        VaApplyService.showAddNewPage(billView, null);
        FormView addPage = infoPage(billView);

        // A missing end date is rejected (true) and a tip asks for the full date range.
        assertTrue(VaInfoService.dateRangeCheck(at("2026-03-03"), null, addPage));
        assertEquals("请按要求填写“休假开始时间~结束时间”。", addPage.getMessages(FormView.TIP).get(0));
        assertFalse(VaInfoService.dateRangeCheck(at("2026-03-03"), at("2026-03-04"), addPage));

        VaInfoVo vo = VaInfoService.getVaInfoVoFromShowParam(addPage);
        vo.setId(ID.genLongId());
        vo.setVacationType(ANNUAL.getLong("id"));
        vo.setStartMethod(DAY);
        vo.setEndMethod(DAY);
        vo.setStartDate(at("2026-03-04"));
        vo.setEndDate(at("2026-03-05"));
        VaAutoOperator operator = VaBaseService.getInstance().getVaAutoOperator(
                Arrays.asList(billView.getModel().getDataEntity()), new UnifyBillApplyAttr());
        // Nothing is stored for 2026-03-04 to 2026-03-05 yet.
        assertTrue(VaInfoService.checkBillRepeat(addPage, operator, vo).isSuccess(), "no stored bill overlaps");
        save(annualBill(employee, "C", "2026-03-05", "2026-03-06", "2"));
        BillResponse repeat = VaInfoService.checkBillRepeat(addPage, operator, vo);
        // A stored bill with status "C" on 2026-03-05 to 2026-03-06 shares 2026-03-05 with the VO,
        // so the repeat check now fails.
        assertFalse(repeat.isSuccess());
    }

    @Test
    void generatedBillAppendsOrReplacesTheEditedEntryAndWidensTheHeader() {
        DynamicObject bill = annualBill(ID.genLongId(), "A", "2026-03-03", "2026-03-04", "2");
        VaInfoVo vo = new VaInfoVo();
        vo.setId(ID.genLongId());
        vo.setVacationType(ANNUAL.getLong("id"));
        vo.setStartDate(at("2026-03-01"));
        vo.setEndDate(at("2026-03-01"));

        DynamicObject added = VaInfoService.generateVaApplyBill(bill, vo, OperationStatus.ADDNEW, null);
        assertEquals(2, added.getDynamicObjectCollection("entryentity").size());
        // The header range becomes the earliest start and the latest end over all entries:
        // 2026-03-01 from the VO and 2026-03-04 from the existing entry.
        assertEquals(at("2026-03-01"), added.getDate("startdate"));
        assertEquals(at("2026-03-04"), added.getDate("enddate"));
        // generateVaApplyBill builds a new object and leaves the passed bill unchanged, which lets
        // the EDIT call below start from the original single entry.
        assertEquals(1, bill.getDynamicObjectCollection("entryentity").size(), "the bill itself is left alone");

        DynamicObject replaced = VaInfoService.generateVaApplyBill(bill, vo, OperationStatus.EDIT, null);
        assertEquals(1, replaced.getDynamicObjectCollection("entryentity").size());
        // EDIT replaces the single entry with one that carries the VO's id.
        assertEquals(vo.getId(), replaced.getDynamicObjectCollection("entryentity").get(0).getLong("id"));
    }

    @Test
    void tryFrozenReportsAShortageOfQuota() {
        long employee = ID.genLongId();
        long ruleBoId = ID.genLongId();
        long qtType = ID.genLongId();
        deductRule(ruleBoId, "2026-01-01", null, qtType);
        // The single rule version draws on qtType, which holds 1 day.
        quota(employee, qtType, "1");
        attFile(employee, "2025-01-01", plan(planRow(ANNUAL, 0L, ruleBoId)));
        DynamicObject bill = annualBill(employee, "A", "2026-03-02", "2026-03-03", "2");
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(0);
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        // The entity check context points at entry 0, the entry the check service works on.
        attr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(bill, entry, 0, "entryentity"));
        VaEntityCheckService checkService = VaEntityCheckService.createService(employee, ApplyBillCheckEnum.VACATION, entry, false, attr);

        // 2 days against 1 of quota fails. Lowering the same entry to 1 day makes the same service
        // and bill pass.
        assertFalse(new VaInfoService().tryFrozen(checkService, bill, 0).isSuccess());
        days(entry, "1");
        assertTrue(new VaInfoService().tryFrozen(checkService, bill, 0).isSuccess());
    }

    @Test
    void lactationMatchesTheBirthRecordOfTheDates() {
        VaLactationTimeStorage first = new VaLactationTimeStorage().setFetuses(1).setBornDate("2025-01-01").setLactationEndDate("2025-12-31");
        VaLactationTimeStorage second = new VaLactationTimeStorage().setFetuses(1).setBornDate("2026-03-01").setLactationEndDate("2027-02-28");
        // The request of 2026-03-02 to 2026-03-04 falls within the record born on 2026-03-01, and
        // that record is picked even though it comes first in the list.
        assertEquals("2026-03-01", ((VaLactationTimeStorage) VaInfoService.matchVaLactationTimeStorage(at("2026-03-02"),
                at("2026-03-04"), Arrays.asList(second, first)).getData()).getBornDate());
        // The failure message's span starts at the first record's lactation end date, 2025-12-31,
        // not at the requested 2025-12-30.
        assertEquals("2025-12-31至2026-02-15之间不存在生育信息，无法申请哺乳假。", VaInfoService.matchVaLactationTimeStorage(
                at("2025-12-30"), at("2026-02-15"), Arrays.asList(second, first)).getMessage().get(0));
    }

    @Test
    void lactationDetailsAreCalculatedForTheChosenDates() {
        // The employee created for nursing leave has a birth record dated 2025-10-01, which
        // updateLactationInfo matches below.
        long mother = mother(NURSING);
        // The page is built directly, not opened from a bill, and the leave fields the service
        // reads are set on its data entity.
        FormView page = new FormView(new FormShowParameter());
        page.addControl(new Label("lactationdesc"));
        DynamicObject info = page.getModel().getDataEntity();
        info.set("employee", ref("hrpi_employee", mother, null));
        info.set("attfileboid", mother);
        info.set("vacationtype", NURSING);
        info.set("spvacationtype", LACTATION);
        info.set("valactattype", ref("wtbd_breastdaytype", BaseSetTimeBreastDayTypeEnum.COME_LATE.id, null));
        Date start = at("2026-03-02");
        Date end = at("2026-03-04");
        info.set("startdate", start);
        info.set("enddate", end);
        info.set("startmethod", DAY);
        info.set("endmethod", DAY);
        DynamicObject bill = bill("VA-I" + ID.genLongId(), mother, mother, "A");
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        // The context has no entry, so the check service works on the page's info entity instead.
        attr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(bill, null, 0, "entryentity"));
        VaEntityCheckService checkService = VaEntityCheckService.createService(mother, ApplyBillCheckEnum.VACATIONFORM, info, false, attr);

        // The base-setting result from the check service supplies the data used to match the birth
        // record.
        VaLactationTimeStorage matched = VaInfoService.updateLactationInfo(page, (DynamicObject) checkService.getBaseSetResult().getCustomData());
        assertEquals("2025-10-01", matched.getBornDate());
        VaInfoService.calculateVaInfoDetail(page, start, end, checkService);

        assertEquals(Arrays.asList(), page.getMessages(FormView.TIP));
        assertEquals(3, page.getModel().getEntryEntity("entryentity").size());
        // Three whole days from 2026-03-02 to 2026-03-04 give three detail rows and a length of 3,
        // with no tips.
        assertEquals(0, new BigDecimal("3").compareTo(info.getBigDecimal("vatime")));
    }
}
