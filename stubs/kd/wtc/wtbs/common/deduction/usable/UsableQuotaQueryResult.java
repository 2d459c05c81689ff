// Stand-in for the quota engine's usable quota under one deduction rule version.
package kd.wtc.wtbs.common.deduction.usable;

import java.math.BigDecimal;
import java.util.List;

public class UsableQuotaQueryResult {
    private long deductionRuleId;
    private String unit;
    private BigDecimal usable;
    private BigDecimal srcBillUsed;
    private BigDecimal srcBillFrozen;
    private BigDecimal canBeOverdraft;
    private final List<UsableQuotaInfo> useableQuotaInfos;

    public UsableQuotaQueryResult(long deductionRuleId, String unit, BigDecimal usable, BigDecimal srcBillFrozen,
                                  BigDecimal canBeOverdraft, List<UsableQuotaInfo> useableQuotaInfos) {
        this.useableQuotaInfos = useableQuotaInfos;
        this.deductionRuleId = deductionRuleId;
        this.unit = unit;
        this.usable = usable;
        this.srcBillFrozen = srcBillFrozen;
        this.canBeOverdraft = canBeOverdraft;
    }

    /** The usable quota of each quota type the rule draws on. */
    public List<UsableQuotaInfo> getUseableQuotaInfos() {
        return useableQuotaInfos;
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
