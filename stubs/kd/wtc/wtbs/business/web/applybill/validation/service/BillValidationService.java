// Stand-in for the product's validation helpers: whether a day lies in the leave type's application
// date range ("applystartdate" to "applyenddate" of its base setting; either end open when unset).
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillValidationService {

    /** True without an entry context or a base setting on the day. */
    public static boolean isSatisfyDateRange(WtcAbstractUnityBillOperator check, UnifyBillEntityCheckContext context, Date date) {
        if (context == null || context.getBillDy() == null || context.getEntryDy() == null) {
            return true;
        }
        DynamicObject entry = context.getEntryDy();
        long vaTypeId = entry.getLong("entryvacationtype.id") != 0L ? entry.getLong("entryvacationtype.id") : entry.getLong("vacationtype.id");
        Date day = WTCDateUtils.getZeroDate(date);
        DynamicObject baseSet = check.getBaseSetDy(context.getBillDy().getLong("attfile.id"), day, day, vaTypeId).get(day);
        if (baseSet == null) {
            return true;
        }
        Date from = baseSet.getDate("applystartdate");
        Date to = baseSet.getDate("applyenddate");
        return (from == null || !day.before(WTCDateUtils.getZeroDate(from))) && (to == null || !day.after(to));
    }
}
