package kd.wtc.wtabm.common.entity.vaapply;

import java.util.Date;

import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class VaQuotaInfoVo {
    private long billId;
    private long parentBillId;
    private long attFileBoid;
    private long attFileVid;
    private long employeeId;
    private long vacationType;
    private Date useDate;
    private Date startDate;
    private Date endDate;
    private UnifyBillApplyAttr applyAttr;

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getParentBillId() {
        return parentBillId;
    }

    public void setParentBillId(long parentBillId) {
        this.parentBillId = parentBillId;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public long getVacationType() {
        return vacationType;
    }

    public void setVacationType(long vacationType) {
        this.vacationType = vacationType;
    }

    public Date getUseDate() {
        return useDate;
    }

    public void setUseDate(Date useDate) {
        this.useDate = useDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public UnifyBillApplyAttr getApplyAttr() {
        return applyAttr;
    }

    public void setApplyAttr(UnifyBillApplyAttr applyAttr) {
        this.applyAttr = applyAttr;
    }
}
