// Stand-in for the product's validation message: one error of a bill or of one of its entries.
package kd.wtc.wtbs.common.bill.validation;

import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;

public class BillValidationMessage {
    private int rowIndex;
    private long billId;
    private long entryId;
    private String message;
    private BillValidFailEnum failEnum;

    public BillValidationMessage(int rowIndex, long billId, long entryId, String message, BillValidFailEnum failEnum) {
        this.rowIndex = rowIndex;
        this.billId = billId;
        this.entryId = entryId;
        this.message = message;
        this.failEnum = failEnum;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public long getBillId() {
        return billId;
    }

    public long getEntryId() {
        return entryId;
    }

    public String getMessage() {
        return message;
    }

    public BillValidFailEnum getFailEnum() {
        return failEnum;
    }
}
