// Stand-in for the product's bill texts.
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

public class BillUnifyKDStringHelper {

    /** {0}: the bill name. */
    public static String changeRepeat(String billName) {
        return ResManager.loadKDString("该{0}已发生变更，不能再次变更。", "BillUnifyKDStringHelper_0", "wtc-wtbs-business", billName);
    }
}
