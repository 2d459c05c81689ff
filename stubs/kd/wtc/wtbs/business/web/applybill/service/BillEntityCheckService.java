// Stand-in for the product's per-entry bill check service.
package kd.wtc.wtbs.business.web.applybill.service;

public class BillEntityCheckService {

    /** Whole-day and half-day entries take their rules and versions from their start date (false: end date). */
    public static boolean getCheckStartOrEnd() {
        return true;
    }
}
