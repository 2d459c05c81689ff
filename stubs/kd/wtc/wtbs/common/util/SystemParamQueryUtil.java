// Stand-in for the product's bill system parameters, from the JVM's system properties.
package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class SystemParamQueryUtil {

    public static BillSystemParam getBillSystemParam() {
        return new BillSystemParam(WTCAppContextHelper.getWTCParamWithSystemCompat().getString("wtc.bill.systemdes", "0"));
    }

    /** Whether bills show the system's description ("1"). */
    public static class BillSystemParam {
        private final String systemdes;

        public BillSystemParam(String systemdes) {
            this.systemdes = systemdes;
        }

        public String getSystemdes() {
            return systemdes;
        }
    }
}
