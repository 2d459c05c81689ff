// Stand-in for the product's duty record: the shift an attendance file works on a roster date.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

import kd.wtc.wtbs.common.model.common.DateType;

public class DutyShift {
    private long attFileBoId;
    private Date rosterDate;
    private long shiftId;
    private DateType dateTypeModel;

    public DutyShift(long attFileBoId, Date rosterDate, long shiftId) {
        this.attFileBoId = attFileBoId;
        this.rosterDate = rosterDate;
        this.shiftId = shiftId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public long getShiftId() {
        return shiftId;
    }

    /** The date type of the roster day (workday, rest day, holiday). */
    public DateType getDateTypeModel() {
        return dateTypeModel;
    }

    public void setDateTypeModel(DateType dateTypeModel) {
        this.dateTypeModel = dateTypeModel;
    }
}
