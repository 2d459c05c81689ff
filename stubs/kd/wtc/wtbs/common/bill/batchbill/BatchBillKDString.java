// Stand-in for the product's batch bill texts.
package kd.wtc.wtbs.common.bill.batchbill;

import kd.bos.dataentity.resource.ResManager;

public class BatchBillKDString {

    /** {0}: the person the failed bill is for. */
    public static String errorPrefix() {
        return ResManager.loadKDString("{0}：", "BatchBillKDString_0", "wtc-wtbs-common");
    }
}
