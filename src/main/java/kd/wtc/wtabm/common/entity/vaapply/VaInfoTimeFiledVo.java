/*
 * Describes one time field's kind, start, end and a stored visibility flag; each setter returns
 * this so calls can be chained.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;

public class VaInfoTimeFiledVo {
    private VaInfoTimeFieldEnum timeFieldEnum;
    /**
     * -1 means not set; visible() counts 0 and above as set.
     */
    private int timeStart = -1;
    private int timeEnd = -1;
    private boolean visible;

    public VaInfoTimeFieldEnum getTimeFieldEnum() {
        return timeFieldEnum;
    }

    public VaInfoTimeFiledVo setTimeFieldEnum(VaInfoTimeFieldEnum timeFieldEnum) {
        this.timeFieldEnum = timeFieldEnum;
        return this;
    }

    public int getTimeStart() {
        return timeStart;
    }

    public VaInfoTimeFiledVo setTimeStart(int timeStart) {
        this.timeStart = timeStart;
        return this;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public VaInfoTimeFiledVo setTimeEnd(int timeEnd) {
        this.timeEnd = timeEnd;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public VaInfoTimeFiledVo setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * 时段已填写时显示
     */
    public boolean visible() {
        // Reads only the times and ignores the visible field, so setVisible does not change its
        // answer; a start of 0 with an end of -1 gives false.
        return timeStart > -1 && timeEnd > -1;
    }
}
