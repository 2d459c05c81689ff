// Stand-in for the product's leave detail (one day's time range) value object.
package kd.wtc.wtbs.common.model.bill.va;

import java.math.BigDecimal;
import java.util.Date;

public class VaBillSubEntryVo {
    private long detailId;
    private long entryId;
    private Date vaEntryDate;
    private Date startDateTime;
    private Date endDateTime;
    private BigDecimal vaHours;

    public void setDetailId(long detailId) {
        this.detailId = detailId;
    }

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public Date getVaEntryDate() {
        return vaEntryDate;
    }

    public void setVaEntryDate(Date vaEntryDate) {
        this.vaEntryDate = vaEntryDate;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public BigDecimal getVaHours() {
        return vaHours;
    }

    public void setVaHours(BigDecimal vaHours) {
        this.vaHours = vaHours;
    }
}
