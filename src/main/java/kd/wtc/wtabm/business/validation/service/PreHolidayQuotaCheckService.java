/*
 * Checks one apply-bill entry against the matched leave base setting and rejects it while a
 * configured pre-holiday leave type still has usable quota. validate() reads the base setting,
 * loads quota data through VaValidationService, indexes usable quota by deduction rule id, and
 * then walks the pre-type rows in order. When short quota is allowed, any positive balance
 * triggers the error. Otherwise the balance, converted to hours, must reach that type's minimum
 * holiday time. Any missing switch, setting or quota data returns an empty result, which lets the
 * entry pass.
 */
package kd.wtc.wtabm.business.validation.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.AbstractBillService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.common.bill.PreHolidayQuotaInfo;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * <p>
 * 前置假校验（前置假额度校验）
 *
 */
public class PreHolidayQuotaCheckService extends AbstractBillService {

    private static final Log LOG = LogFactory.getLog(PreHolidayQuotaCheckService.class);
    /**
     * The day-to-hour factor counts a day as a full 24 hours, not as a working-day length.
     */
    private static final BigDecimal HOURS_PER_DAY = BigDecimal.valueOf(24);

    public PreHolidayQuotaCheckService(BillValidationParams params) {
        super(params);
    }

    @Override
    public BillValidationResult validate() {
        LOG.debug("【前置假额度校验】billId:{}, entryId:{}", billId, entryId);
        BillValidationResult billValidationResult = new BillValidationResult();
        UnifyBillInfoContext infoContext = check.getInfoContext();
        // When the context does not ask for the pre-holiday check, an empty result is returned, so
        // the entry passes with no error.
        if (!infoContext.isCheckPreHoliday()) {
            return billValidationResult;
        }
        //基础设置/请假规则
        DynamicObject matchBaseSet = getMatchBaseSet();
        if (matchBaseSet == null) {
            return billValidationResult;
        }

        boolean isEnablePreType = matchBaseSet.getBoolean("enablepreva");
        DynamicObjectCollection preVaTypeColl = matchBaseSet.getDynamicObjectCollection("prevatypeentry");
        boolean isAllowQuotaShort = matchBaseSet.getBoolean("checkquotashort");
        // The enable switch and at least one pre-type row are both required; without either, the
        // entry passes.
        if (!isEnablePreType || WTCCollections.isEmpty(preVaTypeColl)) {
            return billValidationResult;
        }
        LOG.info("【前置假额度校验】开始校验，billId:{}, entryId:{}, isAllowQuotaShort:{}", billId, entryId, isAllowQuotaShort);
        PreHolidayQuotaInfo preHolidayQuotaInfo = VaValidationService.getPreHolidayQuotaInfo(billId, rowIndex, check);
        if (preHolidayQuotaInfo == null || preHolidayQuotaInfo.getUsableQuotaQueryResp() == null) {
            return billValidationResult;
        }
        Map<Long, Long> vaTypeIdDeductRuleIdMap = preHolidayQuotaInfo.getVaTypeIdDeductRuleIdMap();
        Map<Long, DynamicObject> vaTypeIdBaseSetMap = preHolidayQuotaInfo.getVaTypeIdBaseSetMap();
        // Both maps are keyed by leave type id: one leads to the deduction rule used for the quota
        // lookup, the other to the base setting holding the minimum time.
        if (WTCCollections.isEmpty(vaTypeIdDeductRuleIdMap) || WTCCollections.isEmpty(vaTypeIdBaseSetMap)) {
            return billValidationResult;
        }
        UsableQuotaQueryResp usableQuotaQueryResp = preHolidayQuotaInfo.getUsableQuotaQueryResp();
        List<UsableQuotaQueryResult> usableQuotaQueryResultList = usableQuotaQueryResp.getResult();
        if (WTCCollections.isEmpty(usableQuotaQueryResultList)) {
            return billValidationResult;
        }
        // 按扣减规则ID建立可用额度映射，重复时保留第一个
        Map<Long, UsableQuotaQueryResult> usableQuotaQueryResultMap = usableQuotaQueryResultList.stream()
            .filter(Objects::nonNull)
            .collect(Collectors.toMap(UsableQuotaQueryResult::getDeductionRuleId, v -> v, (v1, v2) -> v1));

        // Rows are visited in their configured order, and each error path breaks out of the loop,
        // so at most one PRE_QUOTA error is added per entry even when several types qualify.
        for (DynamicObject preVaTypeCollDy : preVaTypeColl) {
            DynamicObject preVaTypeDy = preVaTypeCollDy.getDynamicObject("prevatype");
            if (preVaTypeDy == null) {
                continue;
            }
            long preVaTypeId = preVaTypeDy.getLong("id");
            Long deductRuleId = vaTypeIdDeductRuleIdMap.get(preVaTypeId);
            // A missing or zero deduction rule id means this type has no quota link, so it cannot
            // block the entry.
            if (deductRuleId == null || deductRuleId == 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("【前置假额度校验】前置假类型preVaTypeId:{}无对应扣减规则，跳过", preVaTypeId);
                }
                continue;
            }
            UsableQuotaQueryResult usableQuotaQueryResult = usableQuotaQueryResultMap.get(deductRuleId);
            // Only a strictly positive balance counts; a zero, negative or absent result for the
            // rule lets this type pass.
            if (usableQuotaQueryResult == null || usableQuotaQueryResult.getUsable() == null || usableQuotaQueryResult.getUsable().compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("【前置假额度校验】前置假类型preVaTypeId:{}, deductRuleId:{}, usable:{}, unit:{}存在可用额度", preVaTypeId, deductRuleId,
                    usableQuotaQueryResult.getUsable(), usableQuotaQueryResult.getUnit());
            }
            String preVaTypeName = preVaTypeDy.getString("name");
            String applyVaTypeName = WTCDynamicObjectUtils.getBaseDataName(entryDy, checkEnum.getType());
            // The message names both the pre type and the type being applied for, read from
            // entryDy using checkEnum's type.
            String errorMsg = ResManager.loadKDString("存在【{0}】未休完，请优先使用完毕后，再申请【{1}】。",
                "PreHolidayQuotaCheckService_01", "wtc-wtabm-business", preVaTypeName, applyVaTypeName);
            DynamicObject preBaseSetDy = vaTypeIdBaseSetMap.get(preVaTypeId);
            // A lactation type or one with no base setting skips only the minimum time judgment;
            // when short quota is allowed, any positive balance blocks the entry.
            if (!isAllowQuotaShort && (preBaseSetDy == null || isLactation(preBaseSetDy))) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("【前置假额度校验】前置假类型preVaTypeId:{}无基础设置或者是哺乳假，跳过最小休假时间判断", preVaTypeId);
                }
                continue;
            }
            if (isAllowQuotaShort) {
                billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.PRE_QUOTA);
                break;
            }
            // 否则仅当可用额度不小于最小休假时间时提示
            String baseSetUnit = preBaseSetDy.getString("unit");
            BigDecimal baseSetMinTime = preBaseSetDy.getBigDecimal("minholidaytime");
            BigDecimal usable = usableQuotaQueryResult.getUsable();
            String unit = usableQuotaQueryResult.getUnit();
            // When no minimum time is configured, the type is skipped rather than treated as
            // having a minimum of zero.
            if (baseSetMinTime == null) {
                continue;
            }

            BigDecimal usableHours = convertToHours(unit, usable);
            BigDecimal baseSetMinTimeHours = convertToHours(baseSetUnit, baseSetMinTime);
            // Example: a usable 0.5 in the day unit is 12 hours; a minimum of 8 hours gives 12 >=
            // 8, which adds the error. A minimum of 1 day is 24 hours, so 12 < 24 passes and the
            // loop moves on.
            if (usableHours.compareTo(baseSetMinTimeHours) >= 0) {
                billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.PRE_QUOTA);
                break;
            }
        }

        return billValidationResult;
    }

    /**
     * Returns null when the base service reports failure; validate() treats null as a pass. On
     * success, the custom data is cast to the base setting.
     */
    private DynamicObject getMatchBaseSet() {
        BillPlanRuleBaseService baseService = new BillPlanRuleBaseService(params);
        BillValidationResult result = baseService.getBaseSetDy();
        if (!result.isSuccess()) {
            return null;
        }
        return (DynamicObject) result.getCustomData();
    }

    /**
     * 将时间转换为小时，天按照24小时计算
     * 
     * @param unit 单位
     * @param time 时间
     * @return 转换后的小时数
     */
    private BigDecimal convertToHours(String unit, BigDecimal time) {
        // A null unit or time yields zero hours. A null minimum-time unit therefore makes the
        // minimum 0, and any positive balance then meets it.
        if (unit == null || time == null) {
            return BigDecimal.ZERO;
        }
        // Only the day unit is scaled, for example 1.5 days becomes 36 hours.
        if (ApplyBillTimeUnitEnum.DAY.unit.equals(unit)) {
            return time.multiply(HOURS_PER_DAY);
        }
        // 默认按小时处理
        return time;
    }

    /**
     * A setting counts as lactation only when the special-holiday flag is set and the special day
     * type is "A"; either condition alone is not enough.
     */
    private boolean isLactation(DynamicObject baseSetDy) {
        String specialDayType = baseSetDy.getString("specialdaytype");
        boolean isSpecialHoliday = baseSetDy.getBoolean("isspecialholiday");
        return isSpecialHoliday && "A".equals(specialDayType);
    }
}
