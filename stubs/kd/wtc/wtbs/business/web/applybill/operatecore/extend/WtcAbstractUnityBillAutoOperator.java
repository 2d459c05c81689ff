// Stand-in for the product's automatic bill operator: the operator that runs over bills handed in.
package kd.wtc.wtbs.business.web.applybill.operatecore.extend;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

public abstract class WtcAbstractUnityBillAutoOperator extends WtcAbstractUnityBillOperator {
}
