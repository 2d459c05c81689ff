/*
 * Parameter object for an overlap check. The bills to check and their apply attributes come
 * through the constructor and have only getters. Source type, expanded bills, batch parent id,
 * edit index and leave types to skip are optional and set afterwards. Nothing is validated or
 * copied, so the lists and the set remain the caller's own objects.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class VaRepeatParam {
    private List<DynamicObject> dyList;
    private UnifyBillApplyAttr billApplyAttr;
    private BillSourceTypeEnum billSourceType;
    private List<DynamicObject> expandBillDys;
    /**
     * Stays 0 when no batch parent is set.
     */
    private long batchParentId;
    /**
     * Defaults to 0 when never set, which cannot be told apart from an explicit index 0.
     */
    private int editIndex;
    /**
     * Null, not empty, when never set, so readers of the getter must allow for null.
     */
    private Set<Long> needNotCheckedRepeatVaTypes;

    /**
     * 重叠校验参数
     *
     * @param dyList        待校验的单据
     * @param billApplyAttr 单据操作属性
     */
    public VaRepeatParam(List<DynamicObject> dyList, UnifyBillApplyAttr billApplyAttr) {
        this.dyList = dyList;
        this.billApplyAttr = billApplyAttr;
    }

    public List<DynamicObject> getDyList() {
        return dyList;
    }

    public UnifyBillApplyAttr getBillApplyAttr() {
        return billApplyAttr;
    }

    public BillSourceTypeEnum getBillSourceType() {
        return billSourceType;
    }

    public void setBillSourceType(BillSourceTypeEnum billSourceType) {
        this.billSourceType = billSourceType;
    }

    public List<DynamicObject> getExpandBillDys() {
        return expandBillDys;
    }

    public void setExpandBillDys(List<DynamicObject> expandBillDys) {
        this.expandBillDys = expandBillDys;
    }

    public long getBatchParentId() {
        return batchParentId;
    }

    public void setBatchParentId(long batchParentId) {
        this.batchParentId = batchParentId;
    }

    public int getEditIndex() {
        return editIndex;
    }

    public void setEditIndex(int editIndex) {
        this.editIndex = editIndex;
    }

    public Set<Long> getNeedNotCheckedRepeatVaTypes() {
        return needNotCheckedRepeatVaTypes;
    }

    public void setNeedNotCheckedRepeatVaTypes(Set<Long> needNotCheckedRepeatVaTypes) {
        this.needNotCheckedRepeatVaTypes = needNotCheckedRepeatVaTypes;
    }
}
