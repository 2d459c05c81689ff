// Stand-in for the product's state of one entry under validation: the operator, the bill and the entry.
package kd.wtc.wtbs.business.web.applybill.validation.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class BillValidationParams {
    private List<DynamicObject> dyList;
    private UnifyBillApplyAttr applyAttr;
    private UnifyBillEnum unifyBillEnum = UnifyBillEnum.VA;
    private boolean onlyCalApplyTime;
    private boolean needReGenTime4SubEntry;
    private WtcAbstractUnityBillOperator check;
    private ApplyBillCheckEnum checkEnum;
    private long attFileBoId;
    private DynamicObject billDy;
    private DynamicObject entryDy;
    private int rowIndex;

    public List<DynamicObject> getDyList() {
        return dyList;
    }

    public void setDyList(List<DynamicObject> dyList) {
        this.dyList = dyList;
    }

    public UnifyBillApplyAttr getApplyAttr() {
        return applyAttr;
    }

    public void setApplyAttr(UnifyBillApplyAttr applyAttr) {
        this.applyAttr = applyAttr;
    }

    public UnifyBillEnum getUnifyBillEnum() {
        return unifyBillEnum;
    }

    public void setUnifyBillEnum(UnifyBillEnum unifyBillEnum) {
        this.unifyBillEnum = unifyBillEnum;
    }

    /** Whether the details of an entry are made again from its stored times. */
    public boolean isNeedReGenTime4SubEntry() {
        return needReGenTime4SubEntry;
    }

    public void setNeedReGenTime4SubEntry(boolean needReGenTime4SubEntry) {
        this.needReGenTime4SubEntry = needReGenTime4SubEntry;
    }

    /** Points the params at the entry. */
    public void setEntryValidationParams(BillEntryValidationParams entry) {
        resetEntryParams(entry.getAttFileBoId(), entry.getBillDy(), entry.getEntryDy(), entry.getRowIndex());
    }

    /** Whether only the apply time is calculated, without the step check. */
    public boolean isOnlyCalApplyTime() {
        return onlyCalApplyTime;
    }

    public void setOnlyCalApplyTime(boolean onlyCalApplyTime) {
        this.onlyCalApplyTime = onlyCalApplyTime;
    }

    public WtcAbstractUnityBillOperator getCheck() {
        return check;
    }

    public void setCheck(WtcAbstractUnityBillOperator check) {
        this.check = check;
    }

    public ApplyBillCheckEnum getCheckEnum() {
        return checkEnum;
    }

    public void setCheckEnum(ApplyBillCheckEnum checkEnum) {
        this.checkEnum = checkEnum;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    /** The entry of the bill at the row index, under validation. */
    public void resetEntryParams(long attFileBoId, DynamicObject billDy, DynamicObject entryDy, int rowIndex) {
        this.attFileBoId = attFileBoId;
        this.billDy = billDy;
        this.entryDy = entryDy;
        this.rowIndex = rowIndex;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public DynamicObject getEntryDy() {
        return entryDy;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
