// Stand-in for the quota engine's usable quota under one deduction rule version.
package kd.wtc.wtbs.common.deduction.usable;

import java.math.BigDecimal;

public class UsableQuotaQueryResult {
    private long deductionRuleId;
    private String unit;
    private BigDecimal usable;
    private BigDecimal srcBillUsed;
    private BigDecimal srcBillFrozen;
    private BigDecimal canBeOverdraft;

    public UsableQuotaQueryResult(long deductionRuleId, String unit, BigDecimal usable, BigDecimal srcBillFrozen,
                                  BigDecimal canBeOverdraft) {
        this.deductionRuleId = deductionRuleId;
        this.unit = unit;
        this.usable = usable;
        this.srcBillFrozen = srcBillFrozen;
        this.canBeOverdraft = canBeOverdraft;
    }

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public String getUnit() {
        return unit;
    }

    public BigDecimal getUsable() {
        return usable;
    }

    public BigDecimal getSrcBillUsed() {
        return srcBillUsed;
    }

    public BigDecimal getSrcBillFrozen() {
        return srcBillFrozen;
    }

    public BigDecimal getCanBeOverdraft() {
        return canBeOverdraft;
    }
}
