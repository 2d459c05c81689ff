// Stand-in for the product's leave duration result: unit, hours, days, seconds and per-day detail.
package kd.wtc.wtbs.common.model.bill;

import java.math.BigDecimal;
import java.util.List;

import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;

public class BillApplyTimeResult {
    private String unit;
    private BigDecimal valHour;
    private BigDecimal valDay;
    private BigDecimal valSec;
    private List<BillApplyDayTime> dayTimeDetails;

    public BillApplyTimeResult() {
    }

    public BillApplyTimeResult(String unit, BigDecimal valHour, BigDecimal valDay) {
        this.unit = unit;
        this.valHour = valHour;
        this.valDay = valDay;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /** The duration in the result's unit: days for "A", hours otherwise. */
    public BigDecimal getTimeByUnit() {
        return ApplyBillTimeUnitEnum.DAY.unit.equals(unit) ? valDay : valHour;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public void setValHour(BigDecimal valHour) {
        this.valHour = valHour;
    }

    public BigDecimal getValDay() {
        return valDay;
    }

    public void setValDay(BigDecimal valDay) {
        this.valDay = valDay;
    }

    public BigDecimal getValSec() {
        return valSec;
    }

    public void setValSec(BigDecimal valSec) {
        this.valSec = valSec;
    }

    public List<BillApplyDayTime> getDayTimeDetails() {
        return dayTimeDetails;
    }

    public void setDayTimeDetails(List<BillApplyDayTime> dayTimeDetails) {
        this.dayTimeDetails = dayTimeDetails;
    }
}
