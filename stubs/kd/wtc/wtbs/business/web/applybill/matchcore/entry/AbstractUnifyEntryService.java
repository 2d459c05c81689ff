// Stand-in for the product's base of a bill operation's match step over the operator's bills.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

public abstract class AbstractUnifyEntryService<T> {
    private static final Log LOG = LogFactory.getLog(AbstractUnifyEntryService.class);
    private final WtcAbstractUnityBillOperator operator;

    protected AbstractUnifyEntryService(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
    }

    protected WtcAbstractUnityBillOperator getOperator() {
        return operator;
    }

    protected UnifyBillInfoContext getBillInfoContext() {
        return operator.getInfoContext();
    }

    public void startMatch() {
        LOG.info("match step {}", defineUnifyCallChainEnum());
        matchProcess();
    }

    /** The step's result for the bill's entry at the index. */
    public T getUnifyResult(long billId, int entryIndex, WtcAbstractUnityBillOperator operator) {
        return getResult(billId, entryIndex);
    }

    protected abstract void matchProcess();

    protected abstract T getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime);

    protected abstract T getResult(long billId, int index);

    protected abstract UnifyCallChainEnum defineUnifyCallChainEnum();
}
