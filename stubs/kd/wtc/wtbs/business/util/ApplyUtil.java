// Stand-in for the product's roster lookup: duty records from the store's "wts_roster" and the
// shift versions they name from "wtbd_shift".
package kd.wtc.wtbs.business.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class ApplyUtil {

    /** The duty records of the attendance files on the days from the start's day to the end's day. */
    public static DutyShiftResponse getShift(List<Long> attFileBoIds, Date startDate, Date endDate) {
        DynamicObject[] rosters = new HRBaseServiceHelper("wts_roster").query(new QFilter[] {
            new QFilter("attfile.id", "in", attFileBoIds),
            new QFilter("rosterdate", ">=", WTCDateUtils.getZeroDate(startDate)),
            new QFilter("rosterdate", "<=", endDate)});
        List<DutyShift> dutyShifts = new ArrayList<>(rosters.length);
        List<Long> shiftIds = new ArrayList<>(rosters.length);
        for (DynamicObject roster : rosters) {
            dutyShifts.add(new DutyShift(roster.getLong("attfile.id"), roster.getDate("rosterdate"), roster.getLong("shift.id")));
            shiftIds.add(roster.getLong("shift.id"));
        }
        Map<Long, Shift> shifts = new HashMap<>();
        for (DynamicObject shiftDy : new HRBaseServiceHelper("wtbd_shift").loadDynamicObjectArray(shiftIds.toArray())) {
            shifts.put(shiftDy.getLong("id"), toShift(shiftDy));
        }
        return new DutyShiftResponse(dutyShifts, shifts);
    }

    private static Shift toShift(DynamicObject shiftDy) {
        Shift shift = new Shift();
        shift.setId(shiftDy.getLong("id"));
        shift.setOffNonPlan(shiftDy.getBoolean("offnonplan"));
        shift.setLastShiftStartDate(shiftDy.getInt("laststart"));
        shift.setLastShiftEndDate(shiftDy.getInt("lastend"));
        shift.setLastRefEndDay(shiftDy.getBoolean("endnextday") ? RefDateType.NEXTDAY.code : RefDateType.TODAY.code);
        ShiftMiddleRule middleRule = new ShiftMiddleRule();
        middleRule.setMiddlepoint(shiftDy.getInt("middlepoint"));
        middleRule.setMiddleRefDate(shiftDy.getBoolean("middlenextday") ? RefDateType.NEXTDAY : RefDateType.TODAY);
        shift.setShiftMiddleRule(middleRule);
        return shift;
    }
}
