// Stand-in for the quota engine's apply request (use of quota after audit).
package kd.wtc.wtbs.common.deduction;

import java.util.List;

public class QTApplyReq {
    private String billType;
    private String operateType;
    private List<BillApply> billApplyList;

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public List<BillApply> getBillApplyList() {
        return billApplyList;
    }

    public void setBillApplyList(List<BillApply> billApplyList) {
        this.billApplyList = billApplyList;
    }
}
