// Stand-in for the product's check that an entry's duration is above zero.
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;

public class BillDurationZeroCheckService extends AbstractBillService {

    public BillDurationZeroCheckService(BillValidationParams params) {
        super(params);
    }

    public BillValidationResult checkApplyTimeZero(BigDecimal applyTime) {
        BillValidationResult result = new BillValidationResult();
        if (applyTime == null || applyTime.signum() <= 0) {
            result.addEntryError(rowIndex, billId, entryId, ResManager.loadKDString("申请时长需大于0。",
                    "BillDurationZeroCheckService_0", "wtc-wtbs-business"), BillValidFailEnum.ENTRY_LEGAL);
        }
        return result;
    }
}
