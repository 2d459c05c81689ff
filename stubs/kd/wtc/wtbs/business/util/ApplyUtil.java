// Stand-in for the product's roster lookup: duty records (with their "datetype") from the store's "wts_roster" and the
// shift versions they name from "wtbd_shift".
package kd.wtc.wtbs.business.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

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
            DutyShift duty = new DutyShift(roster.getLong("attfile.id"), roster.getDate("rosterdate"), roster.getLong("shift.id"));
            if (roster.getLong("datetype.id") != 0L) {
                DateType dateType = new DateType();
                dateType.setId(roster.getLong("datetype.id"));
                duty.setDateTypeModel(dateType);
            }
            dutyShifts.add(duty);
            shiftIds.add(roster.getLong("shift.id"));
        }
        Map<Long, Shift> shifts = new HashMap<>();
        for (DynamicObject shiftDy : new HRBaseServiceHelper("wtbd_shift").loadDynamicObjectArray(shiftIds.toArray())) {
            shifts.put(shiftDy.getLong("id"), toShift(shiftDy));
        }
        return new DutyShiftResponse(dutyShifts, shifts);
    }

    /**
     * A shift from its row: its details ("entryentity" rows: "start", "end" in seconds of the roster
     * day, "endnextday", "outworktype"), its work window from the first to the last detail, its
     * standard time (work and overtime, and work alone), its half-day point ("middlepoint", else the
     * middle of the window) and what a whole day counts ("alldayhour", else the work hours, 8 for a shift without work; "allday",
     * else 1); "off" and "offnonplan" mark rest days.
     */
    private static Shift toShift(DynamicObject shiftDy) {
        Shift shift = new Shift();
        shift.setId(shiftDy.getLong("id"));
        shift.setOff(shiftDy.getBoolean("off"));
        shift.setOffNonPlan(shiftDy.getBoolean("offnonplan"));
        int work = 0;
        int overtime = 0;
        for (DynamicObject row : shiftDy.getDynamicObjectCollection("entryentity")) {
            ShiftDetail detail = new ShiftDetail();
            detail.setStartSecond(row.getInt("start"));
            detail.setEndSecond(row.getInt("end"));
            detail.setEndRefDay(row.getBoolean("endnextday") ? RefDateType.NEXTDAY.code : RefDateType.TODAY.code);
            detail.setOutWorkType(row.getString("outworktype"));
            shift.getShiftDetailList().add(detail);
            int seconds = detail.getEndSecond() + (row.getBoolean("endnextday") ? 86400 : 0) - detail.getStartSecond();
            if (OutWorkType.OT.code.equals(detail.getOutWorkType())) {
                overtime += seconds;
            } else if (!OutWorkType.BREAK.code.equals(detail.getOutWorkType())) {
                work += seconds;
            }
        }
        List<ShiftDetail> details = shift.getShiftDetailList();
        if (!details.isEmpty()) {
            ShiftDetail last = details.get(details.size() - 1);
            shift.setLastShiftStartDate(details.get(0).getStartSecond());
            shift.setLastShiftEndDate(last.getEndSecond());
            shift.setLastRefEndDay(last.getEndRefDay());
        }
        shift.setStandardTime(work + overtime);
        shift.setStandardTimeOfNoOt(work);
        ShiftMiddleRule middleRule = new ShiftMiddleRule();
        boolean nextDay = RefDateType.NEXTDAY.code.equals(shift.getLastRefEndDay());
        int middle = shiftDy.getInt("middlepoint") != 0 ? shiftDy.getInt("middlepoint")
                : (shift.getLastShiftStartDate() + shift.getLastShiftEndDate() + (nextDay ? 86400 : 0)) / 2;
        middleRule.setMiddlepoint(middle % 86400);
        middleRule.setMiddleRefDate(middle >= 86400 ? RefDateType.NEXTDAY : RefDateType.TODAY);
        middleRule.setAlldayhour(shiftDy.getBigDecimal("alldayhour") != null ? shiftDy.getBigDecimal("alldayhour")
                : BigDecimal.valueOf(work == 0 ? 8 * 3600 : work).divide(BigDecimal.valueOf(3600), 2, RoundingMode.HALF_UP));
        middleRule.setAllday(shiftDy.getBigDecimal("allday") != null ? shiftDy.getBigDecimal("allday") : BigDecimal.ONE);
        shift.setShiftMiddleRule(middleRule);
        return shift;
    }
}
