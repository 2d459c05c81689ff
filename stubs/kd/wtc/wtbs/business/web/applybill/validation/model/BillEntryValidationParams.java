// Stand-in for the product's entry under validation: its attendance file, bill, entry and row.
package kd.wtc.wtbs.business.web.applybill.validation.model;

import kd.bos.dataentity.entity.DynamicObject;

public class BillEntryValidationParams {
    private final long attFileBoId;
    private final DynamicObject billDy;
    private final DynamicObject entryDy;
    private final int rowIndex;

    public BillEntryValidationParams(long attFileBoId, DynamicObject billDy, DynamicObject entryDy, int rowIndex) {
        this.attFileBoId = attFileBoId;
        this.billDy = billDy;
        this.entryDy = entryDy;
        this.rowIndex = rowIndex;
    }

    public long getAttFileBoId() {
        return attFileBoId;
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
}
