// Stand-in for the product's leave time-range control data: an event, its arguments and a time stamp.
package kd.wtc.wtbs.common.model.wtctimerange;

import java.io.Serializable;

public class WtcTimeRangeModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String event;
    private WtcTimeRangeArgsModel args;
    private long timestamp;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public WtcTimeRangeArgsModel getArgs() {
        return args;
    }

    public void setArgs(WtcTimeRangeArgsModel args) {
        this.args = args;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
