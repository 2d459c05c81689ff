// Stand-in for the quota engine's daily split of a leave entry.
package kd.wtc.wtbs.common.deduction;

import java.math.BigDecimal;
import java.util.Date;

public class BillEntryDateSplit {
    private long entryId;
    private Date date;
    private BigDecimal vaTimeDay;
    private BigDecimal vaTimeHour;

    public BillEntryDateSplit(long entryId, Date date, BigDecimal vaTimeDay, BigDecimal vaTimeHour) {
        this.entryId = entryId;
        this.date = date;
        this.vaTimeDay = vaTimeDay;
        this.vaTimeHour = vaTimeHour;
    }

    public long getEntryId() {
        return entryId;
    }

    public Date getDate() {
        return date;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public void setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public void setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
    }
}
