/*
 * Checks every entry row of every bill against the holiday quota. For each row it prepares the
 * shared parameters, runs a new PreHolidayQuotaCheckService over param, and merges all rows'
 * results into one BillValidationResult returned as a BillResponse.
 */
package kd.wtc.wtabm.business.validation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtabm.business.validation.service.PreHolidayQuotaCheckService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * 假期是否超过投放余额
 */
public class PreHolidayQuotaValidation extends AbstractBillValidation {

    public static PreHolidayQuotaValidation newInstance() {
        return new PreHolidayQuotaValidation();
    }

    @Override
    protected BillResponse doValidate() {
        BillValidationResult billValidationResult = new BillValidationResult();

        for (DynamicObject billDy : dyList) {
            // The attendance-file id is read once per bill and passed for each of its rows.
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDy, checkEnum.getAttfile());

            DynamicObjectCollection entryEntity = billDy.getDynamicObjectCollection(
                "entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                // Runs before the service is built from param, so any per-row state it sets is in
                // place for this row's check.
                resetEntryParams(attFileBoId, billDy, entry, index);
                // 校验投放额度是否超出可用额度
                PreHolidayQuotaCheckService preHolidayQuotaCheckService = new PreHolidayQuotaCheckService(param);
                BillValidationResult result = preHolidayQuotaCheckService.validate();
                // Results are only merged and never short-circuited, so every row of every bill is
                // checked.
                billValidationResult.merge(result);
            }
        }
        return BillResponse.of(billValidationResult);
    }
}
