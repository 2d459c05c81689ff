// Stand-in for the quota engine's usable-quota query of one bill over a date range.
package kd.wtc.wtbs.common.deduction.usable;

import java.util.Date;
import java.util.List;

public class UsableQuotaQueryReq {
    private String billType;
    private long id;
    private long parentId;
    private long attFileBoId;
    private long attFileVId;
    private long employeeId;
    private List<Long> deductionRuleIds;
    private Date startDate;
    private Date endDate;

    public UsableQuotaQueryReq setBillType(String billType) {
        this.billType = billType;
        return this;
    }

    public long getId() {
        return id;
    }

    public UsableQuotaQueryReq setId(long id) {
        this.id = id;
        return this;
    }

    public long getParentId() {
        return parentId;
    }

    public UsableQuotaQueryReq setParentId(long parentId) {
        this.parentId = parentId;
        return this;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public UsableQuotaQueryReq setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
        return this;
    }

    public UsableQuotaQueryReq setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
        return this;
    }

    public UsableQuotaQueryReq setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
        return this;
    }

    public List<Long> getDeductionRuleIds() {
        return deductionRuleIds;
    }

    public UsableQuotaQueryReq setDeductionRuleIds(List<Long> deductionRuleIds) {
        this.deductionRuleIds = deductionRuleIds;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public UsableQuotaQueryReq setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public UsableQuotaQueryReq setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }
}
