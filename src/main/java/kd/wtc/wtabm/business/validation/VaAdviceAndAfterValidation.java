/*
 * Enforces the advance and delay limits from the base settings on bills. maxAdvancePeriodCheck
 * keeps the bills isNeedCheck approves and maps each limit kind to three base-set field names:
 * unit, offset and control flag. MAX_ADVANCE is always mapped, with ADVANCE and AFTER added for
 * batch-source bills. It builds one BillServiceBaseNewSetInfo per entry whose base setting loads,
 * and BillBaseStateLessService evaluates them all in one call. Batch bills first pass through
 * checkAdvanceAndAfterAll, which can end the run early; each failed MAX_ADVANCE response then
 * becomes errors on every entry of its bill via buildResult.
 */
package kd.wtc.wtabm.business.validation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 场景化-提前、延后校验
 *
 */
public class VaAdviceAndAfterValidation extends AbstractBillValidation {

    public static VaAdviceAndAfterValidation newInstance() {
        return new VaAdviceAndAfterValidation();
    }

    @Override
    protected BillResponse doValidate() {
        // All work is delegated; the response wraps whatever errors the check collects, and an
        // empty result means success.
        return BillResponse.of(maxAdvancePeriodCheck());
    }

    /**
     *  @desc  根据基础设置提前最大时长进行单据校验
     *
     */
    private BillValidationResult maxAdvancePeriodCheck() {
        BillValidationResult billValidationResult = new BillValidationResult();
        // 过滤需要校验的单据
        List<DynamicObject> checkDys = new ArrayList<>(dyList.size());
        // Bills that isNeedCheck rejects for the init call chain are never examined, not even for
        // base-set lookup errors.
        for (DynamicObject dynamicObject : dyList) {
            // 是否需要校验
            if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                checkDys.add(dynamicObject);
            }
        }
        // 没有需要校验的单据 直接返回
        if (WTCCollections.isEmpty(checkDys)) {
            // With nothing to check, the base-set lookups and the service call are skipped and an
            // empty result is returned.
            return billValidationResult;
        }

        // 存储需要调用基础设置接口进行校验的参数信息
        List<BillServiceBaseNewSetInfo> baseSetQuery = new ArrayList<>(10);
        // The inner map values are field names that the service reads from the base-setting object
        // for each limit kind.
        Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> advanceAndAfterInfo = new HashMap<>(16);

        Map<BillAdvanceAfterFieldEnum, String> maxField = new HashMap<>(16);
        maxField.put(BillAdvanceAfterFieldEnum.UNIT, "aheadmaxunit");
        maxField.put(BillAdvanceAfterFieldEnum.OFFSET, "aheadmaxval");
        maxField.put(BillAdvanceAfterFieldEnum.CTRL, "isaheadmax");
        advanceAndAfterInfo.put(BillAdvanceAfterEnum.MAX_ADVANCE, maxField);
        // 批量单据额外校验提前、延后
        if (BillSourceTypeEnum.BATCH == applyAttr.getSourceType()) {
            // 提前
            Map<BillAdvanceAfterFieldEnum, String> advField = new HashMap<>(16);
            advField.put(BillAdvanceAfterFieldEnum.UNIT, "aheadperiod");
            advField.put(BillAdvanceAfterFieldEnum.OFFSET, "maxaheadtime_real");
            advField.put(BillAdvanceAfterFieldEnum.CTRL, "isahead");
            advanceAndAfterInfo.put(BillAdvanceAfterEnum.ADVANCE, advField);
            // 延后
            Map<BillAdvanceAfterFieldEnum, String> afterField = new HashMap<>(16);
            afterField.put(BillAdvanceAfterFieldEnum.UNIT, "repairperiod");
            afterField.put(BillAdvanceAfterFieldEnum.OFFSET, "maxrepairtime_real");
            afterField.put(BillAdvanceAfterFieldEnum.CTRL, "isrepair");
            advanceAndAfterInfo.put(BillAdvanceAfterEnum.AFTER, afterField);
        }

