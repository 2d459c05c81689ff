// Stand-in for the product's leave bill operator.
package kd.wtc.wtbs.business.web.applybill.operatecore.va;

import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

public class VaAutoOperator extends WtcAbstractUnityBillAutoOperator {

    public VaAutoOperator(UnifyBillInfoContext infoContext) {
        super(infoContext);
    }
}
