// Stand-in for the product's pre-holiday quota of one entry: the other types' rules, base settings and usable quota.
package kd.wtc.wtbs.common.bill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;

public class PreHolidayQuotaInfo {
    private long entryId;
    private Map<Long, Long> vaTypeIdDeductRuleIdMap = new HashMap<>();
    private Map<Long, DynamicObject> vaTypeIdBaseSetMap = new HashMap<>();
    private UsableQuotaQueryResp usableQuotaQueryResp;

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public Map<Long, Long> getVaTypeIdDeductRuleIdMap() {
        return vaTypeIdDeductRuleIdMap;
    }

    public Map<Long, DynamicObject> getVaTypeIdBaseSetMap() {
        return vaTypeIdBaseSetMap;
    }

    public UsableQuotaQueryResp getUsableQuotaQueryResp() {
        return usableQuotaQueryResp;
    }

    public void setUsableQuotaQueryResp(UsableQuotaQueryResp usableQuotaQueryResp) {
        this.usableQuotaQueryResp = usableQuotaQueryResp;
    }

    public void addVaTypeIdDeductRuleIdMap(long vaTypeId, long deductRuleVId) {
        vaTypeIdDeductRuleIdMap.put(vaTypeId, deductRuleVId);
    }

    public void addVaTypeIdBaseSetMap(long vaTypeId, DynamicObject baseSet) {
        vaTypeIdBaseSetMap.put(vaTypeId, baseSet);
    }
}
