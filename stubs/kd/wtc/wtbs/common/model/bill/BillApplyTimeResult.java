// Stand-in for the product's leave duration result: unit, hours, days, seconds and per-day detail.
package kd.wtc.wtbs.common.model.bill;

import java.math.BigDecimal;
import java.util.List;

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

    public BigDecimal getValHour() {
        return valHour;
    }

    public BigDecimal getValDay() {
        return valDay;
    }

    public BigDecimal getValSec() {
        return valSec;
    }

    public List<BillApplyDayTime> getDayTimeDetails() {
        return dayTimeDetails;
    }
}
