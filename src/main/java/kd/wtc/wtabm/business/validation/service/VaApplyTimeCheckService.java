/*
 * Validates the requested duration of a leave bill entry and returns a BillValidationResult
 * carrying the computed time result. checkApplyTime(BillApplyTimeResult) is the entry point. It
 * first rejects the entry when no day falls in an allowed date range. Next the private overload
 * checks for a zero duration and the minimum and maximum limits from the employee's leave base
 * setting. Only if that passes, and the service is not in calculate-only mode, does checkApplySpan
 * require the duration to be a whole multiple of a step. The step comes from the quota deduction
 * rule or, failing that, from the base setting. All checks read the entry, its enum field mapping
 * and its row and bill identifiers from state inherited from AbstractBillService.
 */
package kd.wtc.wtabm.business.validation.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtbs.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.AbstractBillService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillDurationZeroCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * <p>休假单-申请时长校验服务类</p>
 *
 */
public class VaApplyTimeCheckService extends AbstractBillService {

    /**
     * 时长精度
     */
    private final int wtcAccuracy = check.getWtcAccuracy();
    /**
     * 舍入模式
     */
    private final RoundingMode roundingMode = check.getRoundingMode();

    /**
     * The field initializers for wtcAccuracy and roundingMode run only after super(params)
     * returns, so they rely on the superclass constructor having already set up the inherited
     * check object.
     */
    public VaApplyTimeCheckService(BillValidationParams params) {
        super(params);
    }

    /**
     * 休假单申请时长校验
     *
     * @param applyTimeResult 申请时长
     */
    public BillValidationResult checkApplyTime(BillApplyTimeResult applyTimeResult) {
        BillValidationResult billValidationResult = new BillValidationResult();
        // The time result is attached as custom data before any check, so callers get it back
        // whether validation passes or fails.
        billValidationResult.setCustomData(applyTimeResult);

        List<BillApplyDayTime> dayTimeDetails = applyTimeResult.getDayTimeDetails();
        // When there are no day details, the date-range check is skipped entirely and validation
        // goes straight to the duration checks.
        if (WTCCollections.isNotEmpty(dayTimeDetails)) {
            // 判断申请日期是否在可申请日期范围内
            List<BillApplyDayTime> satisfyDateRangeDays = dayTimeDetails.stream().filter(BillApplyDayTime::getSatisfyDateRange).collect(Collectors.toList());
            // The entry is rejected only when every day lies outside the allowed range. A single
            // qualifying day lets validation continue, and the early return skips all later
            // checks.
            if (WTCCollections.isEmpty(satisfyDateRangeDays)) {
                // 休假类型
                String vaTypeName = entryDy.getString(String.join(".", checkEnum.getType(), "name"));
                String message = VaKDStringHelper.notSatisfyDateRange(vaTypeName);
                // 不符合可申请时段，不进行后续校验
                billValidationResult.addEntryError(rowIndex, billId, entryId, message, BillValidFailEnum.DATERANGE);
                return billValidationResult;
            }
        }

        // 时长
        BigDecimal applyTime = applyTimeResult.getTimeByUnit();
        // 申请时长校验
        BillValidationResult timeCheckResult = checkApplyTime(applyTime);
        // The step check runs only when zero, minimum and maximum checks all passed; when
        // onlyCalApplyTime is set, the step check is skipped even on success.
        if (timeCheckResult.isSuccess() && !onlyCalApplyTime) {
            // 申请时长步长校验
            timeCheckResult = checkApplySpan(applyTimeResult);
        }
        // 绑定结果
        billValidationResult.merge(timeCheckResult);

        return billValidationResult;
    }

    /**
     * 申请时长校验
     *
     * @param applyTime 申请时长
     */
    private BillValidationResult checkApplyTime(BigDecimal applyTime) {
        BillValidationResult billValidationResult = new BillValidationResult();

        // 申请时长为0的校验不通过
        BillDurationZeroCheckService billDurationZeroValidation = new BillDurationZeroCheckService(params);
        // A zero duration fails here and returns at once, so the base setting is never loaded for
        // it.
        BillValidationResult zeroResult = billDurationZeroValidation.checkApplyTimeZero(applyTime);
        if (!zeroResult.isSuccess()) {
            billValidationResult.merge(zeroResult);
            return billValidationResult;
        }

        // 开始时间
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        // 结束时间
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        // Both dates are passed through timestampToDate before the lookup, so the base-setting
        // query receives values of type Date rather than raw timestamps.
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);

