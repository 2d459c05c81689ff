/*
 * Checks leave bill entries for overlapping time, either among the bills submitted together or
 * between them and historical bills, and then merges in the lactation daily-quota check from
 * BreastfeedingLeaveService. Each public check drops bills flagged isnotleave and converts the
 * rest to VaBillVo through VaApplyQueryService. It then calls checkRepeat, which groups entries by
 * employee and uses judgeNeedCheckRepeat to decide whether a pair needs comparing. A pair is
 * compared either by day and half-day method or by clock time against shifts, which are loaded
 * once for the whole date span. The isBatchVa field is overwritten by every public call and read
 * later while messages are built, and any exception turns into one error message per current bill.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleQuery;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleResp;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.vaplan.VaPlanQueryService;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtabm.common.entity.vaapply.VaRepeatParam;
import kd.wtc.wtabm.common.entity.vaapply.VaRepeatParseVo;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.BillVo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 休假单重叠校验服务
 *
 */
public class VaBillRepeatService {

    private static final Log LOG = LogFactory.getLog(VaBillRepeatService.class);

    /**
     * Created on first use by getBreastfeedingLeaveService and then reused by every later check on
     * this instance.
     */
    private BreastfeedingLeaveService breastfeedingLeaveService;

    /**
     * Set at the start of each public check from the bill source type; repeatMessageResp reads it,
     * so messages follow the source of the most recent public call.
     */
    private boolean isBatchVa = false;

