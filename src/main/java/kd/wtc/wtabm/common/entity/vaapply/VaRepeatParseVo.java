/*
 * The constructor stores the four values as given and only getters follow, so the lists and dates
 * stay shared with the caller.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class VaRepeatParseVo {
    private List<Long> attFileBoIds;
    private Set<Long> employeeIds;
    /**
     * No check is made that the start falls before the end.
     */
    private Date startDate;
    private Date endDate;

    /**
     * 重叠校验需要排班的考勤档案、人员及日期范围
     */
    public VaRepeatParseVo(List<Long> attFileBoIds, Set<Long> employeeIds, Date startDate, Date endDate) {
        this.attFileBoIds = attFileBoIds;
        this.employeeIds = employeeIds;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
