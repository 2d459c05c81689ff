// Stand-in for the product's failed-bill info: an error message per bill id, and the validation
// result whose errors it files by bill id.
package kd.wtc.wtbs.common.model.bill;

import java.util.Map;

import kd.wtc.wtbs.common.bill.validation.BillValidationMessage;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;

public class BillFailInfo {
    private final Map<Long, String> errorInfos;
    private BillValidationResult billValidationResult;

    public BillFailInfo(Map<Long, String> errorInfos) {
        this.errorInfos = errorInfos;
    }

    public Map<Long, String> getErrorInfos() {
        return errorInfos;
    }

    public BillValidationResult getBillValidationResult() {
        return billValidationResult;
    }

    /** Keeps the result and files its first error of each bill under the bill's id. */
    public void setBillValidationResult(BillValidationResult billValidationResult) {
        this.billValidationResult = billValidationResult;
        for (BillValidationMessage message : billValidationResult.getErrorMessages()) {
            errorInfos.putIfAbsent(message.getBillId(), message.getMessage());
        }
    }
}