        // 休假类型
        long vaTypeId = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());
        // 获取适用版本的员工休假基础设置
        Map<Date, DynamicObject> baseSetDyMap = check.getBaseSetDy(attFileBoId, startDate, endDate, vaTypeId);
        // Uses the value of whichever entry the map's iterator yields first. An empty map would
        // throw NoSuchElementException, so the lookup must always return at least one version.
        DynamicObject baseSetDy = baseSetDyMap.entrySet().iterator().next().getValue();

        // 最小申请时长
        BigDecimal minApplyTime = baseSetDy.getBigDecimal(checkEnum.getApplyBillBaseSetEnum().getMinApplyTime());
        // 最小申请时长单位
        String unit = baseSetDy.getString(checkEnum.getApplyBillBaseSetEnum().getUnit());
        // BigDecimal.compareTo ignores scale, so 0.5 and 0.50 compare equal here. For example,
        // applyTime 0.25 against minApplyTime 0.50 fails with MINTIME.
        if (applyTime.compareTo(minApplyTime) < 0) {
            String timeWithUnit;
            // Unit "A" is shown as days and anything else as hours. stripTrailingZeros turns a
            // stored 0.50 into "0.5" in the message.
            if (StringUtils.equals(unit, "A")) {
                // 天
                timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s天",
                        "BillCommonCheckHelper_5",
                        "wtc-wtbs-business"), minApplyTime.stripTrailingZeros().toPlainString());
            } else {
                // 小时
                timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s小时",
                        "BillCommonCheckHelper_13",
                        "wtc-wtbs-business"), minApplyTime.stripTrailingZeros().toPlainString());
            }
            String errorMsg = String.format(ResManager.loadKDString("最小%1$s时长需大于等于%2$s。",
                    "BillCommonCheckHelper_14",
                    "wtc-wtbs-business"), UnifyBillEnum.VA.getDescriptionStr(), timeWithUnit);
            billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.MINTIME);

            return billValidationResult;
        }

        // 最大申请时长
        BigDecimal maxApplyTime = baseSetDy.getBigDecimal("maxholidaytime");
        // The maximum is rescaled to the configured accuracy before comparison. With accuracy 2,
        // for example, 5 becomes 5.00, and that scaled value also appears in the message.
        maxApplyTime = maxApplyTime.setScale(wtcAccuracy, roundingMode);
        // A maximum that is zero or negative after scaling means no limit is configured, so the
        // entry passes without an upper check.
        if (BigDecimal.ZERO.compareTo(maxApplyTime) >= 0) {
            // 最大申请时长未填写，不校验
            return billValidationResult;
        }

        // Only a strictly larger duration fails; a duration equal to the maximum is accepted.
        if (applyTime.compareTo(maxApplyTime) > 0) {
            String timeWithUnit;
            if (StringUtils.equals(unit, "A")) {
                timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s天",
                        "BillCommonCheckHelper_5",
                        "wtc-wtabm-business"), maxApplyTime);
            } else {
                timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s小时",
                        "BillCommonCheckHelper_13",
                        "wtc-wtabm-business"), maxApplyTime);
            }
            String errorMsg = String.format(ResManager.loadKDString("申请时长不可超过%1$s。",
                    "BillCommonCheckHelper_14", "wtc-wtabm-business"), timeWithUnit);
            billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.MAXTIME);

        }

        return billValidationResult;
    }

    /**
     * 申请时长步长校验
     */
    private BillValidationResult checkApplySpan(BillApplyTimeResult applyTimeResult) {
        BillValidationResult billValidationResult = new BillValidationResult();

        // 申请方式校验
        BillResponse billResponse = checkApplyMethod();
        // When the entry's start method does not match any allowed apply-time type, the step check
        // returns an empty, successful result. The method error itself is not added here.
        if (!billResponse.isSuccess()) {
            return billValidationResult;
        }

        BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(params);
        DynamicObject rule = billPlanRuleBaseService.getMatchRule();
        // Without a matching plan rule, the error is recorded at bill level through
        // addMainEntityError rather than against the entry row.
        if (rule == null) {
            // 未查到休假规则
            String errorMsg = ResManager.loadKDString("未查找到休假规则。", "VaInfoService_5", "wtc-wtabm-formplugin");
            // 添加主体数据错误
            billValidationResult.addMainEntityError(rowIndex, billId, errorMsg, null);
            return billValidationResult;
        }

        // 开始时间
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        // 结束时间
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);
        // 休假类型
        long vaTypeId = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());
        // 获取适用版本的员工休假基础设置
        Map<Date, DynamicObject> baseSetDyMap = check.getBaseSetDy(attFileBoId, startDate, endDate, vaTypeId);
        DynamicObject baseSetDy = baseSetDyMap.entrySet().iterator().next().getValue();

        // 是否额度扣减
        boolean isQuota = rule.getBoolean("isquota");
        // applySpan stays zero unless the quota deduction rule supplies a lower limit, and a zero
        // value sends control to the base-setting fallback below.
        BigDecimal applySpan = BigDecimal.ZERO;
        // 申请时长单位
        String unit = null;
        String errorMsg = null;
        BigDecimal applyTime = BigDecimal.ZERO;
        // 额度扣减
        if (isQuota) {
            // 扣减规则id
            Long deductruleBoID = rule.getLong("deductrule.id");

            // 适用版本
            Date useVersionDate = VaBaseService.getInstance().getUseVersionDate(entryDy, checkEnum);
            // 获取扣减规则时间版本
            DynamicObject[] vaRuleHisList = TimeSeqEntityGenerateUtils.getHisDyArr("wtp_qtdeducrule",
                    Sets.newHashSet(deductruleBoID), WTCDateUtils.toLocalDate(useVersionDate),
                    WTCDateUtils.toLocalDate(useVersionDate));
            // Only the first historical version of the deduction rule valid on the use-version
            // date is used; an empty or null array leaves no deduction rule.
            DynamicObject deductrule = (vaRuleHisList != null && vaRuleHisList.length > 0)
                    ? vaRuleHisList[0] : null;
            if (deductrule != null && deductrule.getBigDecimal("lowerlimit") != null) {
                // 申请时长步长
                applySpan = deductrule.getBigDecimal("lowerlimit");
                applySpan = applySpan == null ? BigDecimal.ZERO : applySpan.setScale(wtcAccuracy, roundingMode);
                // 申请时长单位
                unit = deductrule.getString("unit");
                String timeWithUnit;
                // The deduction rule's "D" unit is mapped to "A", and every other unit to "B". The
                // display branch below then picks the day or hour label, and the comparison uses
                // the day or hour value of the result.
                if (StringUtils.equals(unit, "D")) {
                    // 天
                    unit = "A";
                    applyTime = applyTimeResult.getValDay();
                    timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s天",
                            "BillCommonCheckHelper_5",
                            "wtc-wtabm-business"), applySpan);
                } else {
                    // 小时
                    unit = "B";
                    applyTime = applyTimeResult.getValHour();
                    timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s小时",
                            "BillCommonCheckHelper_13",
                            "wtc-wtabm-business"), applySpan);
                }
                // 申请时长不符合单位时长的整数倍。
                errorMsg = String.format(ResManager.loadKDString("申请时长不符合单位时长%1$s的整数倍。",
                        "VaEntityCheckService_11",
                        "wtc-wtabm-business"), timeWithUnit);
            }
        }

        // Reached when quota deduction is off, the rule has no lower limit, or that limit scales
        // to zero. The step then comes from the base setting, if its step is enabled.
        if (BigDecimal.ZERO.compareTo(applySpan) == 0) {
            // 是否启用了申请步长
            boolean isApplySpan = baseSetDy.getBoolean("isapplyspan");
            if (!isApplySpan) {
                return billValidationResult;
            }

            // 申请时长步长
            applySpan = baseSetDy.getBigDecimal("applyspan");
            applySpan = applySpan == null ? BigDecimal.ZERO : applySpan.setScale(wtcAccuracy, roundingMode);

            // In the fallback the duration comes from getTimeByUnit, the same value the min and
            // max checks used, rather than the day or hour split of the quota path.
            applyTime = applyTimeResult.getTimeByUnit();
            if (LOG.isDebugEnabled()) {
                LOG.debug("获取单位时长数值：applySpan:{}, applyTime:{}", applySpan, applyTime);
            }

            // 申请时长步长单位
            unit = baseSetDy.getString(checkEnum.getApplyBillBaseSetEnum().getUnit());
            // 申请时长不符合单位时长%1$s的整数倍。
            errorMsg = ResManager.loadKDString("申请时长不符合单位时长%1$s的整数倍。",
                    "VaEntityCheckService_11",
                    "wtc-wtabm-business");
        }
        // The duration is scaled to the same accuracy as the step, so rounding noise beyond that
        // precision cannot produce a spurious remainder.
        applyTime = applyTime.setScale(wtcAccuracy, roundingMode);
        // A step that is zero or negative disables the multiple check, so the result stays
        // successful.
        if (BigDecimal.ZERO.compareTo(applySpan) < 0) {
            String timeWithUnit;
            if (StringUtils.equals(unit, "A")) {
                // A天
                timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s天",
                        "BillCommonCheckHelper_5",
                        "wtc-wtabm-business"), applySpan);
            } else {
                // B小时
                timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s小时",
                        "BillCommonCheckHelper_13",
                        "wtc-wtabm-business"), applySpan);
            }
            // divideAndRemainder yields the integer quotient and the remainder. For example, 1.50
            // with step 0.50 leaves 0.00 and passes, while 1.25 with step 0.50 leaves 0.25 and
            // fails with TIMESTEP.
            BigDecimal[] quotientAndRemainder = applyTime.divideAndRemainder(applySpan);
            if (BigDecimal.ZERO.compareTo(quotientAndRemainder[1]) < 0) {
                // 申请时长不符合步长的整数倍。
                errorMsg = String.format(errorMsg, timeWithUnit);
                billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.TIMESTEP);
            }
        }
        return billValidationResult;
    }

    /**
     * 申请方式校验
     */
    private BillResponse checkApplyMethod() {

        // 申请时长类型
        String applytimetype = entryDy.getString(checkEnum.getType() + "." + "applytimetype");
        // 时间范围类型
        String startMethod = entryDy.getString(checkEnum.getStartMethod());
        ApplicationTypeEnum startMethodEnum = null;
        // 申请时长类型
        List<ApplicationTypeEnum> applyTypeEnums = ApplicationTypeEnum.parseStrToEnum(applytimetype);
        // The start method is mapped to its range-button enum. Its applyTimeTypeEnum is then
        // compared with each apply-time type allowed by the leave type.
        WtcTimeRangeBtnTypeEnum wtcTimeRangeBtnTypeEnum = WtcTimeRangeBtnTypeEnum.getEnumByValue(startMethod);
        StringBuilder typeStr = new StringBuilder();
        // The loop keeps going after a match, so typeStr always lists every allowed type, each
        // followed by the separator "、".
        for (ApplicationTypeEnum applyTypeEnum : applyTypeEnums) {
            if (applyTypeEnum.equals(wtcTimeRangeBtnTypeEnum.applyTimeTypeEnum)) {
                // 匹配是否为命中申请时间范围类型
                startMethodEnum = applyTypeEnum;
            }
            // 拼接可用申请方式
            typeStr.append(applyTypeEnum.getDescription()).append("、");
        }

        // An empty allowed-type list always succeeds. Otherwise a missing match fails, and
        // substring drops the trailing separator, turning "X、Y、" into "X、Y".
        if (startMethodEnum == null && typeStr.length() > 0) {
            String errorMsg = String.format(ResManager.loadKDString("休假时间请按%1$s的方式申请。",
                    "VaEntityCheckService_10",
                    "wtc-wtabm-business"), typeStr.substring(0, typeStr.length() - 1));
            List<String> msg = WTCCollections.modifiableList(errorMsg);
            // The METHOD error is wrapped with id 0 and keyed under index 0 in the map handed to
            // BillResponse.error.
            List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(new ValidateErrorInfo(0L, BillValidFailEnum.METHOD, msg));
            Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableMap(0, errInfos);
            return BillResponse.error(null, msg, validErrorInfoMap);
        }
        return BillResponse.success();
    }
}
