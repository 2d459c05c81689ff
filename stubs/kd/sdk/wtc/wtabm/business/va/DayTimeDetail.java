// Stand-in for the SDK's leave time of one roster day.
package kd.sdk.wtc.wtabm.business.va;

import java.math.BigDecimal;
import java.util.Date;

public class DayTimeDetail {
    private Date rosterDate;
    private BigDecimal valDay;
    private BigDecimal valHour;

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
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
}
