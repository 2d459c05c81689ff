// Stand-in for the SDK's archive-control split: one segment of a leave entry, cut at the attendance
// file's version boundaries, with its start and end dates and methods.
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.util.Date;

public class ArchiveControlSplitData {
    private final Date startDate;
    private final Date endDate;
    private final String startMethod;
    private final String endMethod;

    public ArchiveControlSplitData(Date startDate, Date endDate, String startMethod, String endMethod) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.startMethod = startMethod;
        this.endMethod = endMethod;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }
}
