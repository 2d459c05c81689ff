// Stand-in for the product's base of the bill validations: validate(params) takes the bills, the
// operator and the operation's attributes from the params, then runs doValidate.
package kd.wtc.wtbs.business.web.applybill.validation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public abstract class AbstractBillValidation {
    protected BillValidationParams param;
    protected List<DynamicObject> dyList;
    protected ApplyBillCheckEnum checkEnum;
    protected WtcAbstractUnityBillOperator check;
    protected UnifyBillApplyAttr applyAttr;
    protected boolean onlyCalApplyTime;
    protected boolean isFromImport;
    protected boolean isFromOPENAPI;
    protected boolean isFromBatch;
    protected boolean isFromSDK;

    public BillResponse validate(BillValidationParams params) {
        this.param = params;
        this.dyList = params.getDyList();
        this.checkEnum = params.getCheckEnum();
        this.check = params.getCheck();
        this.applyAttr = params.getApplyAttr();
        this.onlyCalApplyTime = params.isOnlyCalApplyTime();
        BillSourceTypeEnum sourceType = applyAttr == null ? null : applyAttr.getSourceType();
        this.isFromImport = sourceType == BillSourceTypeEnum.IMPORT;
        this.isFromOPENAPI = sourceType == BillSourceTypeEnum.OPENAPI;
        this.isFromBatch = sourceType == BillSourceTypeEnum.BATCH;
        this.isFromSDK = sourceType == BillSourceTypeEnum.SDK;
        return doValidate();
    }

    /** Points the params at the bill's entry at the row index. */
    protected void resetEntryParams(long attFileBoId, DynamicObject billDy, DynamicObject entryDy, int rowIndex) {
        param.resetEntryParams(attFileBoId, billDy, entryDy, rowIndex);
    }

    protected abstract BillResponse doValidate();
}
