// Stand-in for the product's shift detail: a work, break or overtime period in seconds of the roster day.
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;

public class ShiftDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private int startSecond;
    private int endSecond;
    private String endRefDay;
    private String outWorkType;

    public int getStartSecond() {
        return startSecond;
    }

    public void setStartSecond(int startSecond) {
        this.startSecond = startSecond;
    }

    public int getEndSecond() {
        return endSecond;
    }

    public void setEndSecond(int endSecond) {
        this.endSecond = endSecond;
    }

    public String getEndRefDay() {
        return endRefDay;
    }

    public void setEndRefDay(String endRefDay) {
        this.endRefDay = endRefDay;
    }

    public String getOutWorkType() {
        return outWorkType;
    }

    public void setOutWorkType(String outWorkType) {
        this.outWorkType = outWorkType;
    }
}
