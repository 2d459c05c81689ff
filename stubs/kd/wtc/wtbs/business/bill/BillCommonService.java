// Stand-in for the product's bill helper.
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.entity.DynamicObject;

public class BillCommonService {
    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** Whether the entry was cancelled. */
    public boolean checkEntryCancelStatus(DynamicObject entry) {
        return entry.getBoolean("cancelstatus");
    }
}
