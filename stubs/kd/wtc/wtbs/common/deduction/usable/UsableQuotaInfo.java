// Stand-in for the quota engine's usable quota of one quota type.
package kd.wtc.wtbs.common.deduction.usable;

public class UsableQuotaInfo {
    private long qtTypeId;
    private String unit;

    public UsableQuotaInfo(long qtTypeId, String unit) {
        this.qtTypeId = qtTypeId;
        this.unit = unit;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public String getUnit() {
        return unit;
    }
}
