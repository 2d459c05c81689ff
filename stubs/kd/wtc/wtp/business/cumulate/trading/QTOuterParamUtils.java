// Stand-in for the quota engine's unit mapping: its units "D" (days) and "H" (hours) as bill units "A" and "B".
package kd.wtc.wtp.business.cumulate.trading;

import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;

public class QTOuterParamUtils {

    public static String convert2OuterBillUnit(String quotaUnit) {
        if ("D".equals(quotaUnit)) {
            return ApplyBillTimeUnitEnum.DAY.unit;
        }
        return "H".equals(quotaUnit) ? ApplyBillTimeUnitEnum.HOUR.unit : quotaUnit;
    }
}
