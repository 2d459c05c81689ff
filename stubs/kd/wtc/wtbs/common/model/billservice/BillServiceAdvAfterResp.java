// Stand-in for the product's application-date limit answer of one entry.
package kd.wtc.wtbs.common.model.billservice;

import kd.bos.dataentity.entity.DynamicObject;

public class BillServiceAdvAfterResp {
    private boolean passCheck;
    private String limitUnit;
    private Integer limitNum;
    private BillPeriodInfoResp billPeriodInfoResp;
    private DynamicObject billDy;

    public BillServiceAdvAfterResp(boolean passCheck, String limitUnit, Integer limitNum, DynamicObject billDy) {
        this.passCheck = passCheck;
        this.limitUnit = limitUnit;
        this.limitNum = limitNum;
        this.billDy = billDy;
    }

    public boolean isPassCheck() {
        return passCheck;
    }

    public String getLimitUnit() {
        return limitUnit;
    }

    public Integer getLimitNum() {
        return limitNum;
    }

    public BillPeriodInfoResp getBillPeriodInfoResp() {
        return billPeriodInfoResp;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }
}
