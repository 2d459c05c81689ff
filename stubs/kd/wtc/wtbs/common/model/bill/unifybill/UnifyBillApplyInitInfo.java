// Stand-in for the product's bill handed to a bill operation: its id, attendance file and entries.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillApplyInitInfo {
    private long billId;
    private long attFileBoId;
    private List<UnifyBillApplyServiceEntryInitInfo> entryInitInfos;
    private DynamicObject billDy;

    public UnifyBillApplyInitInfo(Object billId, long attFileBoId, List<UnifyBillApplyServiceEntryInitInfo> entryInitInfos) {
        this.billId = billId == null ? 0L : ((Number) billId).longValue();
        this.attFileBoId = attFileBoId;
        this.entryInitInfos = entryInitInfos;
    }

    public long getBillId() {
        return billId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public List<UnifyBillApplyServiceEntryInitInfo> getEntryInitInfos() {
        return entryInitInfos;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }
}
