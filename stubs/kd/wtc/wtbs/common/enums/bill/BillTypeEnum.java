// Stand-in for the product's bill types and their display names.
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {
    VACATIONBILL("休假单", "BillTypeEnum_0");

    private final String billName;
    private final String resKey;

    BillTypeEnum(String billName, String resKey) {
        this.billName = billName;
        this.resKey = resKey;
    }

    public String getBillName() {
        return ResManager.loadKDString(billName, resKey, "wtc-wtbs-common");
    }
}
