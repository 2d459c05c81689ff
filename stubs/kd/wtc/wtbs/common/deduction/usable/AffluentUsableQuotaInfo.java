// Stand-in for the quota engine's usable quota of one quota type before a freeze.
package kd.wtc.wtbs.common.deduction.usable;

import java.math.BigDecimal;

public class AffluentUsableQuotaInfo extends UsableQuotaInfo {
    private BigDecimal actualCanBeUseValue;
    private BigDecimal canBeOdValue;

    public AffluentUsableQuotaInfo(long qtTypeId, String unit, BigDecimal actualCanBeUseValue, BigDecimal canBeOdValue) {
        super(qtTypeId, unit);
        this.actualCanBeUseValue = actualCanBeUseValue;
        this.canBeOdValue = canBeOdValue;
    }

    public BigDecimal getActualCanBeUseValue() {
        return actualCanBeUseValue;
    }

    public BigDecimal getCanBeOdValue() {
        return canBeOdValue;
    }
}
