package kd.wtc.wtabm.business;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Builds leave bills, rosters and plans as the host would hold them, and puts them in the store.
 */
public final class VaTestData {
    public static final String DAY = "2";
    public static final String HALF_UP = "0";
    public static final String HALF_DOWN = "1";
    public static final String CUSTOM = "3";
    public static final String LACTATION = "1";

    private VaTestData() {
    }

    public static Date at(String dateTime) {
        return WTCDateUtils.str2Date(dateTime, dateTime.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
    }

    public static DynamicObject newDy(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName).createInstance();
    }

    /** A base data reference: an object with an id and a name. */
    public static DynamicObject ref(String entityName, long id, String name) {
        DynamicObject ref = newDy(entityName);
        ref.set("id", id);
        ref.set("name", name);
        return ref;
    }

    /** A leave bill of an employee on an attendance file, with no entries yet. */
    public static DynamicObject bill(String billNo, long employeeId, long attFileBoId, String status) {
        DynamicObject bill = newDy("wtabm_vaapply");
        bill.set("id", ID.genLongId());
        bill.set("billno", billNo);
        bill.set("employee", employeeId);
        DynamicObject attFile = newDy("wtp_attfile");
        attFile.set("id", attFileBoId);
        attFile.set("boid", attFileBoId);
        bill.set("attfile", attFile);
        bill.set("billstatus", status);
        return bill;
    }

    /** Adds an entry and widens the bill's start and end to cover it. */
    public static DynamicObject entry(DynamicObject bill, long vaTypeId, String startMethod, String start,
                                      String endMethod, String end) {
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        DynamicObject entry = entries.addNew();
        entry.set("id", ID.genLongId());
        entry.set("seq", entries.size());
        entry.set("entryvacationtype", vaTypeId);
        entry.set("entrystartmethod", startMethod);
        entry.set("entryendmethod", endMethod);
        entry.set("entrystartdate", at(start));
        entry.set("entryenddate", at(end));
        entry.set("owndate", WTCDateUtils.getZeroDate(at(start)));
        if (bill.getDate("startdate") == null || at(start).before(bill.getDate("startdate"))) {
            bill.set("startdate", at(start));
        }
        if (bill.getDate("enddate") == null || at(end).after(bill.getDate("enddate"))) {
            bill.set("enddate", at(end));
        }
        return entry;
    }

    /** Makes the entry a lactation leave of the method with the daily allowance. */
    public static void lactation(DynamicObject entry, long methodId, String offTimePerDay) {
        entry.set("specialvatype", LACTATION);
        entry.set("specialvamethod", methodId);
        entry.set("specialextjson", "{\"offTimePerDay\":" + offTimePerDay + "}");
    }

    /** Adds a detail (one day's lactation time) to the entry. */
    public static void detail(DynamicObject entry, String start, String end, String hours) {
        DynamicObject detail = entry.getDynamicObjectCollection("vadetailentry").addNew();
        detail.set("id", ID.genLongId());
        detail.set("vaentrydate", WTCDateUtils.getZeroDate(at(start)));
        detail.set("vaentrystarttime", at(start));
        detail.set("vaentryendtime", at(end));
        detail.set("vaentryapplytimehour", new BigDecimal(hours));
    }

    /** Stores a shift working from one time of day to another on the same day, split at noon. */
    public static long shift(String from, String to) {
        DynamicObject shift = newDy("wtbd_shift");
        DynamicObject work = shift.getDynamicObjectCollection("entryentity").addNew();
        work.set("start", WTCDateUtils.getSecondsOfDay(at("2000-01-01 " + from)));
        work.set("end", WTCDateUtils.getSecondsOfDay(at("2000-01-01 " + to)));
        shift.set("middlepoint", 12 * 3600);
        new HRBaseServiceHelper("wtbd_shift").save(shift);
        return shift.getLong("id");
    }

    /** Rosters the attendance file on the shift for the day. */
    public static void roster(long attFileBoId, String day, long shiftId) {
        DynamicObject roster = newDy("wts_roster");
        roster.set("attfile", attFileBoId);
        roster.set("rosterdate", at(day));
        roster.set("shift", shiftId);
        new HRBaseServiceHelper("wts_roster").save(roster);
    }

    /** Stores a version of the attendance file in force from the day, on the leave plan. */
    public static void attFile(long attFileBoId, String from, long planId) {
        DynamicObject version = newDy("wtp_attfilebase");
        version.set("boid", attFileBoId);
        version.set("bsed", at(from));
        version.set("bsled", at("2999-12-31"));
        version.set("vaplan", planId);
        new HRBaseServiceHelper("wtp_attfilebase").save(version);
    }

    /** Stores a leave plan with a rule row per leave type, returning its id. */
    public static long plan(DynamicObject... rows) {
        DynamicObject plan = newDy("wtp_vaplan");
        for (DynamicObject row : rows) {
            DynamicObject copy = plan.getDynamicObjectCollection("entryentity").addNew();
            for (String name : row.getPropertyNames()) {
                copy.set(name, row.get(name));
            }
        }
        new HRBaseServiceHelper("wtp_vaplan").save(plan);
        return plan.getLong("id");
    }

    /** A plan row of a leave type: its base setting and, for a quota type, its deduction rule. */
    public static DynamicObject planRow(DynamicObject vaType, long baseSetBoId, long deductRuleBoId) {
        DynamicObject row = newDy("wtp_vaplanentry");
        row.set("vatype", vaType);
        row.set("vabasesetid", ref("wtp_vabaseset", baseSetBoId, null));
        row.set("isquota", deductRuleBoId != 0L);
        row.set("deductrule", deductRuleBoId);
        return row;
    }

