// Stand-in for the SDK's leave detail: one day's time range.
package kd.sdk.wtc.wtabm.business.helper;

import java.util.Date;

public class VaBillSubEntryDto {
    private Date vaEntryDate;
    private Date startDateTime;
    private Date endDateTime;

    public Date getVaEntryDate() {
        return vaEntryDate;
    }

    public void setVaEntryDate(Date vaEntryDate) {
        this.vaEntryDate = vaEntryDate;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }
}
