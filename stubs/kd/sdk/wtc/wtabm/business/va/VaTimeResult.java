// Stand-in for the SDK's leave duration result handed to and from an extension.
package kd.sdk.wtc.wtabm.business.va;

import java.math.BigDecimal;
import java.util.List;

public class VaTimeResult {
    private String unit;
    private BigDecimal valHour;
    private BigDecimal valDay;
    private BigDecimal valSec;
    private List<DayTimeDetail> dayTimeDetails;

    public VaTimeResult(String unit, BigDecimal valHour, BigDecimal valDay) {
        this.unit = unit;
        this.valHour = valHour;
        this.valDay = valDay;
    }

    public String getUnit() {
        return unit;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public BigDecimal getValDay() {
        return valDay;
    }

    public BigDecimal getValSec() {
        return valSec;
    }

    public void setValSec(BigDecimal valSec) {
        this.valSec = valSec;
    }

    public List<DayTimeDetail> getDayTimeDetails() {
        return dayTimeDetails;
    }

    public void setDayTimeDetails(List<DayTimeDetail> dayTimeDetails) {
        this.dayTimeDetails = dayTimeDetails;
    }
}
