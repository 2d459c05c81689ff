// Stand-in for the product's validation helpers.
package kd.wtc.wtbs.business.web.applybill.validation.utils;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class BillValidationUtils {

    /** The row of the entry under check in the operator's context, 0 without one. */
    public static int getRowIndex(WtcAbstractUnityBillOperator check) {
        UnifyBillApplyAttr applyAttr = check.getInfoContext() == null ? null : check.getInfoContext().getApplyAttr();
        UnifyBillEntityCheckContext context = applyAttr == null ? null : applyAttr.getBillEntityCheckContext();
        return context == null ? 0 : context.getRowIndex();
    }

    /** Whether the start day of a leave counts whole: unless it starts with the lower half. */
    public static boolean beginDayIsHoleDay(String startMethod, String endMethod, Date startDate, Date endDate) {
        return !WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod);
    }

    /** The bill entity of the view, or of its parent view (the bill a leave-info page belongs to). */
    public static String getEntityNumber(IFormView view, boolean ofParent) {
        return ofParent && view.getParentView() != null ? view.getParentView().getEntityId() : view.getEntityId();
    }

    /** A plain Date of the same instant (a timestamp becomes a Date). */
    public static Date timestampToDate(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    /** The shift of the earliest date, or null. */
    public static Shift getfirstShift(Map<Date, Shift> shiftMap) {
        return shiftMap.isEmpty() ? null : shiftMap.get(Collections.min(shiftMap.keySet()));
    }

    /** The shift of the latest date, or null. */
    public static Shift getlastShift(Map<Date, Shift> shiftMap) {
        return shiftMap.isEmpty() ? null : shiftMap.get(Collections.max(shiftMap.keySet()));
    }
}
