/*
 * Gives static methods that each load one localized message through ResManager.loadKDString. Each
 * uses a fixed VaKDStringHelper_N key and the SYSTEM_TYPE group, with any arguments filling {0},
 * {1} and so on. No state is kept beyond that constant, and each call goes back to ResManager.
 * Other code builds on these; VaCommonService.getMsg, for example, prefixes entityNumber to a
 * message.
 */
package kd.wtc.wtabm.business.vaapply;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;

/**
 * 休假模块的多语言提示文本
 */
public class VaKDStringHelper {
    /**
     * Every key here is looked up within this group, so changing it moves all messages of this
     * class at once.
     */
    private static final String SYSTEM_TYPE = "wtc-wtabm-business";

    /**
     * billName fills {0}; the text says the current bill of that name cannot be changed.
     */
    public static String canNotChange(String billName) {
        return ResManager.loadKDString("当前{0}不可变更。", "VaKDStringHelper_0", SYSTEM_TYPE, billName);
    }

    /**
     * {0} appears twice and both take billName; the text says the changed time may not leave the
     * original bill's time range.
     */
    public static String changedOverTimePeriod(String billName) {
        return ResManager.loadKDString("变更后的{0}时间不能超出原{0}的时间范围。", "VaKDStringHelper_1", SYSTEM_TYPE, billName);
    }

    public static String changedTimePeriod(String billName) {
        return ResManager.loadKDString("{0}不允许变更时间。", "VaKDStringHelper_2", SYSTEM_TYPE, billName);
    }

    /**
     * billName fills {0} and vaTypeName fills {1}; the text says the bill may not be changed to
     * that leave type.
     */
    public static String changedVaType(String billName, String vaTypeName) {
        return ResManager.loadKDString("{0}不允许变更为休假类型“{1}”。", "VaKDStringHelper_3", SYSTEM_TYPE, billName, vaTypeName);
    }

    /**
     * The text says the named leave type computes its duration by day, so it cannot be applied for
     * by a custom period.
     */
    public static String checkCalcTypeFail(String vaTypeName) {
        return ResManager.loadKDString("休假类型“{0}”按天计算时长，不能按自定义时段申请。", "VaKDStringHelper_4", SYSTEM_TYPE, vaTypeName);
    }

    public static String dataNotExistFail() {
        return ResManager.loadKDString("数据不存在，可能已被删除。", "VaKDStringHelper_5", SYSTEM_TYPE);
    }

    public static String dayUpTrim() {
        // Label for the first half of the day; dayDownTrim below gives the second half.
        return ResManager.loadKDString("上半天", "VaKDStringHelper_6", SYSTEM_TYPE);
    }

    public static String dayDownTrim() {
        return ResManager.loadKDString("下半天", "VaKDStringHelper_7", SYSTEM_TYPE);
    }

    public static String detailMust() {
        return ResManager.loadKDString("请填写休假明细。", "VaKDStringHelper_8", SYSTEM_TYPE);
    }

    /**
     * rowIndex fills {0}, so entityNumber(3) yields the text for row 3.
     */
    public static String entityNumber(int rowIndex) {
        return ResManager.loadKDString("第{0}行", "VaKDStringHelper_9", SYSTEM_TYPE, rowIndex);
    }

    public static String entryMust() {
        return ResManager.loadKDString("请至少填写一条休假信息。", "VaKDStringHelper_10", SYSTEM_TYPE);
    }

    /**
     * The arguments fill {0} to {3} in this order: number of fetuses, birth date, end of the
     * nursing period and daily nursing hours.
     */
    public static String lactationDesc(int fetuses, String bornDate, String lactationEndDate, BigDecimal offTimePerDay) {
        return ResManager.loadKDString("胎数：{0}，出生日期：{1}，哺乳期结束日期：{2}，每日哺乳时长：{3}小时", "VaKDStringHelper_11", SYSTEM_TYPE, fetuses, bornDate, lactationEndDate, offTimePerDay);
    }

    public static String mustDefaultInput() {
        return ResManager.loadKDString("请填写必录项。", "VaKDStringHelper_12", SYSTEM_TYPE);
    }

    public static String mustInput(String fieldName) {
        return ResManager.loadKDString("请填写“{0}”。", "VaKDStringHelper_13", SYSTEM_TYPE, fieldName);
    }

    public static String notExists() {
        return ResManager.loadKDString("数据不存在。", "VaKDStringHelper_14", SYSTEM_TYPE);
    }

    /**
     * Names the missing field, unlike the argument-free overload above.
     */
    public static String notExists(String fieldName) {
        return ResManager.loadKDString("“{0}”的值不存在。", "VaKDStringHelper_15", SYSTEM_TYPE, fieldName);
    }

    public static String notFindRuleCantChange(String billName) {
        return ResManager.loadKDString("未匹配到{0}规则，不能变更。", "VaKDStringHelper_16", SYSTEM_TYPE, billName);
    }

    public static String notSatisfyDateRange(String vaTypeName) {
        return ResManager.loadKDString("休假日期不在休假类型“{0}”的可申请日期范围内。", "VaKDStringHelper_17", SYSTEM_TYPE, vaTypeName);
    }

