/*
 * Static factories for batch leave messages, each loading one text by a fixed BatchVaKDString_N
 * key under SYSTEM_TYPE. The four methods documented with placeholders pass no arguments, so their
 * texts come back with {0} and {1} still in them. outMaxDateRange, outMaxCountEntry and
 * totalPersonLbl fill {0} themselves.
 */
package kd.wtc.wtabm.common.constants.batch;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批量休假的多语言提示文本
 */
public class BatchVaKDString {
    /**
     * A different group from the one VaKDStringHelper uses, so these keys resolve separately.
     */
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

    /**
     * {0}：考勤档案名称，{1}：考勤档案编号
     */
    public static String attFileDiscard() {
        return ResManager.loadKDString("{0}（{1}）的考勤档案已废弃。", "BatchVaKDString_3", SYSTEM_TYPE);
    }

    /**
     * Same message as attFileDiscard, without the name and number.
     */
    public static String attFileDiscardNoName() {
        return ResManager.loadKDString("考勤档案已废弃。", "BatchVaKDString_4", SYSTEM_TYPE);
    }

    public static String exception() {
        return ResManager.loadKDString("批量休假校验异常，请稍后再试。", "BatchVaKDString_5", SYSTEM_TYPE);
    }

    public static String mustOneVaPerson() {
        return ResManager.loadKDString("请至少添加一位休假人员。", "BatchVaKDString_6", SYSTEM_TYPE);
    }

    /**
     * outMaxDateRange(31) yields a text saying the start to end date may not exceed 31 days.
     */
    public static String outMaxDateRange(int maxDateRange) {
        return ResManager.loadKDString("休假开始日期至结束日期不能超过{0}天。", "BatchVaKDString_7", SYSTEM_TYPE, maxDateRange);
    }

    public static String outMaxCountEntry(int maxCount) {
        return ResManager.loadKDString("休假人员最多{0}条。", "BatchVaKDString_8", SYSTEM_TYPE, maxCount);
    }

    /**
     * countPerson fills {0}; the label reads as a total count of persons.
     */
    public static String totalPersonLbl(int countPerson) {
        return ResManager.loadKDString("共{0}人", "BatchVaKDString_9", SYSTEM_TYPE, countPerson);
    }

    public static String pleaseInputVaInfo() {
        return ResManager.loadKDString("请填写休假信息。", "BatchVaKDString_10", SYSTEM_TYPE);
    }
}
