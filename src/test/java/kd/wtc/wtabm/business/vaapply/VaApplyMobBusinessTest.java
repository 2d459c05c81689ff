/*
 * Tests the mobile leave-application helper against a mobile bill view that starts with one
 * annual-leave row dated 2026-03-02. Each test saves leave types, a plan on an attendance file and
 * a bill through the shared test-data helpers, then drives the helper the way mobile pages do.
 * Pick-list results fill the focused card row, and durations and per-type totals are derived from
 * the rows. Must-input and status checks cancel the operation event and leave a tip or an error on
 * the view. The lock and bill-number checks depend on the request context's current user and on
 * saved records.
 */
package kd.wtc.wtabm.business.vaapply;

import static kd.wtc.wtabm.business.VaTestData.DAY;
import static kd.wtc.wtabm.business.VaTestData.LACTATION;
import static kd.wtc.wtabm.business.VaTestData.at;
import static kd.wtc.wtabm.business.VaTestData.attFile;
import static kd.wtc.wtabm.business.VaTestData.bill;
import static kd.wtc.wtabm.business.VaTestData.days;
import static kd.wtc.wtabm.business.VaTestData.employee;
import static kd.wtc.wtabm.business.VaTestData.entry;
import static kd.wtc.wtabm.business.VaTestData.plan;
import static kd.wtc.wtabm.business.VaTestData.planRow;
import static kd.wtc.wtabm.business.VaTestData.ref;
import static kd.wtc.wtabm.business.VaTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.id.ID;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;

class VaApplyMobBusinessTest {
    private static final VaApplyMobBusiness MOB = VaApplyMobBusiness.getInstance();
    /**
     * Org of every bill that mobileView builds; the type list filters by it, as the org test shows
     * with a type created under ORG + 1.
     */
    private static final long ORG = 9100L;

    /** A leave type in force (enabled, approved) at the position, shared by all orgs. */
    private static DynamicObject vaType(String name, int index) {
        // Id 0 gives the type no org of its own; enable "1" and status "C" are what the type list
        // needs, as the disabled type in the org test is dropped.
        DynamicObject type = ref("wtbd_vacationtype", 0L, name);
        type.set("enable", "1");
        type.set("status", "C");
        // index sets the pick-list order: sick (1) comes before annual (2) in the first test, and
        // a fresh number per call keeps every saved type's number distinct.
        type.set("index", index);
        type.set("number", "VT" + ID.genLongId());
        save(type);
        return type;
    }

    /** A plan row of the type whose base setting counts in days from half a day. */
    private static DynamicObject allowed(DynamicObject vaType) {
        DynamicObject baseSet = ref("wtp_vabaseset", ID.genLongId(), "");
        baseSet.set("unit", "A");
        // The 0.5 minimum shows in the pick list as the type's minApplyTime "0.50".
        baseSet.set("minholidaytime", new BigDecimal("0.5"));
        DynamicObject row = planRow(vaType, 0L, 0L);
        row.set("vabasesetid", baseSet);
        return row;
    }

    /** A new bill of the org on the attendance file, with one annual leave day, in a mobile view. */
    private static MobileBillView mobileView(long attFileBoId, DynamicObject annual) {
        DynamicObject bill = bill("VA-MOB" + ID.genLongId(), attFileBoId, attFileBoId, "A");
        bill.set("org", ref("bos_org", ORG, "org"));
        // This row is entry 0; tests that call createNewEntryRow get a second, empty row at index
        // 1.
        entry(bill, annual.getLong("id"), DAY, "2026-03-02", DAY, "2026-03-02").set("entryvacationtype", annual);
        MobileBillView view = new MobileBillView(new BillShowParameter(), bill);
        // vasumflex is the container that vaTotalTimeLineFeed fills with one item per leave type.
        view.addControl(new Container("vasumflex"));
        return view;
    }

