// Stand-in for the quota engine's bill in a request.
package kd.wtc.wtbs.common.deduction;

import java.util.List;

public class BillApply {
    private long id;
    private long parentId;
    private String billNo;
    private long employeeBoId;
    private long attFileBoId;
    private long attFileVId;
    private long orgId;
    private List<BillApplyEntry> entryEntities;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setEmployeeBoId(long employeeBoId) {
        this.employeeBoId = employeeBoId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public List<BillApplyEntry> getEntryEntities() {
        return entryEntities;
    }

    public void setEntryEntities(List<BillApplyEntry> entryEntities) {
        this.entryEntities = entryEntities;
    }
}
