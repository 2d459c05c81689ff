package kd.wtc.wtabm.common.constants.batch;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批量休假的多语言提示文本
 */
public class BatchVaKDString {
    private static final String SYSTEM_TYPE = "wtc-wtabm-common";

    /**
     * {0}：重叠的分录行号
     */
    public static String repeatCurrEntry() {
        return ResManager.loadKDString("与第{0}行的休假时间重叠。", "BatchVaKDString_0", SYSTEM_TYPE);
    }

    /**
     * {0}：单据名称，{1}：批量单据编号
     */
    public static String repeatHisBatch() {
        return ResManager.loadKDString("与{0}{1}的休假时间重叠。", "BatchVaKDString_1", SYSTEM_TYPE);
    }

    /**
     * {0}：休假类型名称
     */
    public static String notSupportVaType() {
        return ResManager.loadKDString("“{0}”为特殊假，暂不支持批量申请。", "BatchVaKDString_2", SYSTEM_TYPE);
    }
}