    /**
     * Builds the string map a mobile pick page returns from alternating key and value arguments;
     * an odd count fails on the last key with an index out of bounds.
     */
    private static Map<String, String> pick(String... keyValues) {
        Map<String, String> pick = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            pick.put(keyValues[i], keyValues[i + 1]);
        }
        return pick;
    }

    private static List<String> texts(List<Map<String, String>> options) {
        // Keeps only each option's shown text, in list order, so equality assertions also check
        // the order.
        return options.stream().map(option -> option.get("text")).collect(Collectors.toList());
    }

    /** A bill the user holds the modify lock of. */
    private static long lock(long userId) {
        long billId = ID.genLongId();
        // The lock needs only the entity, the modify operation, the bill id as a string and its
        // holder; no bill with that id is saved.
        DynamicObject lock = ref("bos_datalock", 0L, "");
        lock.set("entitykey", "wtabm_vaapply");
        lock.set("operationkey", "modify");
        lock.set("objectid", String.valueOf(billId));
        lock.set("user", userId);
        save(lock);
        return billId;
    }

    private static int locks(long billId) {
        // Counts the lock records left for the bill id, matched as a string the way the lock
        // stores it.
        return new HRBaseServiceHelper("bos_datalock").query(new QFilter("objectid", "=", String.valueOf(billId)).toArray()).length;
    }

    @Test
    void fillsTheFocusedRowFromThePickListsAndChecksTheBillBeforeSubmit() {
        DynamicObject annual = vaType("年假", 2);
        DynamicObject sick = vaType("病假", 1);
        // Personal leave is saved but not planned, so the pick list shows only the two planned
        // types, ordered by index.
        vaType("事假", 0);
        long attFileBoId = ID.genLongId();
        attFile(attFileBoId, "2025-01-01", plan(allowed(annual), allowed(sick)));
        MobileBillView view = mobileView(attFileBoId, annual);
        DynamicObject bill = view.getModel().getDataEntity();
        view.getModel().createNewEntryRow("entryentity");
        CardEntry cards = view.getControl("entryentity");
        // Focusing row 1 makes every setter below write to the new empty row, not to the annual
        // row 0.
        cards.selectRows(1);

        List<Map<String, String>> types = MOB.queryVaApplyType(view);
        assertEquals(Arrays.asList("病假", "年假"), texts(types));
        assertEquals("0.50", types.get(0).get("minApplyTime"));
        for (long id = 1; id <= 3; id++) {
            DynamicObject method = ref("wtbd_breastdaytype", id, id == 3 ? "自定义" : "方式" + id);
            save(method);
        }
        // The cache lists the offered lactation methods as comma-separated ids; method 2 is saved
        // but not listed, so it is left out.
        view.getPageCache().put("breastdaytypedata", "1,3");
        assertEquals(Arrays.asList("方式1", "自定义"), texts(MOB.querySpeMeth(view)));

        DynamicObject row = MOB.getEntryClickRowData(view);
        MOB.setType("entryvacationtype", view, pick("id", sick.getString("id")));
        // Method "2" on both ends shows as the full-day text instead of a clock time.
        MOB.setSelectDates(view, pick("startdate", "2026-03-03", "enddate", "2026-03-04", "startmethod", "2", "endmethod", "2"));
        // The values are seconds from midnight: 30600 / 3600 = 8.5 gives 08:30 and 34200 / 3600 =
        // 9.5 gives 09:30.
        MOB.setTimeFrame(view, new VaLactationTimeStorage().setTimeStartOne(30600).setTimeEndOne(34200));
        assertEquals(sick.getLong("id"), row.getLong("entryvacationtype.id"));
        assertEquals(at("2026-03-03"), row.getDate("entrystartdate"));
        assertEquals("全天", row.getString("entrystarttimetext"));
        assertEquals("08:30-09:30", row.getString("timeframeshow"));

        // the host loads the picked type and the form plug-in computes the durations
        row.set("entryvacationtype", sick);
        row.set("entryunit", "A");
        days(row, "2");
        // Row 0 is the annual day from mobileView, so the totals hold 1 annual day and 2 sick
        // days, one entry per type.
        bill.getDynamicObjectCollection("entryentity").get(0).set("entryunit", "A");
        days(bill.getDynamicObjectCollection("entryentity").get(0), "1");
        String total = MOB.getVaTotalTimeStr(bill);
        assertTrue(total.contains("年假天数：1.00") && total.contains("病假天数：2.00"), total);
        MOB.vaTotalTimeLineFeed(bill, view, "vasumflex", "vaapply");
        // Called twice on purpose: the container still holds two items, one per type, so each call
        // replaces the items instead of adding to them.
        MOB.vaTotalTimeLineFeed(bill, view, "vasumflex", "vaapply");
        assertEquals(2, view.<Container>getControl("vasumflex").getItems().size());

        // Makes the reason required on row 1 only; the first check cancels the save and tips the
        // reason field, and the second passes once a reason is set.
        MOB.setFieldMustInput(MOB.setMustInpConvert(Collections.singletonList("isreasonrequire")), view, 1);
        BeforeDoOperationEventArgs save = new BeforeDoOperationEventArgs();
        assertFalse(MOB.validateMustInput(save, view));
        assertTrue(save.isCancel());
        assertEquals("请填写“休假原因”。", view.getMessages(AbstractFormView.TIP).get(0));
        row.set("entryreason", "看病");
        assertTrue(MOB.validateMustInput(new BeforeDoOperationEventArgs(), view));

        // The saved status "B" makes the submit check see a stored non-draft bill; its tip is at
        // index 1 because the reason tip is still at index 0.
        bill.set("billstatus", "B");
        save(bill);
        BeforeDoOperationEventArgs submit = new BeforeDoOperationEventArgs();
        MOB.billStatusCheck("submit", bill, submit, view);
        assertTrue(submit.isCancel());
        assertEquals("只有暂存状态的单据才能提交。", view.getMessages(AbstractFormView.TIP).get(1));

        // With 8801 as the current user, only the lock that 8801 holds is removed, and the other
        // user's lock stays.
        RequestContext.get().setCurrUserId(8801L);
        long othersBill = lock(8802L);
        long ownBill = lock(8801L);
        MOB.releaseMutexIfIsCurrentUser(othersBill, "wtabm_vaapply");
        MOB.releaseMutexIfIsCurrentUser(ownBill, "wtabm_vaapply");
        assertEquals(1, locks(othersBill));
        assertEquals(0, locks(ownBill));

        // Two calls give consecutive numbers, and each call writes its number into the bill's
        // billno.
        String first = MOB.generateOneCodeRule("billno", "wtabm_vaapply", bill);
        String second = MOB.generateOneCodeRule("billno", "wtabm_vaapply", bill);
        assertEquals(Long.parseLong(first) + 1, Long.parseLong(second));
        assertEquals(second, bill.getString("billno"));
    }

    @Test
    void cardsSetWithThePagesMethodCodesComputeTheirDurations() {
        DynamicObject annual = vaType("年假", 1);
        MobileBillView view = mobileView(employee(annual, 0L), annual);
        DynamicObject bill = view.getModel().getDataEntity();
        view.getModel().createNewEntryRow("entryentity");
        CardEntry cards = view.getControl("entryentity");
        // Row 0 is mobileView's annual row and needs no type; row 1 gets annual set directly
        // below.
        cards.selectRows(0);
        DynamicObject days = MOB.getEntryClickRowData(view);
        MOB.setSelectDates(view, pick("startdate", "2026-03-03", "enddate", "2026-03-04", "startmethod", "2", "endmethod", "2"));
        cards.selectRows(1);
        DynamicObject hours = MOB.getEntryClickRowData(view);
        hours.set("entryvacationtype", annual);
        // Method "3" takes clock times, given both inside the dates and as startdatestr and
        // enddatestr.
        MOB.setSelectDates(view, pick("startdate", "2026-03-05 10:00", "enddate", "2026-03-05 15:00", "startmethod", "3",
                "endmethod", "3", "startdatestr", "10:00", "enddatestr", "15:00"));
        // the host's roster check gives a slot its own date
        hours.set("owndate", at("2026-03-05"));
        // Recomputes every row: the full-day row 03-03 to 03-04 gives 16 hours and 2 days (8 hours
        // a day), and the 10:00 to 15:00 slot gives 4 hours and 0.5 days.
        MOB.refreshApplyTimes(view);
        assertEquals("16.00 hours, 2.00 days / 4.00 hours, 0.50 days", duration(days) + " / " + duration(hours));
        assertEquals("全天", days.getString("entrystarttimetext"));
        String total = MOB.getVaTotalTimeStr(bill);
        // 2.00 + 0.50 annual days on the two rows total 2.50.
        assertTrue(total.contains("年假天数：2.50"), total);
    }

    private static String duration(DynamicObject row) {
        // setScale(2) without a rounding mode throws if a duration has more than two decimals, so
        // these strings also pin the scale.
        return row.getBigDecimal("entryvatimehour").setScale(2) + " hours, " + row.getBigDecimal("entryvatimeday").setScale(2) + " days";
    }

    @Test
    void listsOnlyTheTypesInForceForTheBillsOrgAndNeedsAnOrg() {
        DynamicObject annual = vaType("年假", 1);
        DynamicObject disabled = vaType("停用假", 2);
        // Both extra types stay in the plan; one is disabled and one belongs to the next org, so
        // only annual is listed.
        disabled.set("enable", "0");
        DynamicObject othersOrg = vaType("他组织假", 3);
        othersOrg.set("createorg", ORG + 1);
        save(disabled, othersOrg);
        long attFileBoId = ID.genLongId();
        attFile(attFileBoId, "2025-01-01", plan(allowed(annual), allowed(disabled), allowed(othersOrg)));
        MobileBillView view = mobileView(attFileBoId, annual);
        List<Map<String, String>> types = MOB.queryVaApplyType(view);
        assertEquals(Collections.singletonList("年假"), texts(types));
        // select "1" marks the type already on the bill's row.
        assertEquals("1", types.get(0).get("select"));

        // Without an org the query throws, asking for the attendance management org to be picked
        // first.
        view.getModel().getDataEntity().set("org", null);
        assertEquals("请先选择考勤管理组织。", assertThrows(KDBizException.class, () -> MOB.queryVaApplyType(view)).getMessage());
    }

    @Test
    void rowSettersClearOnEmptyPicksAndParseDatesInTurn() {
        DynamicObject annual = vaType("年假", 1);
        MobileBillView view = mobileView(ID.genLongId(), annual);
        DynamicObject row = MOB.getEntryClickRowData(view);
        // Id "0" counts as an empty pick and clears the type on the row that getEntryClickRowData
        // returned.
        MOB.setType("entryvacationtype", view, pick("id", "0"));
        assertNull(row.get("entryvacationtype"));
        // The start may come as epoch milliseconds and the end as date text; both parse, and the
        // start text takes startdatestr.
        MOB.setSelectDates(view, pick("startdate", String.valueOf(at("2026-03-03 17:00").getTime()), "enddate", "2026-03-03 18:00", "startmethod", "3",
                "endmethod", "3", "startdatestr", "17:00", "enddatestr", "18:00"));
        assertEquals(at("2026-03-03 17:00"), row.getDate("entrystartdate"));
        assertEquals("17:00", row.getString("entrystarttimetext"));
        // Text in neither form throws, and the message quotes the raw value.
        assertEquals("日期格式化错误：3月3日。", assertThrows(KDBizException.class,
                () -> MOB.setSelectDates(view, pick("startdate", "3月3日", "enddate", "2026-03-03"))).getMessage());
        // An empty map clears the row's start date and its start text.
        MOB.setSelectDates(view, new HashMap<>());
        assertNull(row.get("entrystartdate"));
        assertNull(row.get("entrystarttimetext"));
    }

    @Test
    void mustInputNamesTheFirstMissingFieldOfARow() {
        DynamicObject annual = vaType("年假", 1);
        MobileBillView view = mobileView(ID.genLongId(), annual);
        // The checks run in a fixed order and report only the first gap, so each step fills one
        // field and expects the next message.
        DynamicObject row = view.getModel().getDataEntity().getDynamicObjectCollection("entryentity").get(0);
        DynamicObject bill = view.getModel().getDataEntity();
        row.set("entrystartdate", null);
        assertMissing(view, "请选择“日期范围”。");
        row.set("entrystartdate", at("2026-03-02"));
        row.set("entryvacationtype", null);
        assertMissing(view, "请选择“休假类型”。");
        row.set("entryvacationtype", annual);
        // A lactation row also needs its method and, for method 3, a time range stored as JSON
        // seconds.
        row.set("specialvatype", LACTATION);
        assertMissing(view, "请选择“哺乳假休假方式”。");
        row.set("specialvamethod", 3L);
        assertMissing(view, "请选择“时间范围”。");
        row.set("specialextjson", "{\"timeStartOne\":30600,\"timeEndOne\":34200}");
        // A handover person without a handover note fails; these two bill fields must be set
        // together or left empty together.
        bill.set("handperson", "张三");
        assertMissing(view, "“交接人”、“交接说明” 需同时填写或同时不填写。");
        bill.set("handreason", "交接");
        assertTrue(MOB.validateMustInput(new BeforeDoOperationEventArgs(), view));

        // With no leave rows the bill needs at least one, unless it is flagged isnotleave.
        bill.getDynamicObjectCollection("entryentity").clear();
        assertMissing(view, "最少需要保留1条休假信息。");
        bill.set("isnotleave", true);
        assertTrue(MOB.validateMustInput(new BeforeDoOperationEventArgs(), view));
    }

    private static void assertMissing(MobileBillView view, String message) {
        // Messages pile up on the view across calls, so only the latest tip is compared.
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();
        assertFalse(MOB.validateMustInput(args, view));
        assertTrue(args.isCancel());
        List<String> tips = view.getMessages(AbstractFormView.TIP);
        assertEquals(message, tips.get(tips.size() - 1));
    }

    @Test
    void statusCheckLetsOnlyDraftsOrReturnedBillsChangeAndDraftsGo() {
        DynamicObject annual = vaType("年假", 1);
        MobileBillView view = mobileView(ID.genLongId(), annual);
        DynamicObject bill = view.getModel().getDataEntity();
        // The bill was never saved, so the check finds no stored bill, cancels, and raises an
        // error rather than a tip.
        BeforeDoOperationEventArgs gone = new BeforeDoOperationEventArgs();
        MOB.billStatusCheck("modify", bill, gone, view);
        assertTrue(gone.isCancel());
        assertEquals(Collections.singletonList("数据不存在，可能已被删除。"), view.getMessages(AbstractFormView.ERROR));

        // A saved status "G" lets modify pass, but delete is refused with the draft-only tip.
        bill.set("billstatus", "G");
        save(bill);
        BeforeDoOperationEventArgs modify = new BeforeDoOperationEventArgs();
        MOB.billStatusCheck("modify", bill, modify, view);
        assertFalse(modify.isCancel());
        BeforeDoOperationEventArgs delete = new BeforeDoOperationEventArgs();
        MOB.billStatusCheck("delete", bill, delete, view);
        assertTrue(delete.isCancel());
        assertEquals(Collections.singletonList("只有暂存状态的单据才能删除。"), view.getMessages(AbstractFormView.TIP));
    }
}
