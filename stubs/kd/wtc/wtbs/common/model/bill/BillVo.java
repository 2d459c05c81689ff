// Stand-in for the product's bill value object: the bill header fields the checks compare.
package kd.wtc.wtbs.common.model.bill;

public class BillVo {
    private long id;
    private String billNo;
    private long employeeId;
    private long parentId;
    private long attFileBoId;
    private long attFileVid;
    private boolean notLeave;
    private boolean haveChange;
    private boolean changeBill;
    private long mid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public void setNotLeave(boolean notLeave) {
        this.notLeave = notLeave;
    }

    public void setHaveChange(boolean haveChange) {
        this.haveChange = haveChange;
    }

    public void setChangeBill(boolean changeBill) {
        this.changeBill = changeBill;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }
}
