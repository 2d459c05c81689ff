/*
 * Tests the generation and checking of daily detail rows for lactation leave. nursingBill() makes
 * a nursing entry for 2026-03-02 to 04 with the come-late method and an extension JSON of birth
 * date, lactation end date and one hour off per day. context() wraps the bill and entry for the
 * entity check. The tests call VaEntityCheckService.genVaSubEntity directly, then
 * VaSubEntryService.checkSubEntryInfo through validation params, and finally the static per-day
 * allowance check.
 */
package kd.wtc.wtabm.business.validation.service;

import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.LACTATION;
import static kd.wtc.wtabm.business.VaTestData.at;
import static kd.wtc.wtabm.business.VaTestData.bill;
import static kd.wtc.wtabm.business.VaTestData.entry;
import static kd.wtc.wtabm.business.VaTestData.mother;
import static kd.wtc.wtabm.business.VaTestData.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

class VaSubEntryServiceTest {
    private static final DynamicObject NURSING = ref("wtbd_vacationtype", 751L, "哺乳假");
    private static final DynamicObject COME_LATE = ref("wtbd_breastdaytype", BaseSetTimeBreastDayTypeEnum.COME_LATE.id, "晚到");

    private static DynamicObject nursingBill(long employee, String slotsJson) {
        DynamicObject bill = bill("VA-S" + ID.genLongId(), employee, employee, "A");
        DynamicObject entry = entry(bill, NURSING.getLong("id"), DAY, "2026-03-02", DAY, "2026-03-04");
        entry.set("entryvacationtype", NURSING);
        entry.set("specialvatype", LACTATION);
        entry.set("specialvamethod", COME_LATE);
        // slotsJson is appended after offTimePerDay inside the object, so a non-empty value has to
        // start with a comma; these tests pass only the empty string.
        entry.set("specialextjson", "{\"bornDate\":\"2025-10-01\",\"lactationEndDate\":\"2026-10-01\",\"offTimePerDay\":1" + slotsJson + "}");
        return bill;
    }

    private static UnifyBillApplyAttr context(DynamicObject bill) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr();
        applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(bill, bill.getDynamicObjectCollection("entryentity").get(0), 0, "entryentity"));
        return applyAttr;
    }

    @SuppressWarnings("unchecked")
    @Test
    void generatesOneDetailPerRosteredDayFromTheLactationMethod() {
        long mother = mother(NURSING);
        DynamicObject bill = nursingBill(mother, "");
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(0);
        BillResponse response = VaEntityCheckService.createService(mother, ApplyBillCheckEnum.VACATION, entry, false, context(bill))
                .genVaSubEntity(true, entry.getDynamicObjectCollection("vadetailentry"));

        // The response messages become the failure text if generation fails.
        assertTrue(response.isSuccess(), String.valueOf(response.getMessage()));
        List<VaDetailPreviewVo> days = (List<VaDetailPreviewVo>) response.getData();
        // One row per day from the 2nd to the 4th, each a single 09:00-10:00 item of 1 hour,
        // matching offTimePerDay of 1.
        assertEquals(Arrays.asList("2026-03-02 09:00-10:00 1", "2026-03-03 09:00-10:00 1", "2026-03-04 09:00-10:00 1"),
                days.stream().map(day -> WTCDateUtils.date2Str(day.getDate(), "yyyy-MM-dd") + " "
                        + WTCDateUtils.date2Str(day.getItemVos().get(0).getStartTime(), "HH:mm") + "-"
                        + WTCDateUtils.date2Str(day.getItemVos().get(0).getEndTime(), "HH:mm") + " "
                        + day.getApplyTimeHour().stripTrailingZeros().toPlainString()).collect(Collectors.toList()));

        // December dates lie after the lactationEndDate of 2026-10-01, so generation is refused
        // with the requested range in the message.
        entry.set("entrystartdate", at("2026-12-10"));
        entry.set("entryenddate", at("2026-12-11"));
        assertEquals("2026-12-10~2026-12-11超出休假有效范围，请调整后再操作。", VaEntityCheckService.createService(mother, ApplyBillCheckEnum.VACATION,
                entry, false, context(bill)).genVaSubEntity(true, entry.getDynamicObjectCollection("vadetailentry")).topErrMsg());
    }

    @Test
    void checkSubEntryInfoWritesTheDetailRowsAndRefusesOverlappingSlots() {
        long mother = mother(NURSING);
        DynamicObject bill = nursingBill(mother, "");
        UnifyBillApplyAttr applyAttr = context(bill);
        BillValidationParams params = new BillValidationParams();
        params.setApplyAttr(applyAttr);
        params.setCheckEnum(ApplyBillCheckEnum.VACATION);
        params.setCheck(kd.wtc.wtabm.business.vaapply.VaBaseService.getInstance().getVaAutoOperator(Arrays.asList(bill), applyAttr));
        // Asks for the detail rows to be regenerated, and checkSubEntryInfo writes them to the
        // entry: three days give three rows.
        params.setNeedReGenTime4SubEntry(true);
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(0);
        params.resetEntryParams(mother, bill, entry, 0);
        assertTrue(new VaSubEntryService(params).checkSubEntryInfo(bill, entry).isSuccess());
        assertEquals(3, entry.getDynamicObjectCollection("vadetailentry").size());

        // In the two slots the first ends at 36000, after the second starts at 34200, so the
        // ranges overlap and the check is refused.
        entry.set("specialextjson", "{\"timeStartOne\":32400,\"timeEndOne\":36000,\"timeStartTwo\":34200,\"timeEndTwo\":37800}");
        assertEquals("时间范围之间存在重叠，请调整。", new VaSubEntryService(params).checkSubEntryInfo(bill, entry).getTopErrorMsg());
    }

    @Test
    void checkSpecialTimesRefusesADayOverItsAllowance() {
        // The allowance is 1 hour per day: the first day asks exactly 1 and passes on its own, the
        // second asks 1.5, and one day over the allowance is enough to fail the list.
        VaDetailPreviewVo withinAllowance = new VaDetailPreviewVo().setDate(at("2026-03-02")).setApplyTimeHour(BigDecimal.ONE);
        VaDetailPreviewVo overAllowance = new VaDetailPreviewVo().setDate(at("2026-03-03")).setApplyTimeHour(new BigDecimal("1.5"));
        assertTrue(VaSubEntryService.checkSpecialTimes(BigDecimal.ONE, Arrays.asList(withinAllowance)).isSuccess());
        assertEquals("每日申请时长大于每日可休时长，请调整时间范围后再操作。",
                VaSubEntryService.checkSpecialTimes(BigDecimal.ONE, Arrays.asList(withinAllowance, overAllowance)).topErrMsg());
    }
}
