// Stand-in for the product's leave duration result: unit, hours, days, seconds and per-day detail
// (zero and empty until set).
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;

public class BillApplyTimeResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private String unit;
    private BigDecimal valHour = BigDecimal.ZERO;
    private BigDecimal valDay = BigDecimal.ZERO;
    private BigDecimal valSec;
    private List<BillApplyDayTime> dayTimeDetails = new ArrayList<>();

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

    /** Adds the hours and days. */
    public void plus(BigDecimal hour, BigDecimal day) {
        valHour = valHour.add(hour == null ? BigDecimal.ZERO : hour);
        valDay = valDay.add(day == null ? BigDecimal.ZERO : day);
    }

    /** Adds the other result's hours, days and day details. */
    public void plus(BillApplyTimeResult other) {
        plus(other.valHour, other.valDay);
        dayTimeDetails.addAll(other.dayTimeDetails);
    }

    /** The duration as text: the value in the result's unit and the unit's name. */
    public String getDesc() {
        BigDecimal value = getTimeByUnit();
        return (value == null ? BigDecimal.ZERO : value).stripTrailingZeros().toPlainString() + ApplyBillTimeUnitEnum.getDesc(unit);
    }
}
