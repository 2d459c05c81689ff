// Stand-in for the product's shared texts.
package kd.wtc.wtbs.common.constants;

import kd.bos.dataentity.resource.ResManager;

public class WTCBaseKDString {

    /** {0}: the usable quota with its unit. */
    public static String getQuotaFmt() {
        return ResManager.loadKDString("剩余额度：{0}", "WTCBaseKDString_0", "wtc-wtbs-common");
    }
}
