// Stand-in for the SDK's shift handed to extensions: id and work window in seconds of the roster day.
package kd.sdk.wtc.wtbs.common.dto.shift;

public class ShiftDto {
    private long shiftId;
    private boolean offNonPlan;
    private int startSecond;
    private int endSecond;
    private boolean endNextDay;

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public int getStartSecond() {
        return startSecond;
    }

    public void setStartSecond(int startSecond) {
        this.startSecond = startSecond;
    }

    public int getEndSecond() {
        return endSecond;
    }

    public void setEndSecond(int endSecond) {
        this.endSecond = endSecond;
    }

    public boolean getEndNextDay() {
        return endNextDay;
    }

    public void setEndNextDay(boolean endNextDay) {
        this.endNextDay = endNextDay;
    }
}
