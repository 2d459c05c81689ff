// Stand-in for the product's batch bill service.
package kd.wtc.wtbs.business.bill.batchbill;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;

public class BatchBillUnifyService {
    private static final BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    public static BatchBillUnifyService getInstance() {
        return INSTANCE;
    }

    /** Whether the bill still takes part in the step's checks: a bill whose leave was cancelled does not. */
    public boolean isNeedCheck(DynamicObject billDy, UnifyCallChainEnum step) {
        return !billDy.getBoolean("isnotleave");
    }

    /** The message behind the prefix filled with the name of the bill's attendance file. */
    public String handleBatchBillFailMsg(DynamicObject billDy, String failMsg, String prefix) {
        return MessageFormat.format(prefix, billDy.getString("attfilebasef7.textname")) + failMsg;
    }
}
