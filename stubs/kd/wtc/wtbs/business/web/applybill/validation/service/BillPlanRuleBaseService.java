// Stand-in for the product's lookup of an entry's leave base setting through its operator.
package kd.wtc.wtbs.business.web.applybill.validation.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillPlanRuleBaseService extends AbstractBillService {

    public BillPlanRuleBaseService(BillValidationParams params) {
        super(params);
    }

    /** The entry's leave plan row in force on its version date, or null. */
    public DynamicObject getMatchRule() {
        return check.getRuleCalDy(attFileBoId, entryDy.getDate(checkEnum.getStartDate()), entryDy.getDate(checkEnum.getEndDate()),
                entryDy.getLong(checkEnum.getType() + ".id")).get(WTCDateUtils.getZeroDate(check.getUseVersionDate(entryDy, checkEnum)));
    }

    /** Succeeds with the base setting of the entry's leave type in force on its version date as custom data. */
    public BillValidationResult getBaseSetDy() {
        BillValidationResult result = new BillValidationResult();
        DynamicObject baseSet = check.getBaseSetDy(attFileBoId, entryDy.getDate(checkEnum.getStartDate()),
                entryDy.getDate(checkEnum.getEndDate()), entryDy.getLong(checkEnum.getType() + ".id"))
                .get(WTCDateUtils.getZeroDate(check.getUseVersionDate(entryDy, checkEnum)));
        if (baseSet == null) {
            result.addEntryError(rowIndex, billId, entryId, ResManager.loadKDString("未匹配到休假基础设置。",
                    "BillPlanRuleBaseService_0", "wtc-wtbs-business"), BillValidFailEnum.RULE);
        }
        result.setCustomData(baseSet);
        return result;
    }
}
