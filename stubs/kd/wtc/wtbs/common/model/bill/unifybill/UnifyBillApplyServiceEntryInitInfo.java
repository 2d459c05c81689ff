// Stand-in for the product's entry handed to a bill operation: its dates and leave type.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillApplyServiceEntryInitInfo {
    private Date startDate;
    private Date endDate;
    private long typeId;
    private long entryId;
    private int entryIndex;
    private String entryKey;
    private DynamicObject billEntryDy;
    private UnifyBillExpandInfo expandInfo;

    public UnifyBillApplyServiceEntryInitInfo(Date startDate, Date endDate, long typeId) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.typeId = typeId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public long getTypeId() {
        return typeId;
    }

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public void setBillEntryDy(DynamicObject billEntryDy) {
        this.billEntryDy = billEntryDy;
    }

    public void setExpandInfo(UnifyBillExpandInfo expandInfo) {
        this.expandInfo = expandInfo;
    }
}
