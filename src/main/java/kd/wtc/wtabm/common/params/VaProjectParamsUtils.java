package kd.wtc.wtabm.common.params;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * 休假模块的项目参数
 */
public class VaProjectParamsUtils {

    /**
     * 批量休假是否限制在管理组织范围内，默认不限制
     */
    public static boolean batchVaAdminOrgLimit() {
        return Boolean.parseBoolean(WTCAppContextHelper.getWTCParamWithSystemCompat()
                .getString("wtc.wtabm.batchva.adminorglimit", "false"));
    }
}
