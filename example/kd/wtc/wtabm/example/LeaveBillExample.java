/*
 * Runs one static main that saves fixture rows through HRBaseServiceHelper, passes a single
 * in-memory bill to VaBillCheckService.checkAll, then prints the outcome and each of the two
 * entries' hour and day fields. Setup follows reference order. The base set and deduct rule are
 * saved before the plan whose rule row names them. The plan is saved before the attendance file
 * version, which stores plan.getLong("id") read after saving. Both shifts are saved before the
 * roster rows that take their ids. The helpers dy, at, period and entry share no state.
 */
package kd.wtc.wtabm.example;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Does the host's part: puts an attendance file, a leave type with its rule, shifts and quota into the
 * store, builds a leave bill of two entries, checks it and prints the result and each entry's duration.
 */
public class LeaveBillExample {
    /**
     * The ids are fixed so that rows saved one by one can point at each other; ATT_FILE ties the
     * quota, file version, roster rows and bill together.
     */
    private static final long ATT_FILE = 1001L;
    private static final long BASE_SET = 2001L;
    private static final long DEDUCT_RULE = 3001L;
    private static final long QT_TYPE = 4001L;

    public static void main(String[] args) {
        DynamicObject annual = dy("wtbd_vacationtype");
        annual.set("id", 5001L);
        annual.set("name", "Annual leave");
        annual.set("applytimetype", ",A,B,C,");

        DynamicObject baseSet = dy("wtp_vabaseset");
        baseSet.set("boid", BASE_SET);
        baseSet.set("bsed", at("2025-01-01"));
        baseSet.set("unit", "A");
        baseSet.set("timecalctype", "A");
        baseSet.set("halfdaytype", "A");
        baseSet.set("minholidaytime", new BigDecimal("0.5"));
        baseSet.set("maxholidaytime", BigDecimal.ZERO);
        save(baseSet);

        DynamicObject deductRule = dy("wtp_qtdeducrule");
        deductRule.set("boid", DEDUCT_RULE);
        deductRule.set("bsed", at("2025-01-01"));
        deductRule.set("unit", "D");
        // The rule's entry row and the quota row below carry the same QT_TYPE, so both refer to
        // one quota type.
        deductRule.getDynamicObjectCollection("entryentity").addNew().set("qttype", QT_TYPE);
        save(deductRule);
        DynamicObject quota = dy("wtp_qtdetail");
        quota.set("attfile", ATT_FILE);
        quota.set("qttype", QT_TYPE);
        // The quota spans all of 2026, which contains every date the bill uses.
        quota.set("startdate", at("2026-01-01"));
        quota.set("enddate", at("2026-12-31"));
        quota.set("value", new BigDecimal("10"));
        save(quota);

        DynamicObject plan = dy("wtp_vaplan");
        DynamicObject rule = plan.getDynamicObjectCollection("entryentity").addNew();
        // vatype takes the whole annual object, while vabasesetid and deductrule take the plain
        // ids of the rows saved above.
        rule.set("vatype", annual);
        rule.set("vabasesetid", BASE_SET);
        rule.set("isquota", true);
        rule.set("deductrule", DEDUCT_RULE);
        save(plan);
        DynamicObject attFileVersion = dy("wtp_attfilebase");
        attFileVersion.set("boid", ATT_FILE);
        // From 2025-01-01 to 2999-12-31 this version is in effect on every March 2026 bill date.
        attFileVersion.set("bsed", at("2025-01-01"));
        attFileVersion.set("bsled", at("2999-12-31"));
        attFileVersion.set("vaplan", plan.getLong("id"));
        save(attFileVersion);

        DynamicObject work = dy("wtbd_shift");
        // The three periods run 09:00–12:00, 12:00–13:00 and 13:00–18:00; only the middle one
        // carries outworktype "1", the others pass null.
        period(work, "09:00", "12:00", null);
        period(work, "12:00", "13:00", "1");
        period(work, "13:00", "18:00", null);
        // Only the time of day matters; the fixed date 2000-01-01 just gives at something to
        // parse, as in period.
        work.set("middlepoint", WTCDateUtils.getSecondsOfDay(at("2000-01-01 12:00")));
        save(work);
        DynamicObject rest = dy("wtbd_shift");
        rest.set("off", true);
        save(rest);
        // Covers 2026-03-02 to 2026-03-08, seven roster rows. Days 7 and 8, a Saturday and Sunday,
        // get the rest shift; days 2 to 6 get the work shift.
        for (int day = 2; day <= 8; day++) {
            DynamicObject roster = dy("wts_roster");
            roster.set("attfile", ATT_FILE);
            roster.set("rosterdate", at(String.format("2026-03-%02d", day)));
            roster.set("shift", (day >= 7 ? rest : work).getLong("id"));
            save(roster);
        }

        DynamicObject bill = dy("wtabm_vaapply");
        bill.set("id", 6001L);
        bill.set("billno", "VA-0001");
        bill.set("billstatus", "A");
        bill.set("employee", ATT_FILE);
        DynamicObject attFile = dy("wtp_attfile");
        attFile.set("id", ATT_FILE);
        attFile.set("boid", ATT_FILE);
        // employee holds the raw ATT_FILE value, whereas attfile gets an object whose id and boid
        // are both ATT_FILE.
        bill.set("attfile", attFile);
        bill.set("startdate", at("2026-03-03 10:00"));
        bill.set("enddate", at("2026-03-08"));
        // Both methods are "3", and 10:00–15:00 lies inside one work day's 09:00–18:00 shift.
        DynamicObject hours = entry(bill, annual, "3", "2026-03-03 10:00", "3", "2026-03-03 15:00");
        // Runs from 2026-03-05 to 2026-03-08; the roster makes the 5th and 6th work days and the
        // 7th and 8th rest days.
        DynamicObject days = entry(bill, annual, "2", "2026-03-05", "0", "2026-03-08");

        BillResponse response = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA,
                Collections.singletonList(bill), new UnifyBillApplyAttr()).checkAll();
        System.out.println("check result: " + (response.isSuccess() ? "success" : "failed " + response.getMessage()));
        for (DynamicObject entry : new DynamicObject[] {hours, days}) {
            System.out.println("entry " + entry.getInt("seq") + ": " + entry.getBigDecimal("entryvatimehour")
                    + " hours, " + entry.getBigDecimal("entryvatimeday") + " days");
        }
    }

    /**
     * The size is read after addNew, so the first call gives id 7001 and seq 1 and the second
     * gives id 7002 and seq 2. owndate is the start day's midnight from getZeroDate.
     */
    private static DynamicObject entry(DynamicObject bill, DynamicObject vaType, String startMethod, String start,
                                       String endMethod, String end) {
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        DynamicObject entry = entries.addNew();
        entry.set("id", 7000L + entries.size());
        entry.set("seq", entries.size());
        entry.set("entryvacationtype", vaType);
        entry.set("entrystartmethod", startMethod);
        entry.set("entryendmethod", endMethod);
        entry.set("entrystartdate", at(start));
        entry.set("entryenddate", at(end));
        entry.set("owndate", WTCDateUtils.getZeroDate(at(start)));
        return entry;
    }

    private static void period(DynamicObject shift, String from, String to, String outWorkType) {
        DynamicObject period = shift.getDynamicObjectCollection("entryentity").addNew();
        period.set("start", WTCDateUtils.getSecondsOfDay(at("2000-01-01 " + from)));
        period.set("end", WTCDateUtils.getSecondsOfDay(at("2000-01-01 " + to)));
        period.set("outworktype", outWorkType);
    }

    /**
     * Builds an empty row from the entity's cached metadata; nothing is stored until save is
     * called.
     */
    private static DynamicObject dy(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName).createInstance();
    }

    private static void save(DynamicObject row) {
        new HRBaseServiceHelper(row.getDynamicObjectType().getName()).save(row);
    }

    /**
     * The length picks the pattern: "2026-03-05" has 10 characters and parses as a date, while
     * "2026-03-03 10:00" has 16 and is parsed with hours and minutes.
     */
    private static Date at(String dateTime) {
        return WTCDateUtils.str2Date(dateTime, dateTime.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
    }
}
