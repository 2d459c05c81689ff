// Stand-in for the product's half-day rule of a shift: the second of the day that splits it.
package kd.wtc.wtbs.common.model.evaluation;

import kd.wtc.wtbs.common.model.shift.RefDateType;

public class ShiftMiddleRule {
    private int middlepoint;
    private RefDateType middleRefDate;

    public int getMiddlepoint() {
        return middlepoint;
    }

    public void setMiddlepoint(int middlepoint) {
        this.middlepoint = middlepoint;
    }

    public RefDateType getMiddleRefDate() {
        return middleRefDate;
    }

    public void setMiddleRefDate(RefDateType middleRefDate) {
        this.middleRefDate = middleRefDate;
    }
}
