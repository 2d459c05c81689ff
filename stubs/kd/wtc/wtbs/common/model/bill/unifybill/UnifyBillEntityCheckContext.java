// Stand-in for the product's entry under check: its bill, the entry, its row and its entry key.
package kd.wtc.wtbs.common.model.bill.unifybill;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillEntityCheckContext {
    private DynamicObject billDy;
    private DynamicObject entryDy;
    private int rowIndex;
    private String entryKey;

    public UnifyBillEntityCheckContext(DynamicObject billDy, DynamicObject entryDy, int rowIndex, String entryKey) {
        this.billDy = billDy;
        this.entryDy = entryDy;
        this.rowIndex = rowIndex;
        this.entryKey = entryKey;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public DynamicObject getEntryDy() {
        return entryDy;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getEntryKey() {
        return entryKey;
    }
}
