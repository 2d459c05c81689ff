// Stand-in for the product's shift version: its details, its work window in seconds of the roster day and
// whether it ends the next day, its standard time with and without overtime, its half-day rule, and
// whether it is a rest day (without plan).
package kd.wtc.wtbs.common.model.evaluation;

import java.util.ArrayList;
import java.util.List;

public class Shift {
    private long id;
    private boolean off;
    private boolean offNonPlan;
    private int lastShiftStartDate;
    private int lastShiftEndDate;
    private String lastRefEndDay;
    private int standardTime;
    private int standardTimeOfNoOt;
    private List<ShiftDetail> shiftDetailList = new ArrayList<>();
    private ShiftMiddleRule shiftMiddleRule;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public int getLastShiftStartDate() {
        return lastShiftStartDate;
    }

    public void setLastShiftStartDate(int lastShiftStartDate) {
        this.lastShiftStartDate = lastShiftStartDate;
    }

    public int getLastShiftEndDate() {
        return lastShiftEndDate;
    }

    public void setLastShiftEndDate(int lastShiftEndDate) {
        this.lastShiftEndDate = lastShiftEndDate;
    }

    public String getLastRefEndDay() {
        return lastRefEndDay;
    }

    public void setLastRefEndDay(String lastRefEndDay) {
        this.lastRefEndDay = lastRefEndDay;
    }

    public int getStandardTime() {
        return standardTime;
    }

    public void setStandardTime(int standardTime) {
        this.standardTime = standardTime;
    }

    public int getStandardTimeOfNoOt() {
        return standardTimeOfNoOt;
    }

    public void setStandardTimeOfNoOt(int standardTimeOfNoOt) {
        this.standardTimeOfNoOt = standardTimeOfNoOt;
    }

    public List<ShiftDetail> getShiftDetailList() {
        return shiftDetailList;
    }

    public void setShiftDetailList(List<ShiftDetail> shiftDetailList) {
        this.shiftDetailList = shiftDetailList;
    }

    public ShiftMiddleRule getShiftMiddleRule() {
        return shiftMiddleRule;
    }

    public void setShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
        this.shiftMiddleRule = shiftMiddleRule;
    }
}
