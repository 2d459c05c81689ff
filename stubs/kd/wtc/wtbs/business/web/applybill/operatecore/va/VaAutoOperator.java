// Stand-in for the product's leave bill operator.
package kd.wtc.wtbs.business.web.applybill.operatecore.va;

import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;

public class VaAutoOperator extends WtcAbstractUnityBillAutoOperator {
}
