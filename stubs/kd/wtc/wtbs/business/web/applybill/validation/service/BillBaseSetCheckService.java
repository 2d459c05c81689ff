// Stand-in for the product's check that an entry has its leave base setting and plan row.
package kd.wtc.wtbs.business.web.applybill.validation.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.model.BillResponse;

public class BillBaseSetCheckService extends AbstractBillService {

    public BillBaseSetCheckService(BillValidationParams params) {
        super(params);
    }

    /** Succeeds when the entry's base setting and plan row are both found. */
    public BillResponse checkBaseSetBaseInfo() {
        BillValidationResult baseSet = new BillPlanRuleBaseService(params).getBaseSetDy();
        return BillResponse.of(baseSet.isSuccess() ? getMatchRuleResult() : baseSet);
    }

    /** Succeeds with the entry's plan row as custom data. */
    public BillValidationResult getMatchRuleResult() {
        BillValidationResult result = new BillValidationResult();
        DynamicObject rule = new BillPlanRuleBaseService(params).getMatchRule();
        if (rule == null) {
            result.addEntryError(rowIndex, billId, entryId, ResManager.loadKDString("未查找到休假规则。", "BillBaseSetCheckService_0",
                    "wtc-wtbs-business"), BillValidFailEnum.RULE);
        }
        result.setCustomData(rule);
        return result;
    }
}
