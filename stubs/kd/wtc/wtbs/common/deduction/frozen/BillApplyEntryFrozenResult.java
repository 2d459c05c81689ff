// Stand-in for the quota engine's freeze result of one leave entry.
package kd.wtc.wtbs.common.deduction.frozen;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.deduction.QTWarnEvent;
import kd.wtc.wtbs.common.deduction.usable.AffluentUsableQuotaInfo;

public class BillApplyEntryFrozenResult {
    private long entryId;
    private boolean success;
    private String errCode;
    private Map<String, Object> errEntryRetData;
    private List<FrozenQTInfo> frozenQTInfoList;
    private List<AffluentUsableQuotaInfo> entryBeforeQuotaInfoList;
    private List<QTWarnEvent> warnEventList;

    public BillApplyEntryFrozenResult(long entryId, String errCode, Map<String, Object> errEntryRetData,
                                      List<FrozenQTInfo> frozenQTInfoList, List<AffluentUsableQuotaInfo> entryBeforeQuotaInfoList,
                                      List<QTWarnEvent> warnEventList) {
        this.entryId = entryId;
        this.success = errCode == null;
        this.errCode = errCode;
        this.errEntryRetData = errEntryRetData;
        this.frozenQTInfoList = frozenQTInfoList;
        this.entryBeforeQuotaInfoList = entryBeforeQuotaInfoList;
        this.warnEventList = warnEventList;
    }

    public long getEntryId() {
        return entryId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrCode() {
        return errCode;
    }

    public Map<String, Object> getErrEntryRetData() {
        return errEntryRetData;
    }

    public List<FrozenQTInfo> getFrozenQTInfoList() {
        return frozenQTInfoList;
    }

    public List<AffluentUsableQuotaInfo> getEntryBeforeQuotaInfoList() {
        return entryBeforeQuotaInfoList;
    }

    public List<QTWarnEvent> getWarnEventList() {
        return warnEventList;
    }
}
