// Stand-in for the product's automatic bill operator: on creation it matches, for each entry of
// the bills handed in, every day's plan rows and base settings and the person data its base
// setting asks for, then runs the match steps the context asks for.
package kd.wtc.wtbs.business.web.applybill.operatecore.extend;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public abstract class WtcAbstractUnityBillAutoOperator extends WtcAbstractUnityBillOperator {

    protected WtcAbstractUnityBillAutoOperator(UnifyBillInfoContext infoContext) {
        super(infoContext);
        List<UnifyBillResult> billResults = new ArrayList<>();
        for (UnifyBillApplyInitInfo billInfo : infoContext.getInitInfos()) {
            List<UnifyBillEntryResult> entryResults = new ArrayList<>();
            for (UnifyBillApplyServiceEntryInitInfo entryInfo : billInfo.getEntryInitInfos()) {
                entryResults.add(new UnifyBillEntryResult(entryInfo.getEntryId(), entryInfo.getTypeId(), entryInfo.getStartDate(),
                        entryInfo.getEndDate(), matchDays(billInfo.getAttFileBoId(), entryInfo)));
            }
            long billId = billInfo.getBillId() == 0L ? -1L : billInfo.getBillId();
            billResults.add(new UnifyBillResult(billId, billInfo.getBillDy(), entryResults));
        }
        infoContext.setBillResult(billResults);
        matchPersonInfo(infoContext);
        if (infoContext.isCheckPreHoliday()) {
            matchPreHolidayQuota();
        }
    }

    private List<UnifyBillDutyInfoResult> matchDays(long attFileBoId, UnifyBillApplyServiceEntryInitInfo entryInfo) {
        List<UnifyBillDutyInfoResult> dutyInfos = new ArrayList<>();
        if (entryInfo.getStartDate() == null || entryInfo.getEndDate() == null) {
            return dutyInfos;
        }
        getRuleDy(attFileBoId, entryInfo.getStartDate(), entryInfo.getEndDate()).forEach((Date day, DynamicObject plan) -> {
            List<DynamicObject> rows = plan.getDynamicObjectCollection("entryentity");
            List<DynamicObject> baseSets = new ArrayList<>();
            DynamicObject matchBaseSet = null;
            for (DynamicObject row : rows) {
                DynamicObject baseSet = getBaseSetOfRow(row, day);
                if (baseSet != null) {
                    baseSets.add(baseSet);
                    matchBaseSet = row.getLong("vatype.id") == entryInfo.getTypeId() ? baseSet : matchBaseSet;
                }
            }
            dutyInfos.add(new UnifyBillDutyInfoResult(WTCDateUtils.getZeroDate(day), matchBaseSet, rows, baseSets));
        });
        return dutyInfos;
    }

    /**
     * For each bill row whose matched base setting checks person data ("ischeckpersoninfo"), reads
     * the employee's data of each item ("personinfoentry" rows, "item" = "entity.field") and files
     * what was read and what is missing under the row's key.
     */
    private void matchPersonInfo(UnifyBillInfoContext infoContext) {
        for (UnifyBillResult billResult : infoContext.getBillResult()) {
            DynamicObject billDy = billResult.getBillDy();
            List<UnifyBillEntryResult> entryResults = billResult.getEntryResultList();
            for (int index = 0; billDy != null && index < entryResults.size(); index++) {
                List<UnifyBillDutyInfoResult> dutyInfos = entryResults.get(index).getDutyInfos();
                DynamicObject baseSet = dutyInfos.isEmpty() ? null
                        : dutyInfos.get(isUseStartOrEnd() ? 0 : dutyInfos.size() - 1).getMatchBaseSet();
                if (baseSet == null || !baseSet.getBoolean("ischeckpersoninfo")) {
                    continue;
                }
                Map<String, Object> read = new LinkedHashMap<>();
                Map<String, Object> missing = new LinkedHashMap<>();
                for (DynamicObject item : baseSet.getDynamicObjectCollection("personinfoentry")) {
                    Object value = RuleConditionCommonService.retrievePersonInfo(billDy.getLong("employee.id"), item.getString("item"));
                    read.put(item.getString("item"), value);
                    if (value == null) {
                        missing.put(item.getString("item"), null);
                    }
                }
                String key = RuleConditionCommonService.getBillEntrySeqKey(billDy.getLong("id"), "entryentity", index);
                infoContext.getPersonInfoRetrievalResult().put(key, read);
                infoContext.getIllegalPersonInfoRetrievalResult().put(key, missing);
            }
        }
    }

    /** The pre-holiday quota match step; the base operator has none. */
    protected void matchPreHolidayQuota() {
    }
}