    /**
     * 休假单暂存校验
     *
     * @param repeatParam 重叠校验参数
     * @return BillFailInfo
     */
    public BillFailInfo checkStagingBillRepeat(VaRepeatExtensionParam repeatParam) {
        // Compares the submitted bills with each other, or, for a batch that carries existing
        // bills, with those bills. It returns a BillFailInfo with no errors when nothing is left
        // to check.
        isBatchVa = BillSourceTypeEnum.BATCH == repeatParam.getBillSourceType();
        BillFailInfo emptyFailInfo = new BillFailInfo(Maps.newHashMapWithExpectedSize(16));
        List<DynamicObject> dyList = repeatParam.getDyList();
        // Bills flagged isnotleave take no part in overlap checks; if every bill is flagged, the
        // empty result is returned at once.
        dyList = dyList.stream().filter(dy -> !dy.getBoolean("isnotleave")).collect(Collectors.toList());
        if (WTCCollections.isEmpty(dyList)) {
            return emptyFailInfo;
        }
        List<DynamicObject> leaveBills = new ArrayList<>();
        //批量加已有单据
        if (isBatchVa && WTCCollections.isNotEmpty(repeatParam.getExpandBillDys())) {
            // In a batch, the existing bills become the comparison target; if all of them are
            // flagged isnotleave, the method returns before even the submitted bills are compared
            // with each other.
            leaveBills = repeatParam.getExpandBillDys().stream().filter(dy -> !dy.getBoolean("isnotleave")).collect(Collectors.toList());
            if (WTCCollections.isEmpty(leaveBills)) {
                return emptyFailInfo;
            }
        }
        // Counts all entries so that one id request covers them; only entries whose id is still 0
        // use an id, so some ids may go unused.
        int entrySize = 0;
        for (DynamicObject dyObject : dyList) {
            DynamicObjectCollection entries = dyObject.getDynamicObjectCollection("entryentity");
            entrySize += entries.size();
        }
        // 为id为0的分录补充全局id
        long[] ids = DB.genGlobalLongIds(entrySize);
        int index = 0;
        for (DynamicObject dyObject : dyList) {
            DynamicObjectCollection entries = dyObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entries) {
                if (entry.getLong("id") == 0L) {
                    entry.set("id", ids[index]);
                    index++;
                }
            }
        }
        VaApplyQueryService queryService = new VaApplyQueryService();
        // Conversion runs after the ids are assigned, so the VaBillVo entries carry the new ids.
        List<VaBillVo> curVaBillVos = queryService.convertTo(dyList, Maps.newHashMap());
        // By default the target list is the submitted list itself, so each bill is compared with
        // its siblings, and entries meeting themselves are skipped by id.
        List<VaBillVo> targetVaBillVos = curVaBillVos;
        if (BillSourceTypeEnum.BATCH == repeatParam.getBillSourceType() && WTCCollections.isNotEmpty(leaveBills)) {
            // Only the batch case with existing bills swaps the target to those bills; this test
            // is the same as isBatchVa.
            targetVaBillVos = queryService.convertTo(leaveBills, Maps.newHashMap());
        }
        try {
            // isCurr is true here, which makes messages refer to entries of the same submission.
            BillValidationResult billValidationResult = checkRepeat(
                    curVaBillVos, targetVaBillVos, true, repeatParam);
            // The lactation check receives the overlap result and returns its own result, which is
            // merged in.
            BillValidationResult lactationResult = this.getBreastfeedingLeaveService().checkLactationDailyQuotaAndMethod(
                    curVaBillVos, targetVaBillVos, billValidationResult, repeatParam);
            billValidationResult.merge(lactationResult);
            // Errors travel inside the BillValidationResult; setting it files each bill's first
            // error in the error-info map.
            BillFailInfo billFailInfo = new BillFailInfo(WTCCollections.modifiableEmptyMap());
            billFailInfo.setBillValidationResult(billValidationResult);
            return billFailInfo;
        } catch (Exception ex) {
            LOG.warn("当前单据间判定重叠发生异常，异常信息：", ex);
            // Any failure, not only KDException, becomes the same error on every current bill
            // instead of being thrown to the caller.
            return getCheckRepeatExpMsg(ex, curVaBillVos);
        }
    }

    /**
     * 历史单据校验
     *
     * @param repeatParam 重叠校验参数
     * @return BillFailInfo
     */
    public BillFailInfo checkHisBillRepeat(VaRepeatExtensionParam repeatParam) {
        // Compares the submitted bills with their stored history as loaded by queryHisBillForVa.
        isBatchVa = BillSourceTypeEnum.BATCH == repeatParam.getBillSourceType();
        BillFailInfo billFailInfo = new BillFailInfo(Maps.newHashMapWithExpectedSize(16));
        List<DynamicObject> dyList = repeatParam.getDyList();
        // An empty list returns before streaming; the list is checked again after the isnotleave
        // filter.
        if (WTCCollections.isEmpty(repeatParam.getDyList())) {
            return billFailInfo;
        }
        dyList = dyList.stream().filter(dy -> !dy.getBoolean("isnotleave")).collect(Collectors.toList());
        if (WTCCollections.isEmpty(dyList)) {
            return billFailInfo;
        }
        VaApplyQueryService queryService = new VaApplyQueryService();
        List<VaBillVo> curVaBillVos = queryService.convertTo(dyList, Maps.newHashMap());
        // History is queried only for the bills left after filtering.
        List<VaBillVo> hisVaBillVos = queryService.queryHisBillForVa(dyList);
        if(isBatchVa) {//过滤本单合并时间段生成的单据。
            // A history bill is kept when its mid is 0 or differs from the batch parent id.
            // Example: with batchParentId 7, history bills with mid 7 are dropped, while bills
            // with mid 0 or mid 5 stay.
            hisVaBillVos = hisVaBillVos.stream().filter(dy -> ((dy.getMid() == 0L) ||  (repeatParam.getBatchParentId() != dy.getMid()))).collect(Collectors.toList());
        }
        if(LOG.isDebugEnabled()) {
            LOG.debug("【休假单重叠校验】判定当前提交单据和历史单据是否有重叠， curVaBillVos：{}，  hisVaBillVos:{}", curVaBillVos, hisVaBillVos);
        }

        try {
            // isCurr is false, so the base-set map is built for the history side and messages name
            // the history bill.
            BillValidationResult billValidationResult = checkRepeat(
                    curVaBillVos, hisVaBillVos, false, repeatParam);
            BillValidationResult lactationResult = this.getBreastfeedingLeaveService().checkLactationDailyQuotaAndMethod(
                    curVaBillVos, hisVaBillVos, billValidationResult, repeatParam);
            billValidationResult.merge(lactationResult);
            billFailInfo.setBillValidationResult(billValidationResult);
            return billFailInfo;
        } catch (Exception ex) {
            LOG.warn("当前单据和历史单据判定重叠发生异常，异常信息：", ex);
            // As in the staging check, every current bill gets the same failure message.
            return getCheckRepeatExpMsg(ex, curVaBillVos);
        }
    }

    /**
     * Returns an empty result when there is no target. Otherwise every current entry of an
     * employee is compared with all target entries of the same employee, and at most one error is
     * recorded per current bill.
     */
    private BillValidationResult checkRepeat(
            List<VaBillVo> curVaBillVos, List<VaBillVo> targetVaBillVos, boolean isCurr, VaRepeatExtensionParam repeatParam) {
        VaAutoOperator vaAutoOperator = repeatParam.getVaAutoOperator();
        // The union of current and target bills sets the shift query range and the attendance
        // files. In the staging case the same bills appear twice, which does not change the min
        // and max.
        List<VaBillVo> allVaBillVos = Lists.newArrayList(curVaBillVos);
        BillValidationResult billValidationResult = new BillValidationResult();
        BillFailInfo billFailInfo = new BillFailInfo(Maps.newHashMapWithExpectedSize(16));
        if (CollectionUtils.isNotEmpty(targetVaBillVos)) {
            allVaBillVos.addAll(targetVaBillVos);
            VaRepeatParseVo vaRepeatParseVo = parseVaBill(allVaBillVos);
            // Only attendance files of employees that have a custom-time or lactation entry are
            // listed, since only those comparisons need shifts.
            List<Long> needShiftAttFileBoIds = vaRepeatParseVo.getAttFileBoIds();

            DutyShiftResponse shiftInfo = null;
            // When no such employee exists, shiftInfo stays null; doRepeatWithTimeAndOther then
            // treats any comparison it reaches as an overlap.
            if (CollectionUtils.isNotEmpty(needShiftAttFileBoIds)) {
                shiftInfo = getShiftInfo(needShiftAttFileBoIds, vaRepeatParseVo.getStartDate(),
                        vaRepeatParseVo.getEndDate());
            }

            Map<Long, List<VaBillVo>> curBillEmployeeGroup = curVaBillVos.stream()
                    .collect(Collectors.groupingBy(BillVo::getEmployeeId));
            Map<Long, List<VaBillVo>> targetBillEmployeeGroup = targetVaBillVos.stream()
                    .collect(Collectors.groupingBy(BillVo::getEmployeeId));

            boolean isImport = false;
            UnifyBillApplyAttr billApplyAttr = repeatParam.getBillApplyAttr();
            if (billApplyAttr != null) {
                // The import flag only changes the wording of the error message.
                isImport = billApplyAttr.getSourceType() == BillSourceTypeEnum.IMPORT;
            }

            Map<Long, DynamicObject> targetBaseSetDyMap = WTCCollections.modifiableEmptyMap();
            // Without an operator, base settings are pre-loaded for every bill. With an operator,
            // judgeNeedCheckRepeat fetches them live, except for the target side in history
            // checks, so only then is the target map built.
            if (vaAutoOperator == null) {
                targetBaseSetDyMap = getTargetBaseSetDyMap(allVaBillVos, repeatParam.isUseStartOrEnd());
            } else {
                if (!isCurr) {
                    targetBaseSetDyMap = getTargetBaseSetDyMap(targetVaBillVos, repeatParam.isUseStartOrEnd());
                }
            }

            // Employees without target bills are skipped, so different employees are never
            // compared.
            for (Map.Entry<Long, List<VaBillVo>> employeeGroupEntry : curBillEmployeeGroup.entrySet()) {
                List<VaBillVo> vaBillVoEmployees = employeeGroupEntry.getValue();

                final List<VaBillVo> targetVaBillVoEmployees = targetBillEmployeeGroup.get(employeeGroupEntry.getKey());
                if (CollectionUtils.isEmpty(targetVaBillVoEmployees)) {
                    continue;
                }
                // The label lets the first overlap found end all checks for the current bill and
                // move to the next bill.
                curBillLoop:
                for (final VaBillVo vaBillVoEmployee : vaBillVoEmployees) {
                    List<VaBillEntryEntityVo> targetEntryList = new LinkedList<>();
                    for (VaBillVo targetVaBillVoEmployee : targetVaBillVoEmployees) {
                        // A target that is this bill's own parent (non-zero parentId equal to the
                        // target id) is left out of the comparison.
                        if (vaBillVoEmployee.getParentId() == targetVaBillVoEmployee.getId()
                                && vaBillVoEmployee.getParentId() != 0) {
                            continue;
                        } else {
                            if (vaBillVoEmployee.getId() == targetVaBillVoEmployee.getId()) {// 追加单，重叠校验包括已有范围。
                                // In the staging case every bill meets itself here, so its own
                                // entries join the target list; judgeNeedCheckRepeat skips the
                                // pair with equal entry ids, so only sibling entries are really
                                // compared.
                                targetEntryList.addAll(0, vaBillVoEmployee.getEntryEntities());
                            } else {
                                targetEntryList.addAll(targetVaBillVoEmployee.getEntryEntities());
                            }
                        }
                    }
                    if (CollectionUtils.isEmpty(targetEntryList)) {
                        continue;
                    }
                    for (VaBillEntryEntityVo entryEntity : vaBillVoEmployee.getEntryEntities()) {
                        for (VaBillEntryEntityVo targetEntryVo : targetEntryList) {
                            // Pairs that are cancelled, identical, of excluded types or exempted
                            // by a lactation base setting are not compared.
                            boolean needCheckRepeat = judgeNeedCheckRepeat(entryEntity, targetEntryVo,
                                    repeatParam, vaAutoOperator, isCurr, targetBaseSetDyMap);
                            if (!needCheckRepeat) {
                                continue;
                            }
                            boolean repeat;
                            // 全天假/上下半天，只看排班不看时间
                            if (!anyCustom(entryEntity, targetEntryVo)) {
                                // Neither side is custom or lactation, so the dates and the day or
                                // half-day methods decide.
                                repeat = checkRepeatWithSchedule(entryEntity, targetEntryVo);
                            } else {
                                // 自定义、哺乳假判重
                                repeat = repeatWithTime(entryEntity, targetEntryVo, shiftInfo);
                            }
                            // The first overlapping pair records the error for this entry and
                            // stops further checks on this bill.
                            if (repeat) {
                                String errorMsg = repeatMessageResp(vaBillVoEmployee, entryEntity, targetEntryVo, isCurr,
                                        isImport);
                                // Row indexes are 1-based, while the error index is 0-based; for
                                // example, row 3 is stored at index 2.
                                int index = entryEntity.getRowIndex() - 1;
                                billValidationResult.addEntryError(index, vaBillVoEmployee.getId(), entryEntity.getId(), errorMsg, null);
                                continue curBillLoop;
                            }
                        }
                    }
                }
            }
            // The same result object is returned here and when the target is empty, so callers
            // always get a non-null result.
            return billValidationResult;
        }

        return billValidationResult;
    }

    /**
     * 获取哺乳假分录对应的基础设置历史版本对象，按休假单分录ID分组
     */
    private Map<Long, DynamicObject> getTargetBaseSetDyMap(List<VaBillVo> targetVaBillVos, boolean useStartOrEnd) {
        // Issues one plan-rule query per lactation entry and later pairs the i-th lactation entry
        // with the i-th response by position, so both lists must stay in the same order.
        Map<Long, DynamicObject> result = WTCCollections.modifiableEmptyMap();
        List<VaPlanRuleQuery> vaPlanRuleQueryList = WTCCollections.modifiableEmptyList();
        Date minStart = null;
        Date maxEnd = null;
        List<VaBillEntryEntityVo> breastEntryEntities = WTCCollections.modifiableListWithCap(10);
        for (VaBillVo targetEmployeeVaBill : targetVaBillVos) {
            List<VaBillEntryEntityVo> entryEntities = targetEmployeeVaBill.getEntryEntities();
            for (VaBillEntryEntityVo entryEntity : entryEntities) {
                if (!WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, entryEntity.getSpecialVaType())) {
                    continue;
                }
                breastEntryEntities.add(entryEntity);
                // 使用开始时间或结束时间匹配排班和假期规则
                Date targetDate = useStartOrEnd ? entryEntity.getStartDate() : entryEntity.getEndDate();
                // The query uses the bill's attendance file, the chosen date and the entry's
                // vacation type; the remaining arguments are left null or 0.
                vaPlanRuleQueryList.add(
                        new VaPlanRuleQuery(targetEmployeeVaBill.getAttFileBoId(),
                                targetDate, entryEntity.getVaTypeId(), null,
                                null, 0));
                // 获取基础设置日期范围，更新最小、最大时间
                if (minStart == null || minStart.after(targetDate)) {
                    // The earliest and latest chosen dates bound the base-setting history query.
                    // Example: dates on the 3rd and the 9th query history from the 3rd to the 9th.
                    minStart = targetDate;
                }
                if (maxEnd == null || maxEnd.before(targetDate)) {
                    maxEnd = targetDate;
                }
            }
        }
        VaPlanQueryService vaPlanQueryService = new VaPlanQueryService();
        List<VaPlanRuleResp> vaPlanAndRules = vaPlanQueryService.getVaPlanAndRule(vaPlanRuleQueryList);
        // 获取基础设置ID
        Set<Long> baseSetIds = WTCCollections.modifiableEmptySet();
        for (VaPlanRuleResp vaPlanAndRule : vaPlanAndRules) {
            // Collects base-setting ids from every rule row, not only rows of the entry's own
            // type, so the history query covers all of them.
            baseSetIds.addAll(vaPlanAndRule.getRuleCalDys().stream().map(dy -> dy.getLong("vabasesetid.id")).collect(
                    Collectors.toList()));
        }
        // 获取基础设置的历史版本，按基础设置id分组
        DynamicObject[] allSeqHisDys = new DynamicObject[0];
        // Without lactation entries both bounds stay null and no history is queried, leaving an
        // empty array.
        if (minStart != null && maxEnd != null) {
            allSeqHisDys =
                    UnifyBillCommonHelper.getAllSeqHisDys("wtp_vabaseset", minStart, maxEnd, baseSetIds);
        }
        // History versions are grouped by boid so each base setting's versions can be searched by
        // date below.
        Map<Long, List<DynamicObject>> seqHisDyBoIdMap = Arrays.stream(allSeqHisDys).collect(
                Collectors.groupingBy(hisDy -> hisDy.getLong("boid")));
        // 获取指定日期的基础设置对象
        int index = 0;
        for (VaBillEntryEntityVo entryEntity : breastEntryEntities) {
            VaPlanRuleResp vaPlanRuleResp = vaPlanAndRules.get(index++);
            // Takes the first rule row whose vacation type equals the entry's type; entries
            // without such a row get no map entry.
            Optional<DynamicObject> first = vaPlanRuleResp.getRuleCalDys().stream().filter(
                    ruleCalDy -> entryEntity.getVaTypeId() == ruleCalDy.getLong("vatype.id")).findFirst();
            if (first.isPresent()) {
                DynamicObject ruleCalDy = first.get();
                Date targetDate = useStartOrEnd ? entryEntity.getStartDate() : entryEntity.getEndDate();
                // Picks the base-setting version in effect on the entry's start or end date,
                // whichever the flag selects.
                DynamicObject baseSetHisDy = UnifyBillCommonHelper.getSeqHisDyByDate(ruleCalDy.getLong("vabasesetid.id"),
                        targetDate, seqHisDyBoIdMap.get(ruleCalDy.getLong("vabasesetid.id")));
                // The map is keyed by entry id, and a missing key makes judgeNeedCheckRepeat fall
                // back to comparing the pair.
                result.put(entryEntity.getId(), baseSetHisDy);
            }
        }
        return result;
    }

    /**
     * 判定两条分录是否需要确需要进行重叠判定
     */
    private boolean judgeNeedCheckRepeat(VaBillEntryEntityVo src, VaBillEntryEntityVo target,
            VaRepeatParam repeatParam, VaAutoOperator vaAutoOperator, boolean isCurr, Map<Long, DynamicObject> targetBaseSetDyMap) {
        // The order of the tests matters: cancel and identity checks come first, and a same-type
        // pair returns true before the exclusion set is read, so a type in that set is still
        // compared with itself.
        if (target.getCancelStatus()) {//过滤作废的分录
            return false;
        }
        if (src.getCancelStatus()) {//过滤作废的分录
            return false;
        }
        //id 相同，就是同一条数据。
        if (src.getId() == target.getId()) {
            return false;
        }
        long srcVaTypeId = src.getVaTypeId();
        long targetVaTypeId = target.getVaTypeId();
        // 假期类型相同
        if (srcVaTypeId == targetVaTypeId) {
            return true;
        }
        // 不需要校验重叠的假期类型
        Set<Long> needNotCheckedRepeatVaTypes = repeatParam.getNeedNotCheckedRepeatVaTypes();
        if (WTCCollections.isNotEmpty(needNotCheckedRepeatVaTypes)) {
            if (needNotCheckedRepeatVaTypes.contains(srcVaTypeId) || needNotCheckedRepeatVaTypes.contains(
                    targetVaTypeId)) {
                return false;
            }
        }
        // 哺乳假和哺乳假对比
        if (WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())
                && WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, target.getSpecialVaType())) {
            // Two lactation entries, or two regular entries, of different types are always
            // compared.
            return true;
        }
        // 常规假和常规假对比
        if (!WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())
                && !WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, target.getSpecialVaType())) {
            return true;
        }

        // 哺乳假和常规假对比，进行假期设置中假期类型的校验
        DynamicObject lactationBaseSetDy = null;
        // 取二者中的哺乳假
        if (WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())) {
            // auto运行时通过vaAutoOperator实时获取基础设置
            if (vaAutoOperator != null) {
                // Only one side is lactation here, and its base setting is looked up; for the
                // source side it is fetched live when an operator exists, otherwise read from the
                // map.
                lactationBaseSetDy = getBaseSetDy(src, vaAutoOperator);
            } else {
                lactationBaseSetDy = targetBaseSetDyMap.get(src.getId());
            }
        } else {
            // 当前单据间对比且auto运行时，实时获取target的基础设置
            if (isCurr && vaAutoOperator != null) {
                // When the target is the lactation side, the live fetch is used only between
                // current bills with an operator; otherwise the pre-built map is used.
                lactationBaseSetDy = getBaseSetDy(target, vaAutoOperator);
            } else { // 取targetBaseSetDyMap里获取基础设置
                lactationBaseSetDy = targetBaseSetDyMap.get(target.getId());
            }
        }
        if (lactationBaseSetDy == null) {
            // Without a base setting the pair is compared, so a missing rule never hides an
            // overlap.
            return true;
        }
        // 此时只考虑一方为哺乳假的场景
        long goalVaTypeId = srcVaTypeId;
        DynamicObjectCollection lactationVaTypeEntries;
        if (WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())) {
            lactationVaTypeEntries = lactationBaseSetDy.getDynamicObjectCollection("vatypeentry");
            goalVaTypeId = targetVaTypeId;
        } else {
            lactationVaTypeEntries = lactationBaseSetDy.getDynamicObjectCollection("vatypeentry");
        }
        for (DynamicObject lactationVaTypeEntry : lactationVaTypeEntries) {
            if (goalVaTypeId == lactationVaTypeEntry.getLong("vacationtype.id")) {
                return false;
            }
        }
        // Reached only when the regular type is not listed, so the pair is compared.
        return true;
    }

    private DynamicObject getBaseSetDy(VaBillEntryEntityVo entry, VaAutoOperator vaAutoOperator) {
        // Asks the operator for base settings over the entry's date span, keyed by date, and picks
        // the one for the start or end date according to the operator's flag.
        boolean useStartOrEnd = vaAutoOperator.isUseStartOrEnd();
        // 通过vaAutoOperator获取基础设置
        Map<Date, DynamicObject> baseSetDyMap = vaAutoOperator.getBaseSetDy(entry.getAttFileBoid(), entry.getStartDate(),
                entry.getEndDate(), entry.getVaTypeId());
        if (WTCCollections.isNotEmpty(baseSetDyMap)) {
            // A new Date with the same millisecond value is used as the lookup key; a missing date
            // gives null, which makes the pair be compared.
            return useStartOrEnd ? baseSetDyMap.get(new Date(entry.getStartDate().getTime()))
                    : baseSetDyMap.get(new Date(entry.getEndDate().getTime()));
        }
        return null;
    }

    /**
     * 分录判重时，是否需要处理时间部分
     */
    private boolean anyCustom(VaBillEntryEntityVo srcEntry, VaBillEntryEntityVo targetEntry) {
        // A side counts as timed when it starts by the custom method or is a lactation leave; one
        // such side is enough to switch to time-based comparison.
        boolean srcIsCustom = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, srcEntry.getStartMethod())
                || StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, srcEntry.getSpecialVaType());
        boolean targetIsCustom = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, targetEntry.getStartMethod())
                || StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, targetEntry.getSpecialVaType());
        return srcIsCustom || targetIsCustom;
    }


    private String repeatMessageResp(VaBillVo vaBillVoEmployee, VaBillEntryEntityVo entryEntity,
                                     VaBillEntryEntityVo targetEntryVo, boolean isCurr, boolean isImport) {

        String errorMsg = "";
        // Between entries of a batch submission, the message quotes the row index of the
        // conflicting target entry.
        if (isBatchVa && isCurr) {
            errorMsg = BatchVaKDString.repeatCurrEntry();
            errorMsg = MessageFormat.format(errorMsg, (targetEntryVo.getRowIndex()));
        }

        DynamicObject batchBillDy = targetEntryVo.getBatchBillDy();
        // A target coming from a batch bill overrides that message with the batch bill's number,
        // and any message set so far is returned at once.
        if (batchBillDy != null) {
            errorMsg = BatchVaKDString.repeatHisBatch();
            errorMsg = MessageFormat.format(errorMsg,
                    BillTypeEnum.VACATIONBILL.getBillName(), batchBillDy.getString("billno"));
        }
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            return errorMsg;
        }

        int rowIndex = entryEntity.getRowIndex();
        int rowCount = vaBillVoEmployee.getEntryEntities().size();

        // Between current bills, the added-entry message applies when both entries share a bill
        // number; a different bill number gives the generic added-bill message on import, or else
        // a message naming the other bill.
        if (isCurr) {
            errorMsg = VaKDStringHelper.repeatWithAddedEntry();
            // 休假侧：追加单单据和提交单单据不是同一单据
            if (!targetEntryVo.getBillNo().equals(entryEntity.getBillNo())) {
                if (isImport) {
                    errorMsg = VaKDStringHelper.repeatWithAddedBill();
                } else {
                    errorMsg = VaKDStringHelper.repeatWithHisBill(targetEntryVo.getBillNo());
                }
            }
        } else {
            // Against history, the message always names the historical bill number.
            errorMsg = VaKDStringHelper.repeatWithHisBill(targetEntryVo.getBillNo());
        }

        // For an import bill with several rows, the loop appends only at the entry's own row.
        // Example: row 2 of 3 yields the entry number for 2, a colon and the message.
        if (isImport && rowCount > 1) {
            // 导入侧：是同一单据但是不同分录
            StringBuilder sb = new StringBuilder();
            for (int index = 1; index <= rowCount; index++) {
                if (index == rowIndex) {
                    sb.append(VaKDStringHelper.entityNumber(index));
                    sb.append(WTCSymbolMultiLanguageUtil.getColonSymbol());
                    sb.append(errorMsg);
                }
            }
            return sb.toString();
        } else {
            return errorMsg;
        }
    }

    private VaRepeatParseVo parseVaBill(List<VaBillVo> allVaBillVos) {
        // Groups bills by employee and then by attendance file, so the date span and attendance
        // files are collected per employee.
        Map<Long, Map<Long, List<VaBillVo>>> employeeBillMap = allVaBillVos.stream()
                .collect(Collectors.groupingBy(BillVo::getEmployeeId,
                        Collectors.groupingBy(BillVo::getAttFileBoId)));

        Date startDate = null;
        Date endDate = null;
        List<Long> attFileBoIds = Lists.newArrayListWithExpectedSize(allVaBillVos.size());
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(allVaBillVos.size());

        Set<Map.Entry<Long, Map<Long, List<VaBillVo>>>> employeeEntries = employeeBillMap.entrySet();
        for (Map.Entry<Long, Map<Long, List<VaBillVo>>> employeeEntry : employeeEntries) {
            Date employeeStartDate = null;
            Date employeeEndDate = null;
            boolean anyCustom = false;
            Map<Long, List<VaBillVo>> attFileVaBillMaps = employeeEntry.getValue();

            Set<Map.Entry<Long, List<VaBillVo>>> attFileGroupEntries = attFileVaBillMaps.entrySet();

            for (Map.Entry<Long, List<VaBillVo>> entry : attFileGroupEntries) {
                List<VaBillVo> vaBillVos = entry.getValue();

                for (VaBillVo vaBillVo : vaBillVos) {
                    List<VaBillEntryEntityVo> entryEntities = vaBillVo.getEntryEntities();
                    for (VaBillEntryEntityVo entryVo : entryEntities) {
                        if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, entryVo.getSpecialVaType())
                                || StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entryVo.getStartMethod())) {
                            anyCustom = true;
                        }
                        // Tracks the earliest start and latest end over all of the employee's
                        // entries, including full-day ones.
                        if (employeeStartDate == null || employeeStartDate.after(entryVo.getStartDate())) {
                            employeeStartDate = entryVo.getStartDate();
                        }
                        if (employeeEndDate == null || employeeEndDate.before(entryVo.getEndDate())) {
                            employeeEndDate = entryVo.getEndDate();
                        }
                    }
                }
            }

            // Only employees with at least one custom or lactation entry widen the global span.
            // Example: an employee with only full-day entries contributes neither dates nor
            // attendance files.
            if (anyCustom) {
                // 工作时段假，计算最小开始时间和结束时间
                if (startDate == null || startDate.after(employeeStartDate)) {
                    startDate = employeeStartDate;
                }
                if (endDate == null || endDate.before(employeeEndDate)) {
                    endDate = employeeEndDate;
                }

                // All attendance files of a qualifying employee are added, even those whose bills
                // are all full-day, because their entries may be compared with the timed ones.
                attFileBoIds.addAll(attFileVaBillMaps.keySet());
                employeeIds.add(employeeEntry.getKey());
            }
        }

        // When no employee qualifies, the dates stay null and the file list is empty, so
        // checkRepeat skips the shift query.
        return new VaRepeatParseVo(attFileBoIds, employeeIds, startDate, endDate);
    }

    private DutyShiftResponse getShiftInfo(List<Long> attFileBoIdList, Date dutyDateQueryStartTime,
                                           Date dutyDateQueryEndTime) {
        // 查询范围前后各扩展一天
        return ApplyUtil.getShift(attFileBoIdList,
                HRDateTimeUtils.addDay(dutyDateQueryStartTime, -1L), HRDateTimeUtils.addDay(dutyDateQueryEndTime, 1L));
    }

    /**
     * 判定SRC假期和TARGET重叠
     *
     * @return true 判定重叠
     */
    private boolean checkRepeatWithSchedule(VaBillEntryEntityVo src, VaBillEntryEntityVo target) {
        if (src.getId() == target.getId()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("ID相同认为是同一条数据，不对比， targetId:{}, srcId:{}", target.getId(),
                        src.getId());
            }
            // Equal ids mean the same entry, so it is never reported as overlapping itself.
            return false;
        }

        // Only the source's cancel flag is checked here; cancelled targets are already filtered
        // out by judgeNeedCheckRepeat.
        if (src.getCancelStatus()) {
            return false;
        }

        Date srcStart = src.getStartDate();
        Date srcEnd = src.getEndDate();
        Date targetStart = target.getStartDate();
        Date targetEnd = target.getEndDate();

        // 时间无交集
        if (!WTCDateUtils.hasIntersectionLCRC(srcStart, srcEnd, targetStart, targetEnd)) {
            // Date ranges without an intersection cannot overlap, whatever their methods.
            return false;
        }

        // 全天假不看排班，重叠
        if (StringUtils.equalsAny(WtcTimeRangeBtnTypeEnum.DAY.value, src.getStartMethod(), target.getStartMethod())) {
            // If either side is a full-day leave, any shared date is an overlap.
            return true;
        }

        // These flags show whether the two ranges touch only at their boundary days, where
        // half-day methods decide the outcome.
        boolean srcStartIsTargetEnd = DateUtils.isSameDay(srcStart, targetEnd);
        boolean srcEndIsTargetStart = DateUtils.isSameDay(srcEnd, targetStart);
        if (srcStartIsTargetEnd && srcEndIsTargetStart) {
            // A side counts as a pure upper or lower half day only when its start and end methods
            // are equal.
            boolean srcHalfUp = StringUtils.equals(src.getStartMethod(), src.getEndMethod()) && StringUtils
                    .equals(src.getStartMethod(), WtcTimeRangeBtnTypeEnum.HALF_UP.value);
            boolean srcHalfDown = StringUtils.equals(src.getStartMethod(), src.getEndMethod()) && StringUtils
                    .equals(src.getStartMethod(), WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);

            boolean targetHalfUp = StringUtils.equals(target.getStartMethod(), target.getEndMethod()) && StringUtils
                    .equals(target.getStartMethod(), WtcTimeRangeBtnTypeEnum.HALF_UP.value);
            boolean targetHalfDown = StringUtils.equals(target.getStartMethod(), target.getEndMethod()) && StringUtils
                    .equals(target.getStartMethod(), WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);

            // 仅一方上半天、另一方下半天时不重叠，其他都重叠
            return !((srcHalfUp && targetHalfDown) || (srcHalfDown && targetHalfUp));

        } else if (srcStartIsTargetEnd) {
            // src开始日与target结束日为同一天，比较src开始方式和target结束方式
            return StringUtils.compare(src.getStartMethod(), target.getEndMethod()) <= 0;
        } else if (srcEndIsTargetStart) {
            // src结束日与target开始日为同一天，比较src结束方式和target开始方式
            return StringUtils.compare(src.getEndMethod(), target.getStartMethod()) >= 0;
        } else {
            // 中间还有别的天，不关心排班
            return true;
        }
    }


    /**
     * 根据时间重叠情况判定休假单分录是否重叠
     */
    private boolean repeatWithTime(VaBillEntryEntityVo srcEntry, VaBillEntryEntityVo targetEntry,
                                   DutyShiftResponse shiftInfo) {
        // As in the schedule check, only the source's cancel flag is tested here.
        if (srcEntry.getCancelStatus()) {
            return false;
        }

        VaBillEntryEntityVo src = srcEntry;
        VaBillEntryEntityVo target = targetEntry;
        LOG.info("【休假单重叠校验】两个分录判定重叠开始，srcId:{}, targetId:{}", src.getId(), target.getId());

        if (src.getId() == target.getId()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("【休假单重叠校验】ID相同认为是同一条数据，不对比。srcBillNo:{}",
                        src.getBillNo());
            }
            return false;
        }
        VaBillEntryEntityVo originalSrc;
        // originalSrc keeps the original source so the two entries can be swapped below.
        originalSrc = src;
        // 处理哺乳假分录，通过上下班打卡时间得到有效的时间区间，其他假期类型直接使用开始结束时间
        // 哺乳假存在多段有效时间判重假进行单独处理
        if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, target.getSpecialVaType())) {
            // The lactation valid time ranges are computed from the shifts and stored on the entry
            // object, where the lactation comparisons read them.
            List<VaBillSubEntryVo> subEntryVos = BreastfeedingLeaveService.generateBreastfeedingTimeRange(target,
                    shiftInfo);
            target.setVaSubEntryVoList(subEntryVos);
        }
        if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())) {
            List<VaBillSubEntryVo> srcSubEntryVos = BreastfeedingLeaveService.generateBreastfeedingTimeRange(src,
                    shiftInfo);
            src.setVaSubEntryVoList(srcSubEntryVos);
        }

        // 如果target为哺乳假，并且src不是哺乳假，交换src和target
        if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, target.getSpecialVaType())) {
            // After the swap, a lactation entry is always the source when exactly one side is
            // lactation; otherwise a custom entry is moved to the source. Example: src full-day
            // and target custom are swapped, so the custom times are compared against the full-day
            // roster window.
            if (!StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())) {
                src = target;
                target = originalSrc;
            }
        } else {
            if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, target.getStartMethod())
                    && !StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, src.getStartMethod())
                    && !StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())) {
                src = target;
                target = originalSrc;
            }
        }

        if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())) {

            // Two lactation entries compare only their valid sub-ranges.
            if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, target.getSpecialVaType())) {
                // 不同类型哺乳假比较，都已经分化成了有效时间，直接进行时间比较
                return doRepeatLactation(src, target);
            } else {
                // 哺乳假和非哺乳假校验重叠
                return doRepeatLactationWithOther(src, target, shiftInfo);
            }
        } else if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, src.getStartMethod())) {
            if (StringUtils.equalsAny(WtcTimeRangeBtnTypeEnum.CUSTOM.value, target.getStartMethod())) {
                // Two custom entries compare their raw start and end times directly.
                return WTCDateUtils.hasIntersectionLCRO(src.getStartDate(), src.getEndDate(),
                        target.getStartDate(), target.getEndDate());
            } else {
                // A custom source against a full-day or half-day target needs the target's roster
                // start and end times from the shifts.
                return doRepeatWithTimeAndOther(src.getStartDate(), src.getEndDate(), target, shiftInfo);
            }
        }

        return false;
    }


    /**
     * 两个哺乳假进行时间是否重叠
     *
     * @return true 重叠
     */
    private boolean doRepeatLactation(VaBillEntryEntityVo src, VaBillEntryEntityVo target) {
        // Every source sub-range is tested against every target sub-range, and the first
        // intersection returns true; if either list is empty, the result is false.
        List<VaBillSubEntryVo> srcVaSubEntryVoList = src.getVaSubEntryVoList();
        List<VaBillSubEntryVo> targetVaSubEntryVoList = target.getVaSubEntryVoList();
        for (VaBillSubEntryVo subEntryVo : srcVaSubEntryVoList) {
            for (VaBillSubEntryVo targetSubEntryVo : targetVaSubEntryVoList) {
                boolean repeat =
                        WTCDateUtils.hasIntersectionLCRO(subEntryVo.getStartDateTime(), subEntryVo.getEndDateTime(),
                                targetSubEntryVo.getStartDateTime(), targetSubEntryVo.getEndDateTime());
                if (repeat) {
                    LOG.info("【休假单重叠校验】两个不同类型哺乳假比较，存在重叠。");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 哺乳假和非哺乳假比较时间重叠
     *
     * @return true 重叠
     */
    private boolean doRepeatLactationWithOther(VaBillEntryEntityVo src, VaBillEntryEntityVo target,
                                               DutyShiftResponse shiftInfo) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("【休假单重叠校验】哺乳假和非哺乳假校验重叠， srcBillNo:{}, targetBillNo:{}, targetMethod:{}, src.vaSubEntryVoList:{}",
                    src.getBillNo(),
                    target.getBillNo(), target.getStartMethod(), JSON.toJSONString(src.getVaSubEntryVoList()));
        }

        // 哺乳假有多段有效时间，存在其中一段重叠即有重叠
        for (VaBillSubEntryVo srcValidTimeVo : src.getVaSubEntryVoList()) {
            // Each lactation sub-range is compared with a custom target's raw times, or otherwise
            // with the target's roster window; an empty sub-range list yields false.
            if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, target.getStartMethod())) {
                boolean repeat =
                        WTCDateUtils.hasIntersectionLCRO(srcValidTimeVo.getStartDateTime(), srcValidTimeVo.getEndDateTime(),
                                target.getStartDate(), target.getEndDate());
                if (repeat) {
                    return true;
                }
            } else {
                // 哺乳假和按上下班时间对比，要计算上下班时间
                if (doRepeatWithTimeAndOther(srcValidTimeVo.getStartDateTime(), srcValidTimeVo.getEndDateTime(), target,
                        shiftInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 带时段的假与全天/上下半天假判定重叠。
     * 按目标假的排班（前一天、开始日、结束日）计算其上下班时间区间，再与给定时间段比较。
     *
     * @return true 重叠
     */
    private boolean doRepeatWithTimeAndOther(Date startDateTime, Date endDateTime, VaBillEntryEntityVo target,
                                             DutyShiftResponse shiftInfo) {

        LOG.info("【休假单重叠校验】【带时段的假和上下半天/全天假判定】target:{},startDateTime:{},endDateTime:{} ", target,
                startDateTime, endDateTime);
        // Without shifts no roster window can be built, so the pair is reported as an overlap
        // rather than passed.
        if (shiftInfo == null) {
            LOG.info("【休假单重叠校验】【带时段的假和上下半天/全天假判定】排班为null，跳过校验，直接认为重叠");
            // 排班为空时直接认为重叠
            return true;
        }
        // The previous day's shift end is passed when computing the start day's roster start, so
        // the start can be set relative to where the previous shift ended.
        Date prevStartDate = WTCDateUtils.addDays(target.getStartDate(), -1);
        Shift prevStartShift = getShift(shiftInfo, target.getAttFileBoid(), prevStartDate);
        Shift startShift = getShift(shiftInfo, target.getAttFileBoid(), target.getStartDate());
        Shift endShift = getShift(shiftInfo, target.getAttFileBoid(), target.getEndDate());

        Date prevShiftEnd = null;
        if (null != prevStartShift) {
            prevShiftEnd = ShiftParseUtil.getRosterEndDate(prevStartShift, prevStartDate, true);
        }
        // 用前一天班次的下班时间计算开始日的上班时间
        Date entryStartDateTime = ShiftParseUtil.getRosterStartDate(startShift, target.getStartDate(), prevShiftEnd);
        // A target starting with the lower half begins at the middle of its start-day shift
        // instead of at the roster start.
        if (StringUtils.equals(target.getStartMethod(), WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {// 下半天
            entryStartDateTime = ShiftParseUtil.getMiddleDate(startShift, target.getStartDate());
        }
        Date entryEndDateTime = ShiftParseUtil.getRosterEndDate(endShift, target.getEndDate(), true);
        // A target ending with the upper half ends at the middle point of its end-day shift
        // instead of at the roster end.
        if (StringUtils.equals(target.getEndMethod(), WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {// 上半天
            entryEndDateTime = ShiftParseUtil.getMiddleDateEnd(endShift, target.getEndDate());
        }

        // The given time span is compared with the computed window. Example: a custom span inside
        // the target's start-day window reports an overlap.
        return WTCDateUtils.hasIntersectionLCRO(startDateTime, endDateTime, entryStartDateTime, entryEndDateTime);
    }

    /**
     * 从排班信息中取班次信息
     */
    private Shift getShift(DutyShiftResponse shiftInfo, long attFileBoid, Date date) {
        // A shift is returned only when both the duty record and the shift version exist for that
        // file and date; otherwise null is returned and handed on to ShiftParseUtil.
        Optional<DutyShift> startDutyShiftOption = shiftInfo.getDutyShift(attFileBoid, date);
        if (startDutyShiftOption.isPresent()) {
            // 获取当前排班的班次
            Optional<Shift> currShiftHis = shiftInfo.getCurrShiftHis(attFileBoid, date);
            if (currShiftHis.isPresent()) {
                return currShiftHis.get();
            }
        }
        return null;
    }

    private BreastfeedingLeaveService getBreastfeedingLeaveService() {
        if (breastfeedingLeaveService == null) {
            breastfeedingLeaveService = new BreastfeedingLeaveService();
        }
        return breastfeedingLeaveService;
    }


    /**
     * 重叠判定异常处理
     */
    private BillFailInfo getCheckRepeatExpMsg(Exception ex, List<VaBillVo> curVaBillVos) {
        // Every current bill receives the same message; a KDException adds its own message text,
        // while any other exception gets the generic text.
        BillFailInfo billFailInfo = new BillFailInfo(Maps.newHashMapWithExpectedSize(16));
        String errMsg = ResManager.loadKDString("当前单据单比较时段重叠失败，请联系管理员。",
                "VaBillRepeatService_1", "wtc-wtabm-business");
        if (ex instanceof KDException) {
            errMsg = ResManager.loadKDString("当前单据单比较时段重叠失败，请联系管理员。失败信息：{}",
                    "VaBillRepeatService_2", "wtc-wtabm-business", ex.getMessage());
        }
        for (VaBillVo curVaBillVo : curVaBillVos) {
            // Errors are keyed by bill id, so several current bills with the same id keep a single
            // entry.
            billFailInfo.getErrorInfos().put(curVaBillVo.getId(), errMsg);
        }
        return billFailInfo;
    }


}
