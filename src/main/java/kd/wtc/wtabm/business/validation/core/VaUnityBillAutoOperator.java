/*
 * Runs the standard leave auto-operation but uses PreHolidayQuotaMatchService for the pre-holiday
 * quota step, passing itself so the service can read this operator's bill context and settings.
 */
package kd.wtc.wtabm.business.validation.core;

import kd.wtc.wtabm.business.validation.init.PreHolidayQuotaMatchService;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

/**
 * 转换校验计算操作类
 */
public class VaUnityBillAutoOperator extends VaAutoOperator {

    public VaUnityBillAutoOperator(UnifyBillInfoContext infoContext) {
        super(infoContext);
    }

    @Override
    protected void matchPreHolidayQuota() {
        new PreHolidayQuotaMatchService(this).startMatch();
    }
}