    /** A version of a base setting, in force from the day, to be saved. */
    public static DynamicObject baseSet(long boId, String from) {
        DynamicObject baseSet = newDy("wtp_vabaseset");
        baseSet.set("boid", boId);
        baseSet.set("bsed", at(from));
        return baseSet;
    }

    /** Saves the rows, each in the store of its entity. */
    public static void save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            new HRBaseServiceHelper(row.getDynamicObjectType().getName()).save(row);
        }
    }

    /** Stores a version of a deduction rule in days over the quota type, in force between the days. */
    public static void deductRule(long boId, String from, String to, long qtTypeId) {
        DynamicObject rule = newDy("wtp_qtdeducrule");
        rule.set("boid", boId);
        rule.set("bsed", at(from));
        rule.set("bsled", to == null ? null : at(to));
        rule.set("unit", "D");
        rule.getDynamicObjectCollection("entryentity").addNew().set("qttype", qtTypeId);
        new HRBaseServiceHelper("wtp_qtdeducrule").save(rule);
    }

    /** Grants the attendance file days of the quota type for 2026. */
    public static void quota(long attFileBoId, long qtTypeId, String days) {
        DynamicObject detail = newDy("wtp_qtdetail");
        detail.set("attfile", attFileBoId);
        detail.set("qttype", qtTypeId);
        detail.set("startdate", at("2026-01-01"));
        detail.set("enddate", at("2026-12-31"));
        detail.set("value", new BigDecimal(days));
        new HRBaseServiceHelper("wtp_qtdetail").save(detail);
    }

    /** Sets an entry's duration in days (eight hours a day). */
    public static void days(DynamicObject entry, String days) {
        entry.set("entryvatimeday", new BigDecimal(days));
        entry.set("entryvatimehour", new BigDecimal(days).multiply(new BigDecimal("8")));
    }

    /** A mother taking the leave type, of a child born 2025-10-01, entitled to an hour a day for a year, working 09:00-18:00 on March 2nd to 4th 2026. */
    public static long mother(DynamicObject vaType) {
        long employee = ID.genLongId();
        long baseSetBoId = ID.genLongId();
        DynamicObject baseSet = baseSet(baseSetBoId, "2025-01-01");
        baseSet.set("unit", "B");
        baseSet.set("timecalctype", "A");
        baseSet.set("isspecialholiday", true);
        baseSet.set("specialdaytype", LACTATION);
        baseSet.set("breasttime", 12);
        DynamicObject perDay = baseSet.getDynamicObjectCollection("wtp_vabasesetbreast").addNew();
        perDay.set("offtimeperday", BigDecimal.ONE);
        perDay.set("offtimeunit", "B");
        save(baseSet);
        attFile(employee, "2025-01-01", plan(planRow(vaType, baseSetBoId, 0L)));
        long work = workShift("09:00", "12:00", "13:00", "18:00");
        for (int day = 2; day <= 4; day++) {
            roster(employee, "2026-03-0" + day, work);
        }
        DynamicObject fertility = newDy("hrpi_fertilityinfo");
        fertility.set("employee", employee);
        fertility.set("childrennumber", 1);
        fertility.set("birthday", at("2025-10-01"));
        save(fertility);
        return employee;
    }

    /** Stores a working shift: a work period, a break, and another work period (times of day). */
    public static long workShift(String start, String breakStart, String breakEnd, String end) {
        DynamicObject shift = newDy("wtbd_shift");
        period(shift, start, breakStart, null);
        period(shift, breakStart, breakEnd, "1");
        period(shift, breakEnd, end, null);
        shift.set("middlepoint", WTCDateUtils.getSecondsOfDay(at("2000-01-01 " + breakStart)));
        new HRBaseServiceHelper("wtbd_shift").save(shift);
        return shift.getLong("id");
    }

    /** Stores a planned rest day: no work. */
    public static long restDay() {
        DynamicObject shift = newDy("wtbd_shift");
        shift.set("off", true);
        new HRBaseServiceHelper("wtbd_shift").save(shift);
        return shift.getLong("id");
    }

    private static void period(DynamicObject shift, String from, String to, String outWorkType) {
        DynamicObject period = shift.getDynamicObjectCollection("entryentity").addNew();
        period.set("start", WTCDateUtils.getSecondsOfDay(at("2000-01-01 " + from)));
        period.set("end", WTCDateUtils.getSecondsOfDay(at("2000-01-01 " + to)));
        period.set("outworktype", outWorkType);
    }

    /**
     * An employee taking the leave type (drawing on the deduction rule's quota unless 0) in days, on
     * 09:00-18:00 shifts with a lunch break from March 2nd to 6th 2026, resting on the 1st and 7th to 9th.
     */
    public static long employee(DynamicObject vaType, long deductRuleBoId) {
        long employee = ID.genLongId();
        long baseSetBoId = ID.genLongId();
        DynamicObject baseSet = baseSet(baseSetBoId, "2025-01-01");
        baseSet.set("unit", "A");
        baseSet.set("timecalctype", "A");
        baseSet.set("halfdaytype", "A");
        baseSet.set("minholidaytime", new BigDecimal("0.25"));
        baseSet.set("maxholidaytime", BigDecimal.ZERO);
        save(baseSet);
        attFile(employee, "2025-01-01", plan(planRow(vaType, baseSetBoId, deductRuleBoId)));
        long work = workShift("09:00", "12:00", "13:00", "18:00");
        long rest = restDay();
        for (int day = 1; day <= 9; day++) {
            roster(employee, String.format("2026-03-%02d", day), day == 1 || day >= 7 ? rest : work);
        }
        return employee;
    }
}
