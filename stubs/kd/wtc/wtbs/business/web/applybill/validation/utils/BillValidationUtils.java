// Stand-in for the product's validation helpers.
package kd.wtc.wtbs.business.web.applybill.validation.utils;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.common.model.evaluation.Shift;

public class BillValidationUtils {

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
