// Stand-in for the product's leave time of one roster day.
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class BillApplyDayTime implements Serializable {
    private static final long serialVersionUID = 1L;
    private Date rosterDate;
    private String unit;
    private BigDecimal valDay;
    private BigDecimal valHour;
    private BigDecimal valSec;
    private boolean satisfyDateRange;

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getValDay() {
        return valDay;
    }

    public void setValDay(BigDecimal valDay) {
        this.valDay = valDay;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public void setValHour(BigDecimal valHour) {
        this.valHour = valHour;
    }

    public void setValSec(BigDecimal valSec) {
        this.valSec = valSec;
    }

    public boolean getSatisfyDateRange() {
        return satisfyDateRange;
    }

    public void setSatisfyDateRange(boolean satisfyDateRange) {
        this.satisfyDateRange = satisfyDateRange;
    }
}
