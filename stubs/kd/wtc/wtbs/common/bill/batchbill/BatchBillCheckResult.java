// Stand-in for the product's batch bill check result: the bills that passed and failed, with the
// failure and warning messages; the results of several chunks merge into one.
package kd.wtc.wtbs.common.bill.batchbill;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BatchBillCheckResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<Long> passBillIds = new ArrayList<>();
    private final List<Long> failBillIds = new ArrayList<>();
    private final List<String> failMessages = new ArrayList<>();
    private final List<String> warnMessages = new ArrayList<>();

    public List<Long> getPassBillIds() {
        return passBillIds;
    }

    public List<Long> getFailBillIds() {
        return failBillIds;
    }

    public List<String> getFailMessages() {
        return failMessages;
    }

    public List<String> getWarnMessages() {
        return warnMessages;
    }

    /** Adds the other result's bills and messages to this one. */
    public void merge(BatchBillCheckResult other) {
        passBillIds.addAll(other.passBillIds);
        failBillIds.addAll(other.failBillIds);
        failMessages.addAll(other.failMessages);
        warnMessages.addAll(other.warnMessages);
    }
}
