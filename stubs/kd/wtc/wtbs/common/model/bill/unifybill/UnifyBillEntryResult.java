// Stand-in for the product's match of one entry: its days and what the match steps attach.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.bill.PreHolidayQuotaInfo;

public class UnifyBillEntryResult {
    private long entryId;
    private long needMatchTypeId;
    private Date dutyDateQueryStartTime;
    private Date dutyDateQueryEndTime;
    private List<UnifyBillDutyInfoResult> dutyInfos;
    private long deductionRuleVId;
    private PreHolidayQuotaInfo preHolidayQuotaInfo;

    public UnifyBillEntryResult(long entryId, long needMatchTypeId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                                List<UnifyBillDutyInfoResult> dutyInfos) {
        this.entryId = entryId;
        this.needMatchTypeId = needMatchTypeId;
        this.dutyDateQueryStartTime = dutyDateQueryStartTime;
        this.dutyDateQueryEndTime = dutyDateQueryEndTime;
        this.dutyInfos = dutyInfos;
    }

    public long getEntryId() {
        return entryId;
    }

    public long getNeedMatchTypeId() {
        return needMatchTypeId;
    }

    public Date getDutyDateQueryStartTime() {
        return dutyDateQueryStartTime;
    }

    public Date getDutyDateQueryEndTime() {
        return dutyDateQueryEndTime;
    }

    public List<UnifyBillDutyInfoResult> getDutyInfos() {
        return dutyInfos;
    }

    public long getDeductionRuleVId() {
        return deductionRuleVId;
    }

    public void setDeductionRuleVId(long deductionRuleVId) {
        this.deductionRuleVId = deductionRuleVId;
    }

    public PreHolidayQuotaInfo getPreHolidayQuotaInfo() {
        return preHolidayQuotaInfo;
    }

    public void setPreHolidayQuotaInfo(PreHolidayQuotaInfo preHolidayQuotaInfo) {
        this.preHolidayQuotaInfo = preHolidayQuotaInfo;
    }
}
