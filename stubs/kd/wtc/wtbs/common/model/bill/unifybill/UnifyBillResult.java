// Stand-in for the product's match of one bill (an unsaved bill has id -1).
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillResult {
    private long billId;
    private DynamicObject billDy;
    private List<UnifyBillEntryResult> entryResultList;

    public UnifyBillResult(long billId, DynamicObject billDy, List<UnifyBillEntryResult> entryResultList) {
        this.billId = billId;
        this.billDy = billDy;
        this.entryResultList = entryResultList;
    }

    public long getBillId() {
        return billId;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public List<UnifyBillEntryResult> getEntryResultList() {
        return entryResultList;
    }
}
