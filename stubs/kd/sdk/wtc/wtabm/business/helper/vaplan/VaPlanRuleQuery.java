// Stand-in for the SDK's leave plan query: an attendance file, a date and a leave type.
package kd.sdk.wtc.wtabm.business.helper.vaplan;

import java.util.Date;

public class VaPlanRuleQuery {
    private long attFileBoId;
    private Date date;
    private long vaTypeId;

    /** The attendance file version, the end date and the query type narrow nothing in the stand-in. */
    public VaPlanRuleQuery(long attFileBoId, Date date, long vaTypeId, Long attFileVid, Date endDate, int queryType) {
        this.attFileBoId = attFileBoId;
        this.date = date;
        this.vaTypeId = vaTypeId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getDate() {
        return date;
    }

    public long getVaTypeId() {
        return vaTypeId;
    }
}