    public static String queryPersonFail() {
        return ResManager.loadKDString("查询休假人员信息失败。", "VaKDStringHelper_18", SYSTEM_TYPE);
    }

    public static String queryVaTypeFail() {
        return ResManager.loadKDString("查询休假类型失败。", "VaKDStringHelper_19", SYSTEM_TYPE);
    }

    /**
     * Three overlap messages follow: with other bills in the same submission, with other entries
     * of this bill, and with a stored bill whose number fills {0}.
     */
    public static String repeatWithAddedBill() {
        return ResManager.loadKDString("与本次提交的其他单据的休假时间重叠。", "VaKDStringHelper_20", SYSTEM_TYPE);
    }

    public static String repeatWithAddedEntry() {
        return ResManager.loadKDString("与本单其他分录的休假时间重叠。", "VaKDStringHelper_21", SYSTEM_TYPE);
    }

    public static String repeatWithHisBill(String billNo) {
        return ResManager.loadKDString("与单据{0}的休假时间重叠。", "VaKDStringHelper_22", SYSTEM_TYPE, billNo);
    }

    /**
     * The next five texts pair start and end methods. A custom start allows only a custom end, and
     * a full-day start only a full-day end. A first-half or second-half start allows either half
     * as the end, but a second-half start that stays within one day allows only a second-half end.
     */
    public static String startMethodCustomCheck() {
        return ResManager.loadKDString("休假方式（开始）为自定义时，休假方式（结束）只能为自定义。", "VaKDStringHelper_23", SYSTEM_TYPE);
    }

    public static String startMethodDayCheck() {
        return ResManager.loadKDString("休假方式（开始）为全天时，休假方式（结束）只能为全天。", "VaKDStringHelper_24", SYSTEM_TYPE);
    }

    public static String startMethodHalfDownCheck() {
        return ResManager.loadKDString("休假方式（开始）为下半天时，休假方式（结束）只能为上半天或下半天。", "VaKDStringHelper_25", SYSTEM_TYPE);
    }

    public static String startMethodHalfDownNoCrossDayCheck() {
        return ResManager.loadKDString("休假方式（开始）为下半天且不跨天时，休假方式（结束）只能为下半天。", "VaKDStringHelper_26", SYSTEM_TYPE);
    }

    public static String startMethodHalfUpCheck() {
        return ResManager.loadKDString("休假方式（开始）为上半天时，休假方式（结束）只能为上半天或下半天。", "VaKDStringHelper_27", SYSTEM_TYPE);
    }

    /**
     * With a full-day or half-day start, the start time must be a short date such as 2023-03-01.
     */
    public static String startMethodNoCustomDatePattern() {
        return ResManager.loadKDString("休假方式（开始）等于全天/上半天/下半天时，“休假开始时间”格式仅能为短日期（如：2023-03-01）。", "VaKDStringHelper_28", SYSTEM_TYPE);
    }

    /**
     * Same text as vaTimePeriodValid, but under a separate key.
     */
    public static String startTimeAfterEndTime() {
        return ResManager.loadKDString("休假开始时间不能晚于休假结束时间。", "VaKDStringHelper_29", SYSTEM_TYPE);
    }

    /**
     * The three status texts say only draft bills may be deleted, modified or submitted.
     */
    public static String statusCheckForDelete() {
        return ResManager.loadKDString("只有暂存状态的单据才能删除。", "VaKDStringHelper_30", SYSTEM_TYPE);
    }

    public static String statusCheckForModify() {
        return ResManager.loadKDString("只有暂存状态的单据才能修改。", "VaKDStringHelper_31", SYSTEM_TYPE);
    }

    public static String statusCheckForSubmit() {
        return ResManager.loadKDString("只有暂存状态的单据才能提交。", "VaKDStringHelper_32", SYSTEM_TYPE);
    }

    /**
     * Together with tryLockErr, covers a failed quota freeze and a quota currently in use, with a
     * prompt to retry later.
     */
    public static String tryFrozenDefault() {
        return ResManager.loadKDString("休假额度冻结失败。", "VaKDStringHelper_33", SYSTEM_TYPE);
    }

    public static String tryLockErr() {
        return ResManager.loadKDString("休假额度正被占用，请稍后再试。", "VaKDStringHelper_34", SYSTEM_TYPE);
    }

    public static String vaTimePeriodMustInput() {
        return ResManager.loadKDString("请填写休假时段。", "VaKDStringHelper_35", SYSTEM_TYPE);
    }

    public static String vaTimePeriodValid() {
        return ResManager.loadKDString("休假开始时间不能晚于休假结束时间。", "VaKDStringHelper_36", SYSTEM_TYPE);
    }

    public static String vaTypeMustInput() {
        return ResManager.loadKDString("请选择休假类型。", "VaKDStringHelper_37", SYSTEM_TYPE);
    }

    public static String vacationTypeCheckErr() {
        return ResManager.loadKDString("休假类型校验失败。", "VaKDStringHelper_38", SYSTEM_TYPE);
    }
}