        // One query element is added per entry, not per bill. Entries whose base setting fails to
        // load add an error and no element, so response positions need not match entry positions.
        for (DynamicObject dynamicObject : checkDys) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());
            long employeeBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "employee");

            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection(
                "entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);

                // Both dates must be set, or getTime throws. The copies are later replaced for
                // custom time ranges.
                Date endDutyDate = new Date(entry.getDate(checkEnum.getEndDate()).getTime());
                Date startDutyDate = new Date(entry.getDate(checkEnum.getStartDate()).getTime());
                // 自定义时段按归属日期校验
                if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entry.getString(checkEnum.getStartMethod()))) {
                    endDutyDate = new Date(entry.getDate(checkEnum.getOwndate()).getTime());
                    startDutyDate = new Date(entry.getDate(checkEnum.getOwndate()).getTime());
                }

                // Must run before BillPlanRuleBaseService is built from param, so the base-setting
                // lookup sees this entry's parameters.
                resetEntryParams(attFileBoId, dynamicObject, entry, index);
                BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(param);
                BillValidationResult result = billPlanRuleBaseService.getBaseSetDy();
                // On success, the custom data is taken to be the base-setting DynamicObject. On
                // failure, the lookup error is merged and the entry takes no part in the limit
                // check.
                if (result.isSuccess()) {
                    DynamicObject baseSetDy = (DynamicObject) result.getCustomData();
                    BillServiceBaseNewSetInfo baseSetInfo = new BillServiceBaseNewSetInfo();
                    baseSetInfo.setBaseSetDy(baseSetDy);
                    baseSetInfo.setAttFileBoId(attFileBoId);
                    baseSetInfo.setEmployeeBoId(employeeBoId);
                    baseSetInfo.setCheckDates(WTCDateUtils.getLocalDateRange(startDutyDate, endDutyDate));
                    // The whole bill is attached, so a failed response later maps back to all of
                    // that bill's entries through buildResult.
                    baseSetInfo.setBillDy(dynamicObject);
                    baseSetQuery.add(baseSetInfo);
                } else {
                    billValidationResult.merge(result);
                }
            }
        }

        // 查询基础设置里的信息 对最大提前时长进行校验
        BillBaseStateLessService service = new BillBaseStateLessService();
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> billAdvanceAfterEnumListMap =
            service.checkAdvanceAfter(baseSetQuery, advanceAndAfterInfo);
        // For batch bills, any failure from the combined advance and delay check is returned at
        // once, and the maximum-advance errors are then not evaluated.
        if (BillSourceTypeEnum.BATCH == applyAttr.getSourceType()) {
            BillValidationResult checkResult = checkAdvanceAndAfterAll(billAdvanceAfterEnumListMap);
            if (!checkResult.isSuccess()) {
                billValidationResult.merge(checkResult);
                return billValidationResult;
            }
        }

        // A missing or empty list returns only the errors gathered so far, such as base-setting
        // lookup failures.
        List<BillServiceAdvAfterResp> resps = billAdvanceAfterEnumListMap.get(BillAdvanceAfterEnum.MAX_ADVANCE);
        if (WTCCollections.isEmpty(resps)) {
            return billValidationResult;
        }

        for (int index = 0; index < resps.size(); index++) {
            BillServiceAdvAfterResp limitResp = resps.get(index);
            // Null responses and passing responses add nothing.
            if (limitResp != null && !limitResp.isPassCheck()) {
                String failMsg = "";
                String maxLimitUnit = limitResp.getLimitUnit();
                BillPeriodInfoResp billPeriodInfoResp = limitResp.getBillPeriodInfoResp();
                // A PERIOD limit with period info uses the service's own tip text. Otherwise the
                // text is built from number and unit; for example, limit 3 with the DAY unit fills
                // the natural-day message with 3. Batch bills wrap it with
                // BatchBillKDString.maxPro, other bills with the localized resource message.
                if (HRStringUtils.equals(maxLimitUnit, BaseSetUnitTypeEnum.PERIOD.getCode())
                    && billPeriodInfoResp != null) {
                    failMsg = billPeriodInfoResp.getTipInfo();
                } else {
                    Integer maxLimitNum = limitResp.getLimitNum();
                    String info = buildUnitInfoByBaseSet(maxLimitNum, maxLimitUnit);
                    if (BillSourceTypeEnum.BATCH == applyAttr.getSourceType()) {
                        failMsg = BatchBillKDString.maxPro(info);
                    } else {
                        failMsg = ResManager.loadKDString("已超出提单日期范围限制，最多只能提交{0}内的申请。",
                            "VaBillCheckService_3", "wtc-wtabm-business", info);
                    }
                }
                // The message is applied to every entry of the response's bill, not only the entry
                // that produced the response.
                billValidationResult.merge(buildResult(limitResp.getBillDy(), failMsg));
            }
        }
        return billValidationResult;
    }

    /**
     * 批量单据：提前与延后均不满足时报错，期间单位时返回期间提示信息
     *
     */
    private BillValidationResult checkAdvanceAndAfterAll(Map<BillAdvanceAfterEnum,
        List<BillServiceAdvAfterResp>> billAdvanceAfterEnumListMap) {

        // The lists are paired by position: the loop runs over the after-list size and reads the
        // advance response at the same index, so the advance list must be at least as long.
        List<BillServiceAdvAfterResp> advanceResps = billAdvanceAfterEnumListMap.get(BillAdvanceAfterEnum.ADVANCE);
        List<BillServiceAdvAfterResp> afterResps = billAdvanceAfterEnumListMap.get(BillAdvanceAfterEnum.AFTER);
        BillValidationResult billValidationResult = new BillValidationResult();
        for (int index = 0; index < afterResps.size(); index++) {
            String failMsg = "";
            BillServiceAdvAfterResp advanceResp = advanceResps.get(index);
            BillServiceAdvAfterResp afterResp = afterResps.get(index);
            // 提前和延后都不满足
            if (HRStringUtils.isEmpty(failMsg) && !afterResp.isPassCheck() && !advanceResp.isPassCheck()) {
                String advInfo = buildUnitInfoByBaseSet(advanceResp.getLimitNum(),
                    advanceResp.getLimitUnit());
                String afterInfo = buildUnitInfoByBaseSet(afterResp.getLimitNum(), afterResp.getLimitUnit());
                failMsg = BatchBillKDString.notMatchAdvAfter(advInfo, afterInfo);
                billValidationResult.merge(buildResult(advanceResp.getBillDy(), failMsg));
                if (!billValidationResult.isSuccess()) {
                    return billValidationResult;
                }
            }
            // This branch ignores isPassCheck. A PERIOD-unit response carrying period info always
            // contributes its tip, the advance response taking precedence over the after response
            // at the same index.
            if (HRStringUtils.equals(advanceResp.getLimitUnit(),
                BaseSetUnitTypeEnum.PERIOD.getCode())
                && advanceResp.getBillPeriodInfoResp() != null) {
                failMsg = advanceResp.getBillPeriodInfoResp().getTipInfo();
                billValidationResult.merge(buildResult(advanceResp.getBillDy(), failMsg));
            } else if (HRStringUtils.equals(afterResp.getLimitUnit(), BaseSetUnitTypeEnum.PERIOD.getCode())
                && afterResp.getBillPeriodInfoResp() != null) {
                failMsg = afterResp.getBillPeriodInfoResp().getTipInfo();
                billValidationResult.merge(buildResult(afterResp.getBillDy(), failMsg));
            }
            // Any message ends the loop at that index, so later pairs are not examined and the
            // errors come from one position only.
            if (HRStringUtils.isNotEmpty(failMsg)) {
                return billValidationResult;
            }

        }

        // Reached only when no pair failed both limits and none used a PERIOD unit with period
        // info, so the result is empty.
        return billValidationResult;
    }


    private BillValidationResult buildResult(DynamicObject billDy, String msg) {
        BillValidationResult billValidationResult = new BillValidationResult();
        // An empty message returns an empty result without touching the bill's entries.
        if (WTCStringUtils.isNotEmpty(msg)) {
            long billId = billDy.getLong("id");
            DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryColl.size(); index++) {
                DynamicObject entryDy = entryColl.get(index);
                long entryId = entryDy.getLong("id");
                // Each entry is keyed by its index within this bill and tagged MAX_LIMIT_ADVANCE,
                // whichever limit kind failed.
                billValidationResult.addEntryError(index, billId, entryId, msg, BillValidFailEnum.MAX_LIMIT_ADVANCE);
            }
        }
        return billValidationResult;
    }

    /**
     *  @desc 根据基础设置组装单位信息
     *
     */
    private static String buildUnitInfoByBaseSet(
        Integer failCheckAdvanceAfterNum, String failCheckAdvanceAfterUnit) {
        // An unknown or null unit matches no branch and returns the empty string, leaving the
        // limit text blank in the final message.
        String info = "";
        // Each known unit picks its own localized resource key, with the limit number substituted
        // as the only argument.
        if (BaseSetUnitTypeEnum.DAY.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个自然日", "BustripEntityCheckService_3", "wtc-wtabm-business", failCheckAdvanceAfterNum);
        } else if (BaseSetUnitTypeEnum.MONTH.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个月", "BustripEntityCheckService_4", "wtc-wtabm-business", failCheckAdvanceAfterNum);
        } else if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个考勤期间", "BustripEntityCheckService_5", "wtc-wtabm-business", failCheckAdvanceAfterNum);
        } else if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个工作日", "BustripEntityCheckService_6", "wtc-wtabm-business", failCheckAdvanceAfterNum);
        }
        return info;
    }

}
