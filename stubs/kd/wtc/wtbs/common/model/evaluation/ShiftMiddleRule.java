// Stand-in for the product's half-day rule of a shift: the second of the day that splits it, and how many
// hours and days a whole day of it counts.
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.wtc.wtbs.common.model.shift.RefDateType;

public class ShiftMiddleRule implements Serializable {
    private static final long serialVersionUID = 1L;
    private int middlepoint;
    private RefDateType middleRefDate;
    private BigDecimal alldayhour;
    private BigDecimal allday;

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

    public BigDecimal getAlldayhour() {
        return alldayhour;
    }

    public void setAlldayhour(BigDecimal alldayhour) {
        this.alldayhour = alldayhour;
    }

    public BigDecimal getAllday() {
        return allday;
    }

    public void setAllday(BigDecimal allday) {
        this.allday = allday;
    }
}
