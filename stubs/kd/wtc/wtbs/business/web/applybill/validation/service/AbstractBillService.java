// Stand-in for the product's base of the per-entry checks: the entry's state, taken from the params.
package kd.wtc.wtbs.business.web.applybill.validation.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public abstract class AbstractBillService {
    protected static final Log LOG = LogFactory.getLog(AbstractBillService.class);
    protected final BillValidationParams params;
    protected final UnifyBillApplyAttr applyAttr;
    protected final UnifyBillEnum unifyBillEnum;
    protected final boolean onlyCalApplyTime;
    protected final WtcAbstractUnityBillOperator check;
    protected final ApplyBillCheckEnum checkEnum;
    protected final long attFileBoId;
    protected final DynamicObject entryDy;
    protected final long billId;
    protected final long entryId;
    protected final int rowIndex;

    protected AbstractBillService(BillValidationParams params) {
        this.params = params;
        this.applyAttr = params.getApplyAttr();
        this.unifyBillEnum = params.getUnifyBillEnum();
        this.onlyCalApplyTime = params.isOnlyCalApplyTime();
        this.check = params.getCheck();
        this.checkEnum = params.getCheckEnum();
        this.attFileBoId = params.getAttFileBoId();
        this.entryDy = params.getEntryDy();
        this.billId = params.getBillDy() == null ? 0L : params.getBillDy().getLong("id");
        this.entryId = entryDy == null ? 0L : entryDy.getLong("id");
        this.rowIndex = params.getRowIndex();
    }

    /** The check of the entry; the base checks nothing and passes. */
    public BillValidationResult validate() {
        return new BillValidationResult();
    }
}
