// Stand-in for the product's validation result: the errors found, by bill and entry, and data a
// check hands back.
package kd.wtc.wtbs.common.bill.validation;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;

public class BillValidationResult {
    private final List<BillValidationMessage> errorMessages = new ArrayList<>();
    private Object customData;

    public boolean isSuccess() {
        return errorMessages.isEmpty();
    }

    public void addEntryError(int rowIndex, long billId, long entryId, String message, BillValidFailEnum failEnum) {
        errorMessages.add(new BillValidationMessage(rowIndex, billId, entryId, message, failEnum));
    }

    public void addMainEntityError(int rowIndex, long billId, String message, BillValidFailEnum failEnum) {
        addEntryError(rowIndex, billId, 0L, message, failEnum);
    }

    public List<BillValidationMessage> getErrorMessages() {
        return errorMessages;
    }

    public String getTopErrorMsg() {
        return errorMessages.isEmpty() ? null : errorMessages.get(0).getMessage();
    }

    /** Takes over the other result's errors. */
    public void merge(BillValidationResult other) {
        if (other != null) {
            errorMessages.addAll(other.errorMessages);
        }
    }

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }
}
