// Stand-in for the quota engine's answer to one usable-quota query.
package kd.wtc.wtbs.common.deduction.usable;

import java.util.List;

public class UsableQuotaQueryResp {
    private List<UsableQuotaQueryResult> result;

    public UsableQuotaQueryResp(List<UsableQuotaQueryResult> result) {
        this.result = result;
    }

    public List<UsableQuotaQueryResult> getResult() {
        return result;
    }
}
