/*
 * Links vacation-application bills to the quota service. For each leave type and date it finds
 * which version of the quota deduction rule applies, queries usable quota, and freezes,
 * try-freezes or releases quota when bills are submitted, withdrawn or discarded. Bills arrive as
 * DynamicObjects with an entryentity collection and an optional datesplitentry collection.
 * VaAutoOperator instances built here supply the rule objects that say whether a leave type uses
 * quota, is split or is disposable. Freeze results become either thrown KDBizException messages on
 * the submit paths or per-bill BillResponse results on the try-freeze path, with text chosen by
 * error code.
 */
package kd.wtc.wtabm.business.vaapply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.validation.core.VaUnityBillAutoOperator;
import kd.wtc.wtabm.common.entity.vaapply.VaNonQtApplyCache;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtabm.common.params.VaProjectParamsUtils;
import kd.wtc.wtbs.business.bill.VaBillService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.bill.MustInputCheckUtils;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.deduction.QTWarnEvent;
import kd.wtc.wtbs.common.deduction.frozen.BillApplyEntryFrozenResult;
import kd.wtc.wtbs.common.deduction.frozen.FrozenApplyReq;
import kd.wtc.wtbs.common.deduction.frozen.FrozenQTInfo;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.deduction.usable.AffluentUsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;
import kd.wtc.wtbs.common.enums.BusinessTypeEnum;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;
import kd.wtc.wtp.business.cumulate.QTService;
import kd.wtc.wtp.business.cumulate.trading.QTOuterParamUtils;
import kd.wtc.wtp.business.vaqt.VAQuotaHelper;

public class VaBaseService {
    private static final Log LOG = LogFactory.getLog(VaBaseService.class);

    /**
     * Returns a new instance on every call rather than a shared one. Each caller therefore gets
     * its own snapshot of scale and rounding mode, and the class keeps no other per-call state.
     */
    public static VaBaseService getInstance() {
        return new VaBaseService();
    }

    /**
     * Number of decimal places used when rounding leave durations, split amounts, quota values and
     * gradient values. It is read only in the field initializer, so it stays fixed for the life of
     * this instance.
     */
    private int scale = VaScaleUtils.getScale();
    /**
     * Rounding rule applied together with scale in every setScale call in this class, so all
     * rounded amounts in one instance agree.
     */
    private RoundingMode roundingMode = VaScaleUtils.getRoundingMode();

    /**
     * Builds a vacation-type usable-quota request for one bill and a list of deduction rule
     * version ids. Start and end dates are left unset here, and every caller adds them before the
     * query is sent.
     */
    public UsableQuotaQueryReq getVaQuotaParam(long billId, long parentBillId, long attFileBoId,
                                               long attFileVid, long employeeId, List<Long> deductRuleVIds) {
        UsableQuotaQueryReq queryReq = new UsableQuotaQueryReq();
        queryReq.setBillType(BusinessTypeEnum.VACATION.getCode());
        queryReq.setAttFileBoId(attFileBoId);
        queryReq.setAttFileVId(attFileVid);
        queryReq.setId(billId);
        queryReq.setParentId(parentBillId);
        queryReq.setEmployeeId(employeeId);
        queryReq.setDeductionRuleIds(deductRuleVIds);
        return queryReq;
    }

    /**
     * Picks the date used to choose rule versions. If the start method is half-up, half-down or
     * whole day, the start date or end date is used. Any other start method uses the owndate
     * field. A missing date falls back to today. A found date is returned as a new Date, so a
     * caller that mutates it does not change the entity's value.
     */
    public Date getUseVersionDate(DynamicObject dyObject, ApplyBillCheckEnum checkEnum) {
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        Date date;
        if (StringUtils.equalsAny(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value,
                WtcTimeRangeBtnTypeEnum.DAY.value)) {
            // This global flag decides whether whole-day and half-day entries are versioned by
            // their first day or their last day. For example, a three-day leave with the flag true
            // uses its first day.
            if (BillEntityCheckService.getCheckStartOrEnd()) {
                date = dyObject.getDate(checkEnum.getStartDate());
            } else {
                date = dyObject.getDate(checkEnum.getEndDate());
            }
        } else {
            date = dyObject.getDate(checkEnum.getOwndate());
        }
        if (date == null) {
            return WTCDateUtils.toDate(LocalDate.now());
        }
        return new Date(date.getTime());
    }

    /**
     * 获取假期类型对应的定额规则id映射
     *
     * @return java.util.Map<java.lang.Long, java.lang.Long>
     */
    public Map<Long, Long> getDeductRuleVids(Long attFileBoId, DynamicObject dataEntity,
                                             long vaTypeId, UnifyBillApplyAttr applyAttr, ApplyBillCheckEnum applyBillCheckEnum) {
        // The version date comes from the entity's own time fields, so this lookup makes the same
        // start, end or owndate choice as the freeze path.
        Date useVersionDate = getUseVersionDate(dataEntity, applyBillCheckEnum);
        return getDeductRuleVids(attFileBoId, useVersionDate, vaTypeId, applyAttr);
    }

    /**
     * 获取假期类型对应的定额规则id映射
     *
     * @param attFileBoId
     * @param useVersionDate
     * @param vaTypeId
     * @return java.util.Map<java.lang.Long, java.lang.Long>
     */
    private Map<Long, Long> getDeductRuleVids(Long attFileBoId, Date useVersionDate, long vaTypeId,
                                              UnifyBillApplyAttr applyAttr) {
        // Maps leave type to deduction-rule version id for one day. A one-day operator yields the
        // attendance rule in force on useVersionDate. Its quota entries give a deduction rule base
        // id per leave type, and the version of each rule valid on that date then replaces the
        // base id. A vaTypeId of 0 keeps every quota-enabled leave type. Types whose rule has no
        // version on the date are dropped, so the map can be smaller than the number of quota
        // types.
        LOG.info("getDeductRuleVids:attFileBoId:{}, useVersionDate:{}, applyAttr:{}", attFileBoId, useVersionDate, applyAttr);

        // 获取自动操作服务
        VaAutoOperator singleOperator = getSingleVaAutoOperator(attFileBoId, useVersionDate, useVersionDate,
                vaTypeId, applyAttr);
        // Start and end are the same date, so the map is then read with exactly that date. A rule
        // that does not cover the date gives an empty result.
        Map<Date, DynamicObject> ruleDyMap = singleOperator.getRuleDy(attFileBoId, useVersionDate, useVersionDate);
        // 取出对应日期的有效的计算规则
        DynamicObject ruleDy = ruleDyMap.get(useVersionDate);
        if (ruleDy == null) {
            return new HashMap<>(0);
        }
        // 找出假期对应的定额规则
        Map<Long, Long> deductRuleBoIdMap = ruleDy.getDynamicObjectCollection("entryentity").stream()
                .filter(dy -> (vaTypeId == 0 || vaTypeId == dy.getLong("vatype.id")) && dy.getBoolean("isquota"))
                .collect(Collectors.toMap(dy -> dy.getLong("vatype.id"), dy -> dy.getLong("deductrule.id"), (o1, o2) -> o2));
        // 获取对应日期下的定额规则id
        QFilter dateQFilter = WTCHisServiceHelper.getDateQFilter(useVersionDate);
        // One query fetches the matching versions of all needed rules at once. The results are
        // grouped by base id for the per-type lookup in the loop.
        Map<Long, List<DynamicObject>> deductHisDyMap = getDeductRuleVersionMap(deductRuleBoIdMap.values(), dateQFilter);
        // 返回设置
        Map<Long, Long> retMap = Maps.newHashMapWithExpectedSize(deductRuleBoIdMap.size());
        for (Map.Entry<Long, Long> deductRuleBoIdEntry : deductRuleBoIdMap.entrySet()) {
            List<DynamicObject> hisDys = deductHisDyMap.get(deductRuleBoIdEntry.getValue());
            if (hisDys == null) {
                continue;
            }
            // From the fetched versions of this rule, getSeqHisDyByDate picks the one for
            // useVersionDate. The primary key of that version is the id handed back to callers.
            DynamicObject seqHisDyByDate = UnifyBillCommonHelper.getSeqHisDyByDate(
                    deductRuleBoIdEntry.getValue(),
                    useVersionDate, hisDys);
            if (seqHisDyByDate == null) {
                continue;
            }
            retMap.put(deductRuleBoIdEntry.getKey(), seqHisDyByDate.getLong("id"));
        }
        return retMap;
    }

    /**
     * 获取不同时间段的定额规则
     *
     * @param boIds       定额规则id
     * @param dateQFilter 日期过滤器
     */
    public Map<Long, List<DynamicObject>> getDeductRuleVersionMap(Collection<Long> boIds, QFilter dateQFilter) {
        // Queries the wtp_qtdeducrule history entity for versions of the given base ids. It
        // applies the data-status filter and the supplied date filter, reads only id, boid, bsed
        // and bsled, and groups the rows by boid. A base id with no matching version is simply
        // absent from the map, and every caller then skips that rule.
        QFilter boQFilter = WTCHisServiceHelper.boQFilter(boIds);
        QFilter dataStatusValidQFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_qtdeducrule");
        DynamicObject[] deductHisDys = helper.query("id,boid,bsed,bsled",
                new QFilter[]{dateQFilter, boQFilter, dataStatusValidQFilter});
        return Arrays.stream(deductHisDys).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * Builds the freeze request sent to the quota service: one BillApply per bill, in input order,
     * tagged with the operation type. Rule version ids are resolved only for FROZEN and TRYFROZEN.
     * For any other operation, such as UNFROZEN, the map stays empty, so every entry goes out with
     * deduction rule id 0.
     */
    private FrozenApplyReq genQuotaFrozenReqs(List<DynamicObject> billDys, String operateType, VaAutoOperator vaAutoOperator) {
        FrozenApplyReq frozenApplyReq = new FrozenApplyReq();
        frozenApplyReq.setBillType(BusinessTypeEnum.VACATION.getCode());
        frozenApplyReq.setOperateType(operateType);
        Map<String, Long> deductRuleVidMap = Maps.newHashMap();
        if (StringUtils.equalsAny(operateType, "FROZEN", "TRYFROZEN")) {
            deductRuleVidMap = getDeductRuleVIdMap(billDys, vaAutoOperator);
        }
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        List<BillApply> billApplyList = Lists.newArrayListWithCapacity(billDys.size());
        for (DynamicObject billDy : billDys) {
            BillApply billApply = getBillApply(deductRuleVidMap, checkEnum, billDy, vaAutoOperator);
            billApplyList.add(billApply);
        }
        frozenApplyReq.setBillApplyList(billApplyList);
        return frozenApplyReq;
    }

    /**
     * Builds a quota apply request using the simpler entry mapping. No operator, no split list and
     * an empty rule map are used, so each entry carries deduction rule id 0 and its unrounded day
     * and hour values.
     */
    private QTApplyReq genQuotaApplyReqs(List<DynamicObject> billDys, String operateType) {
        QTApplyReq applyReq = new QTApplyReq();
        applyReq.setBillType(BusinessTypeEnum.VACATION.getCode());
        applyReq.setOperateType(operateType);
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        List<BillApply> billApplyList = Lists.newArrayListWithCapacity(billDys.size());
        for (DynamicObject billDy : billDys) {
            BillApply billApply = getBillApply(Maps.newHashMap(), checkEnum, billDy);
            billApplyList.add(billApply);
        }
        applyReq.setBillApplyList(billApplyList);
        return applyReq;
    }

    /**
     * Copies the bill-level identity fields used by both request kinds: bill id, parent id, bill
     * number, employee, attendance file base and version ids, and org id. The overloads add the
     * entries.
     */
    private BillApply getBillApply(DynamicObject billDy) {
        BillApply billApply = new BillApply();
        long billId = billDy.getLong("id");
        long parentBillId = billDy.getLong("parentid");
        long employeeBoId = billDy.getLong("employee.id");
        String billNo = billDy.getString("billno");
        long attFileBoId = billDy.getLong("attfile.boid");
        long attFileVid = billDy.getLong("attfilebasef7.id");
        long orgId = billDy.getLong("org.id");
        billApply.setBillNo(billNo);
        billApply.setId(billId);
        billApply.setAttFileBoId(attFileBoId);
        billApply.setAttFileVId(attFileVid);
        billApply.setOrgId(orgId);
        billApply.setEmployeeBoId(employeeBoId);
        billApply.setParentId(parentBillId);
        return billApply;
    }

    /**
     * Maps every entry, without filtering, rounding or splitting. Each BillApplyEntry gets its
     * dates, day and hour durations, leave type name, entry id and disposable flag. The rule id is
     * looked up by the bill-id and seq key and defaults to 0 when absent.
     */
    private BillApply getBillApply(Map<String, Long> deductRuleVIdMap, ApplyBillCheckEnum checkEnum,
                                   DynamicObject billDy) {
        BillApply billApply = getBillApply(billDy);
        long billId = billDy.getLong("id");
        DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
        List<BillApplyEntry> billApplyEntries = Lists.newArrayListWithCapacity(entryEntities.size());
        for (DynamicObject dyObject : entryEntities) {
            long deductRuleVId = deductRuleVIdMap.getOrDefault(genEntryKey(billId, dyObject.getInt("seq")), 0L);
            BigDecimal valDay = dyObject.getBigDecimal("entryvatimeday");
            BigDecimal valHour = dyObject.getBigDecimal("entryvatimehour");
            String vacationType = dyObject.getString("entryvacationtype.name");
            Date startDate = dyObject.getDate(checkEnum.getStartDate());
            Date endDate = dyObject.getDate(checkEnum.getEndDate());
            BillApplyEntry billApplyEntry = new BillApplyEntry();
            billApplyEntry.setStartDate(startDate);
            billApplyEntry.setEndDate(endDate);
            billApplyEntry.setDeductionRuleId(deductRuleVId);
            billApplyEntry.setVaTimeDay(valDay);
            billApplyEntry.setVaTimeHour(valHour);
            billApplyEntry.setVacationType(vacationType);
            billApplyEntry.setEntryId(dyObject.getLong("id"));
            billApplyEntry.setDisposable(dyObject.getBoolean("isdisposable"));
            billApplyEntries.add(billApplyEntry);
        }
        billApply.setEntryEntities(billApplyEntries);
        return billApply;
    }

    /**
     * Freeze-path mapping of one bill, stricter than the three-argument overload. It skips entries
     * without a leave type and rounds day and hour values to the instance scale. It reads the
     * quota and split flags from the rule in force on the entry's version date. It also attaches
     * the entry's daily split list and narrows the entry's dates to the split range. Finally it
     * makes each entry's splits add up exactly to the entry total.
     */
    private BillApply getBillApply(Map<String, Long> deductRuleVIdMap, ApplyBillCheckEnum checkEnum,
                                   DynamicObject billDy, VaAutoOperator vaAutoOperator) {
        BillApply billApply = getBillApply(billDy);
        long billId = billDy.getLong("id");
        DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");

        //拆分信息
        Map<Long, List<BillEntryDateSplit>> entrySplitMap = dealSplitList(billDy);

        List<BillApplyEntry> billApplyEntries = Lists.newArrayListWithCapacity(entryEntities.size());
        for (DynamicObject dyObject : entryEntities) {
            Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, checkEnum);
            long vaTypeId = dyObject.getLong(checkEnum.getType() + "." + "id");
            // Entries without a leave type are left out of the request entirely, so the quota
            // service never sees them.
            if (vaTypeId == 0) {
                continue;
            }
            Map<Date, DynamicObject> ruleCalDyMap = vaAutoOperator
                    .getRuleCalDy(billDy.getLong("attfile.id"), dyObject.getDate(checkEnum.getStartDate()),
                            dyObject.getDate(checkEnum.getEndDate()), vaTypeId);
            // Only the rule for the entry's version date is used. If there is none, both flags
            // stay false, and a non-disposable entry is then sent as non-quota and not split.
            DynamicObject ruleCalDy = ruleCalDyMap.get(useVersionDate);
            boolean isQuota = false;
            boolean split = false;
            if (ruleCalDy != null) {
                isQuota = ruleCalDy.getBoolean("isquota");
                split = ruleCalDy.getBoolean("issplit");
            }
            long deductRuleVId = deductRuleVIdMap.getOrDefault(genEntryKey(billId, dyObject.getInt("seq")), 0L);
            BigDecimal valDay = dyObject.getBigDecimal("entryvatimeday");
            BigDecimal valHour = dyObject.getBigDecimal("entryvatimehour");
            // Rounded here so the amounts sent match the precision of the split rows. For example,
            // with scale 2 and half-up rounding, 1.255 days becomes 1.26.
            valDay = valDay.setScale(scale, roundingMode);
            valHour = valHour.setScale(scale, roundingMode);
            String vacationType = dyObject.getString("entryvacationtype.name");

            Date startDate = dyObject.getDate(checkEnum.getStartDate());
            Date endDate = dyObject.getDate(checkEnum.getEndDate());
            BillApplyEntry billApplyEntry = new BillApplyEntry();
            billApplyEntry.setDeductionRuleId(deductRuleVId);
            billApplyEntry.setVaTimeDay(valDay);
            billApplyEntry.setVaTimeHour(valHour);
            billApplyEntry.setVacationType(vacationType);
            billApplyEntry.setEntryId(dyObject.getLong("id"));
            billApplyEntry.setDisposable(dyObject.getBoolean("isdisposable"));
            // For a non-disposable entry the flag is the inverse of the rule's isquota, so an
            // entry whose rule was not found is sent as non-quota.
            if(!dyObject.getBoolean("isdisposable")) {//如果为一次性假，则不更新非定额假type
                billApplyEntry.setNonQuota(!isQuota);
            }
            billApplyEntry.setSplit(split);

            //拆分信息
            List<BillEntryDateSplit> billEntryDateSplits = entrySplitMap.get(dyObject.getLong("id"));
            billApplyEntry.setSplitList(billEntryDateSplits);

            // When splits exist, the dates sent become the earliest and latest split dates instead
            // of the entry's own start and end.
            Tuple<Date, Date> belongDateRange = getRealBelongDate(startDate, endDate,billEntryDateSplits);
            billApplyEntry.setStartDate(belongDateRange.getKey());
            billApplyEntry.setEndDate(belongDateRange.getValue());

            billApplyEntries.add(billApplyEntry);
        }

        // Runs only after every entry is built, because it needs the rounded entry totals. It
        // changes the last split of each entry in place, and those same split objects are already
        // attached to the entries.
        dealSplitListWithScale(entrySplitMap, billApplyEntries);

        billApply.setEntryEntities(billApplyEntries);
        return billApply;
    }

    /**
     * 获取真实的归属日期范围
     *
     * @param startDate
     * @param endDate
     * @param billEntryDateSplits
     * @return
     */
    private Tuple<Date, Date> getRealBelongDate(Date startDate, Date endDate, List<BillEntryDateSplit> billEntryDateSplits) {
        // Splits without a date are ignored, and if none remain the entry's own dates are kept.
        // Example: split dates on days 3, 1 and 2 of a month give the range day 1 to day 3, even
        // when the entry itself spans more days.
        if (WTCCollections.isEmpty(billEntryDateSplits)) {//拆分明细为空
            return new Tuple<>(startDate, endDate);
        }
        List<BillEntryDateSplit> sortedList = billEntryDateSplits.stream()
                .filter(item -> item.getDate() != null)
                .sorted(Comparator.comparing(BillEntryDateSplit::getDate))
                .collect(Collectors.toList());

        if (WTCCollections.isEmpty(sortedList)) {
            return new Tuple<>(startDate, endDate);
        }

        Date firstSplitDate = sortedList.get(0).getDate();
        Date lastSplitDate = sortedList.get(sortedList.size() - 1).getDate();


        return new Tuple<>(firstSplitDate, lastSplitDate);
    }

    /**
     * Turns datesplitentry rows into split objects rounded to the instance scale, grouped by
     * vaentryid. A row with 1 day and 0 hours, for example, never reaches the request. Grouping
     * keeps each entry's rows in collection order, and that order decides which row counts as last
     * in dealSplitListWithScale.
     */
    private Map<Long, List<BillEntryDateSplit>> dealSplitList(DynamicObject billDy) {
        List<BillEntryDateSplit> splitList = WTCCollections.modifiableList();
        DynamicObjectCollection dateSplitEntities = billDy.getDynamicObjectCollection("datesplitentry");
        for (DynamicObject dateSplitEntity : dateSplitEntities) {
            if (BigDecimal.ZERO.compareTo(dateSplitEntity.getBigDecimal("splittimeday")) < 0
                    && BigDecimal.ZERO.compareTo(dateSplitEntity.getBigDecimal("splittimehour")) < 0) { // 仅保留天和小时都大于0的拆分
                BillEntryDateSplit dateSplitVo = new BillEntryDateSplit(dateSplitEntity.getLong("vaentryid"),
                        dateSplitEntity.getDate("splitdate"),
                        dateSplitEntity.getBigDecimal("splittimeday").setScale(scale, roundingMode),
                        dateSplitEntity.getBigDecimal("splittimehour").setScale(scale, roundingMode));
                splitList.add(dateSplitVo);
            }
        }
        return splitList.stream().collect(Collectors.groupingBy(BillEntryDateSplit::getEntryId));
    }

    /**
     * Forces each entry's split rows to add up to the rounded entry total. All rows except the
     * last keep their rounded values, and the last row becomes the total minus their sum. Example
     * with scale 2: a total of 1.50 days and three splits rounded to 0.33 each give a last split
     * of 1.50 - 0.66 = 0.84. Hours are handled the same way. Entries without splits loop over an
     * empty default list and are left alone.
     */
    private void dealSplitListWithScale(Map<Long, List<BillEntryDateSplit>> splitMap,
                                        List<BillApplyEntry> billApplyEntryList) {

        for (BillApplyEntry entryEntity : billApplyEntryList) {
            BigDecimal valDay = entryEntity.getVaTimeDay();
            BigDecimal valHour = entryEntity.getVaTimeHour();

            valDay = valDay.setScale(scale, roundingMode);
            valHour = valHour.setScale(scale, roundingMode);

            List<BillEntryDateSplit> entryDateSplitList = splitMap.getOrDefault(entryEntity.getEntryId(), Lists.newArrayList());

            BigDecimal sumDay = BigDecimal.ZERO;
            BigDecimal sumHour = BigDecimal.ZERO;

            for (int index = 0; index < entryDateSplitList.size(); index++) {
                BillEntryDateSplit billEntryDateSplit = entryDateSplitList.get(index);
                if (index < entryDateSplitList.size() - 1) {
                    sumDay = sumDay.add(billEntryDateSplit.getVaTimeDay());
                    sumHour = sumHour.add(billEntryDateSplit.getVaTimeHour());
                } else {//最后一条直接用申请天减去前几条天数
                    billEntryDateSplit.setVaTimeDay(valDay.subtract(sumDay));
                    billEntryDateSplit.setVaTimeHour(valHour.subtract(sumHour));
                }
            }
        }
    }

    /**
     * Returns the rule object in force on the entry's version date for its leave type, looked up
     * with the bill's attendance file id and the entry's start and end. It returns null when the
     * entry has no leave type or no rule covers that date. Callers pass the result straight to
     * parseTryFrozenRes, which reads its issplit and isdisposable flags.
     */
    private DynamicObject getRuleCalDy(VaAutoOperator vaAutoOperator, DynamicObject billDy,
                                       DynamicObject dyObject, ApplyBillCheckEnum checkEnum) {
        Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, checkEnum);
        long vaTypeId = dyObject.getLong(checkEnum.getType() + "." + "id");
        if (vaTypeId == 0) {
            LOG.info("解析处理休假规则异常！");
            return null;
        }
        Map<Date, DynamicObject> ruleCalDyMap = vaAutoOperator
                .getRuleCalDy(billDy.getLong("attfile.id"), dyObject.getDate(checkEnum.getStartDate()),
                        dyObject.getDate(checkEnum.getEndDate()), vaTypeId);
        return ruleCalDyMap.get(useVersionDate);
    }

    /**
     * 获取假期类型对应的定额规则id映射
     * 【billId + "-" + entrySeq : deductionruleid】
     *
     * @param billDys
     * @return java.util.Map<java.lang.String, java.lang.Long>
     */
    private Map<String, Long> getDeductRuleVIdMap(List<DynamicObject> billDys, VaAutoOperator vaAutoOperator) {
        // Works in two passes so that all rule versions are fetched with one query. The first pass
        // records a deduction rule base id for every entry that has a leave type and an effective
        // rule with a non-zero rule. The second pass picks, for each recorded entry, the version
        // valid on that entry's own version date. Keys are bill id and seq, so bill 100 seq 2
        // becomes "100-2", and the request builders use the same key to read the version back.
        Map<String, Long> deductBoIdMap = Maps.newHashMap();
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            long attFileBoId = billDy.getLong("attfile.boid");
            DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject dyObject : entryEntities) {
                Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, checkEnum);
                long vaTypeId = dyObject.getLong(checkEnum.getType() + "." + "id");
                if (vaTypeId == 0) {
                    continue;
                }
                Map<Date, DynamicObject> ruleCalDyMap = vaAutoOperator
                        .getRuleCalDy(attFileBoId, dyObject.getDate(checkEnum.getStartDate()),
                                dyObject.getDate(checkEnum.getEndDate()), vaTypeId);
                DynamicObject ruleCalDy = ruleCalDyMap.get(useVersionDate);
                if (ruleCalDy == null) {
                    continue;
                }
                long deductRuleId = ruleCalDy.getLong("deductrule.id");
                if (deductRuleId != 0) {
                    deductBoIdMap.put(genEntryKey(billId, dyObject.getInt("seq")), deductRuleId);
                }
            }
        }
        // 获取对应日期下的定额规则id
        Map<Long, List<DynamicObject>> deductRuleVersionMap = getDeductRuleVersionMap(deductBoIdMap.values(), null);
        Map<String, Long> retMap = Maps.newHashMapWithExpectedSize(deductBoIdMap.size());
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject dyObject : entryEntities) {
                Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, checkEnum);
                String entryKey = genEntryKey(billId, dyObject.getInt("seq"));
                Long deductRuleId = deductBoIdMap.get(entryKey);
                if (deductRuleId == null) {
                    continue;
                }
                // An entry with no version for its date is left out of the result, so its request
                // entry later falls back to rule id 0.
                DynamicObject seqHisDyByDate = UnifyBillCommonHelper.getSeqHisDyByDate(
                        deductRuleId,
                        useVersionDate, deductRuleVersionMap.get(deductRuleId));
                if (seqHisDyByDate == null) {
                    continue;
                }
                retMap.put(entryKey, seqHisDyByDate.getLong("id"));
            }
        }
        return retMap;
    }

    /**
     * Builds an operator over a one-entry bill with id 0 and whole-day start and end methods, used
     * only to read rules for the given file and date range. When applyAttr holds bills, the first
     * one is attached as the bill object. applyAttr itself must not be null.
     */
    private VaAutoOperator getSingleVaAutoOperator(long attFileBoId, Date startDate, Date endDate, long typeId,
                                                   UnifyBillApplyAttr applyAttr) {
        UnifyBillApplyServiceEntryInitInfo unifyBillApplyServiceEntryInitInfo = new UnifyBillApplyServiceEntryInitInfo(
                startDate, endDate, typeId);
        unifyBillApplyServiceEntryInitInfo
                .setExpandInfo(new UnifyBillExpandInfo(WtcTimeRangeBtnTypeEnum.DAY.value, WtcTimeRangeBtnTypeEnum.DAY.value));
        UnifyBillApplyInitInfo unifyApplyInitInfo = new UnifyBillApplyInitInfo(0L, attFileBoId,
                Collections.singletonList(unifyBillApplyServiceEntryInitInfo));
        if (WTCCollections.isNotEmpty(applyAttr.getBillDys())) {
            unifyApplyInitInfo.setBillDy(applyAttr.getBillDys().get(0));
        }
        return new VaUnityBillAutoOperator(new UnifyBillInfoContext(Collections.singletonList(unifyApplyInitInfo),
                applyAttr));
    }

    /**
     * 获取VaAutoOperator
     *
     * @param billDys
     * @param applyAttr
     * @return kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator
     */
    public VaAutoOperator getVaAutoOperator(List<DynamicObject> billDys, UnifyBillApplyAttr applyAttr) {
        // Wraps every bill and entry into init infos for one VaUnityBillAutoOperator. Each entry
        // carries its dates, leave type, position, entry id, the entryentity key, the raw entry
        // object, and its start and end methods. The freeze paths look up version dates and rules
        // for these same bills through the returned operator.
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        List<UnifyBillApplyInitInfo> billInfos = Lists.newArrayListWithCapacity(billDys.size());
        for (DynamicObject billDy : billDys) {
            long attFileBoId = billDy.getLong("attfile.boid");
            DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
            List<UnifyBillApplyServiceEntryInitInfo> entryInfos = Lists.newArrayListWithCapacity(entryEntities.size());
            for (int index = 0; index < entryEntities.size(); index++) {
                DynamicObject dyObject = entryEntities.get(index);
                Date startDate = dyObject.getDate(checkEnum.getStartDate());
                Date endDate = dyObject.getDate(checkEnum.getEndDate());
                long type = dyObject.getLong(checkEnum.getType() + "." + "id");
                String startMethod = dyObject
                        .getString(checkEnum.getStartMethod());
                String endMethod = dyObject
                        .getString(checkEnum.getEndMethod());
                UnifyBillApplyServiceEntryInitInfo unifyBillApplyServiceEntryInitInfo = new UnifyBillApplyServiceEntryInitInfo(
                        startDate, endDate, type);
                unifyBillApplyServiceEntryInitInfo.setEntryId(dyObject.getLong("id"));
                unifyBillApplyServiceEntryInitInfo.setEntryIndex(index);
                unifyBillApplyServiceEntryInitInfo.setEntryKey("entryentity");
                unifyBillApplyServiceEntryInitInfo.setBillEntryDy(dyObject);
                unifyBillApplyServiceEntryInitInfo.setExpandInfo(new UnifyBillExpandInfo(startMethod, endMethod));
                entryInfos.add(unifyBillApplyServiceEntryInitInfo);
            }
            UnifyBillApplyInitInfo unifyBillApplyInitInfo = new UnifyBillApplyInitInfo(billDy.getPkValue(), attFileBoId,
                    entryInfos);
            unifyBillApplyInitInfo.setBillDy(billDy);
            billInfos.add(unifyBillApplyInitInfo);
        }
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(billInfos, applyAttr);
        return new VaUnityBillAutoOperator(unifyBillInfoContext);
    }

    /**
     * Computes usable quota per leave type for one request in three steps. It resolves the rule
     * versions on the given use date, where a vacation type of 0 means all quota types. It queries
     * usable quota between the given start and end for those versions, then maps the results back
     * to leave types. Each step goes through a fresh instance.
     */
    public Map<Long, VaQuotaResInfo> getVaTypeQuotaInfo(VaQuotaInfoVo vaQuotaInfoVo) {
        Map<Long, Long> deductRuleVidMap = VaBaseService.getInstance().getDeductRuleVids(vaQuotaInfoVo.getAttFileBoid(),
                vaQuotaInfoVo.getUseDate(), vaQuotaInfoVo.getVacationType(), vaQuotaInfoVo.getApplyAttr());
        UsableQuotaQueryReq vaQuotaParam = VaBaseService.getInstance().getVaQuotaParam(vaQuotaInfoVo.getBillId(), vaQuotaInfoVo.getParentBillId(),
                vaQuotaInfoVo.getAttFileBoid(), vaQuotaInfoVo.getAttFileVid(), vaQuotaInfoVo.getEmployeeId(),
                new ArrayList<>(deductRuleVidMap.values()));
        vaQuotaParam.setStartDate(vaQuotaInfoVo.getStartDate()).setEndDate(vaQuotaInfoVo.getEndDate());
        return VaBaseService.getInstance().getVaTypeQuotasMap(vaQuotaParam, deductRuleVidMap);
    }


    /**
     * Only the first response is read, matching the single request sent. Results are indexed by
     * rule version id and then re-keyed by leave type through deductRuleVidMap. A type whose rule
     * version got no result is left out.
     */
    private Map<Long, VaQuotaResInfo> getVaTypeQuotasMap(UsableQuotaQueryReq usableQuotaQueryReq, Map<Long, Long> deductRuleVidMap) {
        List<UsableQuotaQueryResp> vaQuotaInfos = getVAQuotaInfos(Lists.newArrayList(usableQuotaQueryReq));
        UsableQuotaQueryResp usableQuotaQueryResult = vaQuotaInfos.get(0);
        Map<Long, VaQuotaResInfo> deductQuotaMap = Maps.newHashMapWithExpectedSize(usableQuotaQueryResult.getResult().size());
        for (UsableQuotaQueryResult quotaQueryResult : usableQuotaQueryResult.getResult()) {
            // The usable amount shown is the sum of usable, source-bill used, source-bill frozen
            // and overdraft allowance, skipping any that are null. Example: 3 + 1 + null + 2 = 6.
            BigDecimal usable = BigDecimal.ZERO;
            if (quotaQueryResult.getUsable() != null) {
                usable = usable.add(quotaQueryResult.getUsable());
            }
            if (quotaQueryResult.getSrcBillUsed() != null) {
                usable = usable.add(quotaQueryResult.getSrcBillUsed());
            }
            if (quotaQueryResult.getSrcBillFrozen() != null) {
                usable = usable.add(quotaQueryResult.getSrcBillFrozen());
            }
            if (quotaQueryResult.getCanBeOverdraft() != null) {
                usable = usable.add(quotaQueryResult.getCanBeOverdraft());
            }
            // The display string uses the unrounded sum, while the value stored in VaQuotaResInfo
            // is rounded to the instance scale. The two can therefore differ in their decimals.
            String quotaStr = MessageFormat.format(WTCBaseKDString.getQuotaFmt(),
                    usable.toPlainString() + BaseSetTimeUnitEnum.getLocalName(quotaQueryResult.getUnit()));
            VaQuotaResInfo vaTypeQuotaInfo = new VaQuotaResInfo(usable.setScale(scale, roundingMode).toPlainString(), quotaQueryResult.getUnit(),
                    BaseSetTimeUnitEnum.getLocalName(quotaQueryResult.getUnit()), quotaStr);
            deductQuotaMap.put(quotaQueryResult.getDeductionRuleId(), vaTypeQuotaInfo);
        }
        Map<Long, VaQuotaResInfo> vaQuotasMaps = Maps.newHashMapWithExpectedSize(deductRuleVidMap.size());
        for (Map.Entry<Long, Long> entry : deductRuleVidMap.entrySet()) {
            VaQuotaResInfo vaTypeQuotaInfo = deductQuotaMap.get(entry.getValue());
            if (vaTypeQuotaInfo != null) {
                vaQuotasMaps.put(entry.getKey(), vaTypeQuotaInfo);
            }
        }
        return vaQuotasMaps;
    }

    /**
     * Passes the requests to VAQuotaHelper unchanged and logs both the requests and the responses.
     * Callers that send a single request read index 0 of the result.
     */
    public List<UsableQuotaQueryResp> getVAQuotaInfos(List<UsableQuotaQueryReq> usableQuotaQueryReqs) {
        LOG.info("getVAQuotaInfos.params:{}", usableQuotaQueryReqs);
        List<UsableQuotaQueryResp> ret = VAQuotaHelper.handleQueryReq(usableQuotaQueryReqs);
        LOG.info("getVAQuotaInfos.result:{}", ret);
        return ret;
    }

    /**
     * Key shared by getDeductRuleVIdMap and the BillApply builders to match an entry to its rule
     * version. For example, bill 100 with seq 2 gives "100-2". It is built from seq, not from the
     * entry id.
     */
    private String genEntryKey(long billId, int entrySeq) {
        return billId + "-" + entrySeq;
    }

    /**
     * Appends to the caller's list the field keys the vacation operations read, so the list must
     * be modifiable. It covers header fields, entry fields, change and cancel fields,
     * special-leave fields and both split-detail collections. The cancel key is taken from
     * WTCBillChangeEnum.
     */
    public void addOpFields(List<String> fieldKeys) {
        fieldKeys.add("isneedhand");
        fieldKeys.add("handperson");
        fieldKeys.add("handreason");
        fieldKeys.add("attfilebasef7");
        fieldKeys.add("entryentity");
        fieldKeys.add("ishavechange");
        fieldKeys.add("vaplan");
        fieldKeys.add("employee");
        fieldKeys.add("entryentity.seq");
        fieldKeys.add("entryvabeset");
        fieldKeys.add("entryvacationtype");
        fieldKeys.add("entryvacationtype.name");
        fieldKeys.add("entrystartdate");
        fieldKeys.add("entryenddate");
        fieldKeys.add("owndate");
        fieldKeys.add("entryvatimehour");
        fieldKeys.add("entryvatimeday");
        fieldKeys.add("entryvalidtimehour");
        fieldKeys.add("entryvalidtimeday");
        fieldKeys.add("entryreason");
        fieldKeys.add("isreasonrequire");
        fieldKeys.add("vacationtypelist");
        fieldKeys.add("attfile");
        fieldKeys.add("attfile.boid");
        fieldKeys.add("unit");
        fieldKeys.add("applytime");
        fieldKeys.add("vatime");
        fieldKeys.add("startdatestr");
        fieldKeys.add("enddatestr");
        fieldKeys.add("startdate");
        fieldKeys.add("enddate");
        fieldKeys.add("parentid");
        fieldKeys.add("submitter");
        fieldKeys.add("submitdate");
        fieldKeys.add("isnotleave");
        fieldKeys.add("entryvatime");
        fieldKeys.add("entryapplytime");
        fieldKeys.add("entryunit");

        fieldKeys.add("entrystartmethod");
        fieldKeys.add("entryendmethod");

        //变更升级字段
        fieldKeys.add("ischange");
        fieldKeys.add("ishavechange");
        fieldKeys.add("entryparentid");

        //特殊假
        fieldKeys.add("specialvatype");
        fieldKeys.add("specialvamethod");
        fieldKeys.add("specialextjson");

        //休假拆分明细
        fieldKeys.add("vadetailentry");
        fieldKeys.add("vaentryid");
        fieldKeys.add("splitdate");
        fieldKeys.add("splittimehour");
        fieldKeys.add("splittimeday");

        //休假每日拆分明细
        fieldKeys.add("vaentrydate");
        fieldKeys.add("vaentrystarttime");
        fieldKeys.add("vaentryendtime");
        fieldKeys.add("vaentrydatetype");
        fieldKeys.add("vaentryapplytimeday");
        fieldKeys.add("vaentryapplytimehour");
        fieldKeys.add("vaentryunit");
        fieldKeys.add("vaentryseq");

        fieldKeys.add("applytyperadio");
        fieldKeys.add("isdisposable");

        fieldKeys.add("storageto");
        fieldKeys.add("mid");
        fieldKeys.add(WTCBillChangeEnum.VACATION.getCancelKey());

        // 拆分明细相关字段
        fieldKeys.add("entryentity.vadetailentry");

        fieldKeys.add("entryentity.cancelstatus");
        fieldKeys.add("billstatus");
    }

    /**
     * Dispatches quota work by operation key. Submit and submiteffect freeze quota and then run
     * the per-entry checks, either of which can throw. Unsubmit, the two workflow rejection keys
     * and discard release quota with UNFROZEN. Any other key does nothing. When no operator is
     * given, one is built from the bills for every key that freezes or releases, because the
     * freeze request builder reads version dates through it.
     */
    public void invokeQuotaInterface(String operateKey,
                                     List<DynamicObject> billDys, VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        LOG.info("invokeQuotaInterface.params:{},{}", operateKey,
                billDys.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        if (vaAutoOperator == null
                && StringUtils.equalsAny(operateKey, "submit", "unsubmit", "submiteffect", "wfauditnotpass", "wfrejecttosubmit", "discard")) {
            vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
        }
        switch (operateKey) {
            case "submit":
                // freezeVAQuota throws on the first failed bill, so parseFResult only sees fully
                // successful results and then applies the split and disposable checks per entry.
                List<FrozenResult> frozenResults = freezeVAQuota(billDys, "FROZEN", vaAutoOperator);
                parseFResult(frozenResults, billDys, vaAutoOperator);
                break;
            case "unsubmit":
            case "wfauditnotpass":
            case "wfrejecttosubmit":
            case "discard": //作废操作
                freezeVAQuota(billDys, "UNFROZEN", vaAutoOperator);
                break;
            case "submiteffect":
                frozenResults = freezeVAQuota(billDys, "FROZEN", vaAutoOperator);
                parseFResult(frozenResults, billDys, vaAutoOperator);
                break;
            default:
                break;
        }
    }

    /**
     * 发送计算消息
     *
     * @param operateKey
     * @param billDys
     */
    public void sendBillIncrCalcMessage(String operateKey, List<DynamicObject> billDys) {
        // Only the submiteffect, audit and wtcreaudit keys trigger a message, and only for bills
        // whose billstatus is "C". Those bills are mapped with the simple entry mapping under
        // operation USE, and their BillApply list is handed to VaBillService. Nothing is sent when
        // no bill qualifies.
        if ("submiteffect".equals(operateKey) || "audit".equals(operateKey)
                || "wtcreaudit".equals(operateKey)) {
            List<DynamicObject> auditPassBillDys = billDys.stream()
                    .filter(billDy -> "C".equals(billDy.getString("billstatus")))
                    .collect(Collectors.toList());
            if (!auditPassBillDys.isEmpty()) {
                //封装定额申请请求
                QTApplyReq qtApplyReq = genQuotaApplyReqs(auditPassBillDys, "USE");
                // 休假审核通过后,发送增量计算消息，进行计算
                VaBillService.getInstance().sendBillIncrCalcMessage(qtApplyReq.getBillApplyList());
                LOG.info("VaBaseService.invokeQuotaInterface sendBillIncrCalcMessage end");
            }
        }
    }

    /**
     * Try-freeze path used for validation. Unlike submit, it never throws on a quota failure.
     * Instead it returns one BillResponse per bill, in bill order, built by parseTryFrozenResult.
     * When no operator is passed, one is created from the bills.
     */
    public List<BillResponse> invokeTryFrozenQuota(List<DynamicObject> billDys,
                                                   VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        LOG.info("invokeTryFrozenQuota.params:{}",
                billDys.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        if (vaAutoOperator == null) {
            vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
        }
        List<FrozenResult> frozenResults = doFreezeVAQuota(billDys, "TRYFROZEN", vaAutoOperator);
        return parseTryFrozenResult(frozenResults, billDys, vaAutoOperator, applyAttr);
    }

    /**
     * Checks every entry of every bill against its freeze result. Entries are matched by entry id,
     * the rule for the entry's version date is looked up, and parseTryFrozenRes decides whether a
     * split or disposable condition applies. A failed check throws its first message, except on
     * bills whose isnotleave flag is true. When one bill has several results, the first is kept.
     */
    private void parseFResult(List<FrozenResult> frozenResults, List<DynamicObject> billDys, VaAutoOperator vaAutoOperator) {
        Map<Long, FrozenResult> collectFrozenResult = frozenResults.stream().collect(Collectors.toMap(FrozenResult::getId, res -> res, (vo1, vo2) -> vo1));
        for (DynamicObject billDy : billDys) {
            FrozenResult frozenResult = collectFrozenResult.get(billDy.getLong("id"));
            List<BillApplyEntryFrozenResult> billFrozenResultList = frozenResult.getBillFrozenResultList();
            DynamicObjectCollection entryDyns = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDyn : entryDyns) {
                Optional<BillApplyEntryFrozenResult> first = billFrozenResultList.stream().filter(res -> entryDyn.getLong("id") == res.getEntryId()).findFirst();
                if (!first.isPresent()) {
                    continue;
                }
                BillApplyEntryFrozenResult entryFrozenResult = first.get();
                DynamicObject matchRule = getRuleCalDy(vaAutoOperator, billDy, entryDyn, ApplyBillCheckEnum.VACATION);
                BillResponse response = parseTryFrozenRes(billDy, entryFrozenResult, entryDyn.getDynamicObject("entryvacationtype"), matchRule, Lists.newArrayListWithCapacity(10));
                if (!response.isSuccess()) {
                    boolean isNotLeave = billDy.getBoolean("isnotleave");
                    if (!isNotLeave) {
                        throw new KDBizException(response.getMessage().get(0));
                    }
                }
            }
        }
    }

    /**
     * Builds one validation result per bill, in bill order. A bill with no freeze result gets a
     * main-entity lock error. A failed freeze with a non-empty description is reported once for
     * the whole bill, on the first failing entry whose code equals the bill's code, or on the main
     * entity when none matches. Otherwise each entry is checked as in parseFResult, and only the
     * first failing entry is recorded.
     */
    private List<BillResponse> parseTryFrozenResult(List<FrozenResult> frozenResults, List<DynamicObject> billDys, VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        Map<Long, FrozenResult> collectFrozenResult = frozenResults.stream().collect(Collectors.toMap(FrozenResult::getId, res -> res, (vo1, vo2) -> vo1));
        List<BillResponse> result = WTCCollections.modifiableList();
        for (int index = 0; index < billDys.size(); index++) {
            BillValidationResult billValidationResult = new BillValidationResult();
            DynamicObject billDy = billDys.get(index);
            billValidationResult.setCustomData(billDy);
            long billId = billDy.getLong("id");
            FrozenResult frozenResult = collectFrozenResult.get(billId);
            if (frozenResult == null) {
                String tryLockErr = VaKDStringHelper.tryLockErr();
                billValidationResult.addMainEntityError(-1, billId, tryLockErr, BillValidFailEnum.QUOTA_FROZEN);
                result.add(BillResponse.of(billValidationResult));
            } else {
                String quotaExceptionDesc = VaBaseService.getInstance().getQuotaExeptionDesc(frozenResult);
                if (!frozenResult.isSuccess() && StringUtils.isNotEmpty(quotaExceptionDesc)) {
                    //定额报错处理，提取出来整体提示，而不是单独走分录
                    Optional<BillApplyEntryFrozenResult> optional =
                            frozenResult.getBillFrozenResultList().stream().filter(item -> !item.isSuccess() && item.getErrCode().equals(frozenResult.getErrCode())).findFirst();
                    if (optional.isPresent()) {
                        long entryId = optional.get().getEntryId();
                        DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection("entryentity");

                        // 预计算关联ID索引映射
                        Map<Long, Integer> entryIdIndexMap = entryColl.stream().collect(
                                Collectors.toMap(item -> item.getLong("id"), entryColl::indexOf, (vo1, vo2) -> vo1));

                        Integer entryIndex = entryIdIndexMap.get(entryId);
                        billValidationResult.addEntryError(entryIndex == null ? 0 : entryIndex,
                                billId, entryId, quotaExceptionDesc,BillValidFailEnum.QUOTA_FROZEN);
                    } else {
                        billValidationResult.addMainEntityError(-1, billId, quotaExceptionDesc, BillValidFailEnum.QUOTA_FROZEN);
                    }
                    result.add(BillResponse.of(billValidationResult));
                    continue;
                }
                List<BillApplyEntryFrozenResult> billFrozenResultList = frozenResult.getBillFrozenResultList();
                DynamicObjectCollection entryDyns = billDy.getDynamicObjectCollection("entryentity");
                for (int entryIndex = 0; entryIndex < entryDyns.size(); entryIndex++) {
                    DynamicObject entryDyn = entryDyns.get(entryIndex);
                    long entryId = entryDyn.getLong("id");
                    Optional<BillApplyEntryFrozenResult> first = billFrozenResultList.stream().filter(res -> entryId == res.getEntryId()).findFirst();
                    if (!first.isPresent()) {
                        continue;
                    }
                    BillApplyEntryFrozenResult entryFrozenResult = first.get();
                    DynamicObject matchRule = getRuleCalDy(vaAutoOperator, billDy, entryDyn, ApplyBillCheckEnum.VACATION);
                    BillResponse response = parseTryFrozenRes(billDy, entryFrozenResult, entryDyn.getDynamicObject("entryvacationtype"), matchRule, Lists.newArrayListWithCapacity(10));
                    if (!response.isSuccess()) {
                        // When the response carries no message, the default try-freeze tip is
                        // shown instead.
                        String defaultTip = VaKDStringHelper.tryFrozenDefault();
                        if (WTCCollections.isNotEmpty(response.getMessage())) {
                            Optional<String> eleFromList = WTCCollectionIndexUtil.getEleFromList(response.getMessage(), 0);
                            if(eleFromList.isPresent()){
                                defaultTip = eleFromList.get();
                            }
                        }
                        billValidationResult.addEntryError(entryIndex, billId, entryId, defaultTip,BillValidFailEnum.QUOTA_FROZEN);
                        // Stops at the first failing entry, so this loop records at most one entry
                        // error per bill.
                        break;
                    }
                }
                result.add(BillResponse.of(billValidationResult));
            }
        }
        return result;
    }

    /**
     * Turns a freeze result into text for the user. For a successful result, only the
     * ILLEGAL_DISPOSABLE code produces a reminder naming the leave type; anything else gives an
     * empty string. For a failed result, the generic handling-error text is the default and is
     * replaced for each known error code. An unknown or empty code keeps the default.
     */
    public String getQuotaExeptionDesc(FrozenResult frozenResult) {
        String errcode = frozenResult.getErrCode();

        //冻结成功时，仅对一次性假返回提示信息
        if (frozenResult.isSuccess()) {
            if ("ILLEGAL_DISPOSABLE".equals(errcode)) {
                Map<String, Object> errEntryRetData = frozenResult.getErrEntryRetData();
                // For this code, errEntryRetData must be present and its vacationType value must
                // be a String.
                String vacationType = (String) errEntryRetData.get("vacationType");
                return ResManager.loadKDString("%1$s为一次性假，建议一次性休完，若未休完，剩余额度将自动失效。", "VaBaseService_11",
                        "wtc-wtabm-business", vacationType);
            }
            return "";
        }

        String errorMsg = ResManager.loadKDString("处理异常，请联系考勤员。", "VaBaseService_8", "wtc-wtabm-business");
        if (StringUtils.isNotEmpty(errcode)) {
            if ("INSUFFICIENT_QUOTA".equals(errcode)) {
                Map<String, Object> errEntryRetData = frozenResult.getErrEntryRetData();
                String dateFormat = "";
                if (MapUtils.isNotEmpty(errEntryRetData)) {
                    Object unCoverDateValue = errEntryRetData.get("unCoverDate");
                    // A value that is not a Date is treated as missing. If errEntryRetData is
                    // empty, the date text stays empty and the shorter exceeded-usable-time
                    // message is used instead of the one naming the uncovered date.
                    Date unCoverDate = (unCoverDateValue == null || unCoverDateValue instanceof Date) ? (Date) unCoverDateValue : null;
                    dateFormat = WTCDateUtils.format(WTCDateUtils.toLocalDate(unCoverDate));
                }
                if (!dateFormat.isEmpty()) {
                    errorMsg = ResManager
                            .loadKDString("已超出可用时长，%1$s的额度不足，无法申请。", "VaBaseService_12", "wtc-wtabm-business", dateFormat);
                } else {
                    errorMsg = ResManager.loadKDString("已超出可用时长。", "VaBaseService_14", "wtc-wtabm-business");
                }
            } else if ("UN_COVER".equals(errcode)) {
                errorMsg = ResManager.loadKDString("申请范围内无可用额度。", "VaBaseService_2", "wtc-wtabm-business");
            } else if ("CONCURRENT_FAIL".equals(errcode)) {
                errorMsg = ResManager.loadKDString("人员正在定额核算任务中，请稍后再试。", "VaBaseService_3", "wtc-wtabm-business");
            } else if ("UN_KNOW".equals(errcode)) {
                errorMsg = ResManager.loadKDString("定额处理异常，请联系考勤员。", "VaBaseService_9", "wtc-wtabm-business");
            } else if ("FROZEN_DUPLICATE".equals(errcode)) {
                errorMsg = ResManager.loadKDString("单据已提交，无需重复申请。", "VaBaseService_5", "wtc-wtabm-business");
            } else if ("LOCK_FAIL".equals(errcode)) {
                errorMsg = ResManager.loadKDString("单据已发生变更，不能再次变更。", "VaBaseService_7", "wtc-wtabm-business");
            } else if ("GRADIENT_LIMIT".equals(errcode)) {
                Map<String, Object> errEntryRetData = frozenResult.getErrEntryRetData();
                // The value must be a non-null BigDecimal. It is rounded to the instance scale and
                // followed by the unit text, converted from the quota unit to the bill unit. For
                // example, with scale 2 a value of 0.5 prints as 0.50 followed by that unit's
                // text.
                BigDecimal gradientValue = (BigDecimal) errEntryRetData.get("gradientValue");
                gradientValue = gradientValue.setScale(scale, roundingMode);
                Object gradientUnit = errEntryRetData.get("gradientUnit");
                String timeDesc =
                        gradientValue + ApplyBillTimeUnitEnum.getDesc(QTOuterParamUtils.convert2OuterBillUnit(String.valueOf(gradientUnit)));
                errorMsg = ResManager
                        .loadKDString("申请时长不符合单位时长%1$s的整倍数。", "VaBaseService_31", "wtc-wtabm-business", timeDesc);
            } else if ("NONEXISTENT_DEDUCT_RULE".equals(errcode)) {
                errorMsg = ResManager.loadKDString("未找到定额扣减规则，无法申请。", "VaBaseService_10", "wtc-wtabm-business");
            } else if ("LOCK_FROZEN".equals(errcode)) {
                errorMsg = ResManager.loadKDString("原单定额数据未更新，请联系考勤员进行定额核算后再试。", "VaBaseService_6", "wtc-wtabm-business");
            } else if ("SPLIT_DATE_EMPTY".equals(errcode)) {
                errorMsg = ResManager.loadKDString("请按天拆分休假日期，并传输给定额。", "VaBaseService_15", "wtc-wtabm-business");
            } else if ("ENTRY_APPLY_NEGATIVE".equals(errcode) || "ENTRY_SPLIT_DATE_APPLY_NEGATIVE".equals(errcode)) {
                errorMsg = ResManager.loadKDString("休假时长应大于0。", "VaBaseService_16", "wtc-wtabm-business");
            } else if ("ENTRY_SPLIT_DATE_SUM_ILLEGAL".equals(errcode)) {
                errorMsg = ResManager.loadKDString("休假每日拆分明细时长不等于总时长，请检查每日申请明细信息。",
                        "VaBaseService_13", "wtc-wtabm-business");
            }
        }
        return errorMsg;
    }

    /**
     * Runs the freeze and throws KDBizException for the first unsuccessful result, which aborts
     * the whole operation. The message is the error-code description, prefixed with the bill for
     * batch-sourced bills. Results are returned only when every bill succeeded.
     */
    private List<FrozenResult> freezeVAQuota(List<DynamicObject> billDys, String frozenOp, VaAutoOperator vaAutoOperator) throws KDBizException {
        List<FrozenResult> frozenResults = doFreezeVAQuota(billDys, frozenOp, vaAutoOperator);
        for (FrozenResult frozenResult : frozenResults) {
            if (!frozenResult.isSuccess()) {
                String quotaExceptionDesc = VaBaseService.getInstance().getQuotaExeptionDesc(frozenResult);
                quotaExceptionDesc = parseBatchQTMsg(vaAutoOperator, billDys, frozenResult, quotaExceptionDesc);
                throw new KDBizException(quotaExceptionDesc);
            }
        }
        return frozenResults;
    }

    // 批量单据时为错误信息加上单据前缀
    private String parseBatchQTMsg(VaAutoOperator vaAutoOperator, List<DynamicObject> billDys,
                                   FrozenResult frozenResult, String errMsg) {
        // The message is returned unchanged when the operator, its context or its apply attributes
        // are missing. The same happens when the source type is not batch or when no bill matches
        // the result id.
        if (vaAutoOperator == null) {
            return errMsg;
        }
        UnifyBillInfoContext infoContext = vaAutoOperator.getInfoContext();
        if (infoContext == null) {
            return errMsg;
        }
        UnifyBillApplyAttr applyAttr = infoContext.getApplyAttr();
        if (applyAttr == null) {
            return errMsg;
        }
        boolean isBatch = BillSourceTypeEnum.BATCH == applyAttr.getSourceType();
        if (!isBatch) {
            return errMsg;
        }
        long id = frozenResult.getId();
        Optional<DynamicObject> first = billDys.stream().filter(item -> item.getLong("id") == id).findFirst();
        if (first.isPresent()) {
            DynamicObject billDy = first.get();
            errMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, errMsg, BatchBillKDString.errorPrefix());
        }
        return errMsg;
    }

    /**
     * Builds the request through a fresh instance and sends it to VAQuotaHelper. One BillApply is
     * added per bill, so the empty check triggers only when no bills are given. In that case an
     * empty list is returned without calling the quota service.
     */
    public List<FrozenResult> doFreezeVAQuota(List<DynamicObject> billDys, String frozenOp, VaAutoOperator vaAutoOperator) {
        FrozenApplyReq frozenApplyReq = VaBaseService.getInstance().genQuotaFrozenReqs(billDys, frozenOp, vaAutoOperator);
        if (WTCCollections.isEmpty(frozenApplyReq.getBillApplyList())) {
            return Lists.newArrayListWithCapacity(2);
        }
        LOG.info("handleFrozenApplyReq.params:{}", frozenApplyReq);
        List<FrozenResult> frozenResults = VAQuotaHelper.handleFrozenApplyReq(frozenApplyReq);
        LOG.info("handleFrozenApplyReq.result:{}", frozenResults);
        return frozenResults;
    }

    /**
     * Single-bill wrapper that returns the first result from the quota service. When nothing comes
     * back, it returns a placeholder result carrying the bill id and frozen-result code "A".
     */
    public FrozenResult freezeVAQuota(DynamicObject billDy, String frozenOp, VaAutoOperator vaAutoOperator) {
        List<FrozenResult> frozenResults = doFreezeVAQuota(Lists.newArrayList(billDy), frozenOp, vaAutoOperator);
        FrozenResult result = new FrozenResult();
        result.setFrozenResult("A");
        result.setId(billDy.getLong("id"));
        if (CollectionUtils.isNotEmpty(frozenResults)) {
            result = frozenResults.get(0);
        }
        return result;
    }

    /**
     * Fills remaining quota into leave-type options. Rules are resolved for every quota leave type
     * (type id 0) at the version date of dynamicObject. A usable-quota query over its entry start
     * and end dates is made only when at least one rule was found. Matched options get the summed
     * remaining time, its unit and the deduction flag; others are returned unchanged. The same
     * list is modified and returned.
     */
    public List<VaTypeSelectVo> getVaTypeSelectVos(List<VaTypeSelectVo> vaTypeSelectVos, long attFileBoid,
                                                   DynamicObject dynamicObject, DynamicObject parentBillDyn, UnifyBillApplyAttr applyAttr) {
        // All parent-bill values default to 0 when there is no parent bill.
        long attFileVId = parentBillDyn == null ? 0L : parentBillDyn.getLong("attfilebasef7.id");
        long employeeId = parentBillDyn == null ? 0L : parentBillDyn.getLong("employee.id");
        long billId = parentBillDyn == null ? 0L : parentBillDyn.getLong("id");
        long parentBillId = parentBillDyn == null ? 0L : parentBillDyn.getLong("id");
        Date useDate = VaBaseService.getInstance().getUseVersionDate(dynamicObject, ApplyBillCheckEnum.VACATION);
        long typeId = 0;
        Map<Long, Long> deductRuleVidMap = VaBaseService.getInstance().getDeductRuleVids(attFileBoid, useDate, typeId, applyAttr);
        Map<Long, UsableQuotaQueryResult> resultMap = Maps.newHashMap();
        if (MapUtils.isNotEmpty(deductRuleVidMap)) {
            UsableQuotaQueryReq vaQuotaParam = VaBaseService.getInstance().getVaQuotaParam(billId, parentBillId, attFileBoid, attFileVId, employeeId,
                    new ArrayList<>(deductRuleVidMap.values()));
            vaQuotaParam.setStartDate(dynamicObject.getDate("entrystartdate")).setEndDate(dynamicObject.getDate("entryenddate"));
            List<UsableQuotaQueryResp> vaQuotaInfos = getVAQuotaInfos(Lists.newArrayList(vaQuotaParam));
            UsableQuotaQueryResp usableQuotaQueryResult = vaQuotaInfos.get(0);
            List<UsableQuotaQueryResult> result = usableQuotaQueryResult.getResult();
            // If one rule version has several results, the first is kept.
            resultMap = result.stream()
                    .collect(Collectors.toMap(UsableQuotaQueryResult::getDeductionRuleId, quotaRes -> quotaRes, (r1, r2) -> r1));

        }
        for (VaTypeSelectVo typeSelectVo : vaTypeSelectVos) {
            Long deductionId = deductRuleVidMap.get(typeSelectVo.getVaTypeId());
            if (deductionId != null) {
                UsableQuotaQueryResult quotaQueryResult = resultMap.get(deductionId);
                if (quotaQueryResult == null) {
                    continue;
                }
                // This is the same sum as in getVaTypeQuotasMap, but it is not rounded here. For
                // example, usable 4 and overdraft 1, with the other two null, give 5.
                BigDecimal usable = BigDecimal.ZERO;
                if (quotaQueryResult.getUsable() != null) {
                    usable = usable.add(quotaQueryResult.getUsable());
                }
                if (quotaQueryResult.getSrcBillUsed() != null) {
                    usable = usable.add(quotaQueryResult.getSrcBillUsed());
                }
                if (quotaQueryResult.getSrcBillFrozen() != null) {
                    usable = usable.add(quotaQueryResult.getSrcBillFrozen());
                }
                if (quotaQueryResult.getCanBeOverdraft() != null) {
                    usable = usable.add(quotaQueryResult.getCanBeOverdraft());
                }
                typeSelectVo.setRemainTime(usable);
                typeSelectVo.setRemainUnit(quotaQueryResult.getUnit());
                typeSelectVo.setDeduction(true);
            }
        }
        return vaTypeSelectVos;
    }

    /**
     * Per-entry variant. Each entry of billDyn gets its own rule lookup, by its version date and
     * leave type, and its own usable-quota request over its dates; all requests are sent in one
     * call. The merged map links leave type to the result for its rule version. If two entries
     * share a leave type, the later entry's rule wins. With no bill, or no resolved rule, the
     * result is an empty map.
     */
    public Map<Long, UsableQuotaQueryResult> getVaTypeSelectVos(long attFileBoid, DynamicObject billDyn, long parentBillId, UnifyBillApplyAttr applyAttr) {
        long attFileVId = billDyn == null ? 0L : billDyn.getLong("attfilebasef7.id");
        long employeeId = billDyn == null ? 0L : billDyn.getLong("employee.id");
        long billId = billDyn == null ? 0L : billDyn.getLong("id");
        DynamicObjectCollection entryEntities = billDyn == null ? new DynamicObjectCollection() : billDyn.getDynamicObjectCollection("entryentity");
        List<UsableQuotaQueryReq> request = Lists.newArrayList();
        Map<Long, Long> deductRuleVidMap = new HashMap<>(16);
        for (DynamicObject entryDyn : entryEntities) {
            Date useDate = VaBaseService.getInstance().getUseVersionDate(entryDyn, ApplyBillCheckEnum.VACATION);
            long typeId = entryDyn.getLong("entryvacationtype.id");
            Map<Long, Long> deductRuleVids = VaBaseService.getInstance().getDeductRuleVids(attFileBoid, useDate, typeId, applyAttr);
            deductRuleVidMap.putAll(deductRuleVids);
            UsableQuotaQueryReq vaQuotaParam = VaBaseService.getInstance().getVaQuotaParam(billId, parentBillId, attFileBoid, attFileVId, employeeId,
                    Lists.newArrayList(deductRuleVids.values()));
            vaQuotaParam.setStartDate(entryDyn.getDate("entrystartdate"));
            vaQuotaParam.setEndDate(entryDyn.getDate("entryenddate"));
            request.add(vaQuotaParam);
        }
        List<UsableQuotaQueryResult> result = Lists.newArrayList();
        if (MapUtils.isNotEmpty(deductRuleVidMap)) {
            List<UsableQuotaQueryResp> vaQuotaInfos = getVAQuotaInfos(request);
            result = vaQuotaInfos.stream()
                    .map(UsableQuotaQueryResp::getResult)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
        }

        Map<Long, UsableQuotaQueryResult> resultMap = new HashMap<>(deductRuleVidMap.size());
        // Results from all responses are flattened. For the same rule version the first result is
        // kept, whichever entry's date range it came from. A leave type whose rule got no result
        // is still put into the map with a null value.
        Map<Long, UsableQuotaQueryResult> deductionResMap = result.stream()
                .collect(Collectors.toMap(UsableQuotaQueryResult::getDeductionRuleId, quotaRes -> quotaRes, (r1, r2) -> r1));

        deductRuleVidMap.forEach((vaTypeId, deductionRuleId) -> {
            resultMap.put(vaTypeId, deductionResMap.get(deductionRuleId));
        });

        return resultMap;
    }

    /**
     * Decides the per-entry outcome after a freeze or try-freeze. Null bills and cancel bills
     * pass. A split rule whose entry drew a positive amount from more than one quota type returns
     * an error listing each type's available amount. A disposable rule whose entry raised the
     * disposable warning returns success carrying that reminder. A null matchRule (no rule on the
     * entry's version date) is neither split nor disposable; vaTypeDyn must be non-null.
     */
    public BillResponse parseTryFrozenRes(DynamicObject billDyn, BillApplyEntryFrozenResult entryFrozenResult,
                                          DynamicObject vaTypeDyn, DynamicObject matchRule, List<VaNonQtApplyCache> cacheVos) {
        if (billDyn == null) {
            return BillResponse.success();
        }
        // The cancel flag is read only when the bill has that property, so bill types without it
        // are never treated as cancellations.
        boolean isCancelBill = billDyn.containsProperty(WTCBillChangeEnum.VACATION.getCancelKey())
                && billDyn.getBoolean(WTCBillChangeEnum.VACATION.getCancelKey());
        if (isCancelBill) {
            return BillResponse.success();
        }

        boolean isSplit = matchRule != null && matchRule.getBoolean("issplit");

        boolean isDisposable = matchRule != null && matchRule.getBoolean("isdisposable");

        String vaTypeName = "";
        if (vaTypeDyn.containsProperty("name")) {
            vaTypeName = vaTypeDyn.getString("name");
        } else {
            LOG.warn("【冻结/试冻结】vaTypeDyn无name属性，请检查!：{}", vaTypeDyn.getPkValue());
        }

        String applierName = ResManager.loadKDString("申请人", "VaInfoService_10", "wtc-wtabm-business");
        // An applytyperadio of "0" switches the subject of the messages from the applicant label
        // to the second-person form.
        if (billDyn != null && "0".equals(billDyn.getString("applytyperadio"))) {
            applierName = ResManager.loadKDString("你", "VaInfoService_11", "wtc-wtabm-business");
        }
        if (isSplit) {
            List<FrozenQTInfo> frozenQTInfoList = entryFrozenResult.getFrozenQTInfoList();
            if (CollectionUtils.isNotEmpty(frozenQTInfoList)) {
                // Only pool draws above zero count, so a type that contributed nothing does not
                // trigger the error. Example: draws of 1 from type A and 0.5 from type B give two
                // groups and the error, while 1 from A and 0 from B give one group and no error.
                Map<Long, List<FrozenQTInfo>> groupedFrozenQtInfo = frozenQTInfoList.stream()
                        .filter(qtInfo -> qtInfo.getApplyFromPool() != null && qtInfo.getApplyFromPool().compareTo(BigDecimal.ZERO) > 0)
                        .collect(Collectors.groupingBy(FrozenQTInfo::getQtTypeId));
                if (groupedFrozenQtInfo.size() > 1) {
                    // 多个额度池节点,提示给所有请求额度提示内容
                    List<AffluentUsableQuotaInfo> beforeQuotaList = entryFrozenResult.getEntryBeforeQuotaInfoList();
                    String msg = parseQtSplitInfos(applierName, beforeQuotaList, groupedFrozenQtInfo);
                    return BillResponse.error("", Lists.newArrayList(msg));
                }
            }
        }

        if (isDisposable) {
            String quotaEntryDesc = getQuotaEntryDesc(entryFrozenResult, vaTypeName);
            if (StringUtils.isNotEmpty(quotaEntryDesc)) {
                return BillResponse.success("", Lists.newArrayList(quotaEntryDesc));
            }
        }

        return BillResponse.success();
    }

    /**
     * For each quota type that was drawn from, sums actual usable plus overdraft over that type's
     * pre-freeze infos and rounds the sum. It then appends the type's name, the amount, the unit
     * text and a separator, using the unit of the last info read. Example: infos 2 + 0.5 and 1 + 0
     * give 3.5. Every type id must come back from QTService.queryQtType, because its name is read
     * directly.
     */
    private String parseQtSplitInfos(String applierName, List<AffluentUsableQuotaInfo> beforeQuotaList, Map<Long, List<FrozenQTInfo>> groupedFrozenQtInfo) {
        StringBuilder quotaMsgBuilder = new StringBuilder();
        Map<Long, List<AffluentUsableQuotaInfo>> groupedBeforeQtInfo =
                beforeQuotaList.stream().collect(Collectors.groupingBy(UsableQuotaInfo::getQtTypeId));
        List<Long> qtTypeIds = Lists.newArrayList(groupedFrozenQtInfo.keySet());
        List<DynamicObject> qtDyns = QTService.queryQtType(qtTypeIds);
        Map<Long, DynamicObject> qtDynMap = qtDyns.stream().collect(Collectors.toMap(qtDyn -> qtDyn.getLong("id"), dyn -> dyn, (vo1, vo2) -> vo1));
        for (int idx = 0; idx < qtTypeIds.size(); idx++) {
            Long qtTypeId = qtTypeIds.get(idx);
            DynamicObject qtDyn = qtDynMap.get(qtTypeId);
            String unit = "";
            BigDecimal sum = BigDecimal.ZERO;
            List<AffluentUsableQuotaInfo> qtInfos = groupedBeforeQtInfo.get(qtTypeId);
            if (CollectionUtils.isNotEmpty(qtInfos)) {
                for (AffluentUsableQuotaInfo qtInfo : qtInfos) {
                    sum = sum.add(qtInfo.getActualCanBeUseValue()).add(qtInfo.getCanBeOdValue());
                    unit = qtInfo.getUnit();
                }
            }
            sum = sum.setScale(scale, roundingMode);
            quotaMsgBuilder.append(qtDyn.getString("name")).append(sum);
            quotaMsgBuilder.append(ApplyBillTimeUnitEnum.getDesc(unit));
            quotaMsgBuilder.append(WTCSymbolMultiLanguageUtil.getCommonSymbol());
        }
        return ResManager.loadKDString("{0}当前有{1}请分开申请。", "VaInfoService_8",
                "wtc-wtabm-business", applierName, quotaMsgBuilder.toString());
    }

    /**
     * Returns the disposable-leave reminder naming the leave type when the entry's warnings
     * include the disposable extra-freeze event, and an empty string otherwise. Only the first
     * such event is used.
     */
    private String getQuotaEntryDesc(BillApplyEntryFrozenResult billFrozenResult, String vaTypeName) {
        String errorMsg = "";
        String tipsMsg = "";
        List<QTWarnEvent> warnEventList = billFrozenResult.getWarnEventList();

        if (CollectionUtils.isNotEmpty(warnEventList)) {
            for (QTWarnEvent qtWarnEvent : warnEventList) {
                if (QTWarnEvent.disposableExtraFreeze.equals(qtWarnEvent)) {
                    tipsMsg = MessageFormat.format(ResManager.loadKDString(
                            "{0}为一次性假，建议一次性休完，若未休完，剩余额度将自动失效。",
                            "VaBaseService_4", "wtc-wtabm-business"),
                            new Object[]{
                                    vaTypeName
                            });
                    break;
                }
            }
        }
        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = tipsMsg;
        }
        return errorMsg;
    }

    /**
     * Lists each quota type's name with the sum of actual usable values only, without overdraft.
     * Each sum is rounded and followed by unit text and a separator, in the iteration order of the
     * grouping map.
     */
    private String parseAffluentQtInfos(List<AffluentUsableQuotaInfo> quotaInfoList) {
        List<Long> qtTypeIds = quotaInfoList.stream().map(UsableQuotaInfo::getQtTypeId).collect(Collectors.toList());
        List<DynamicObject> qtDyns = QTService.queryQtType(qtTypeIds);
        Map<Long, DynamicObject> qtDynMap =
                qtDyns.stream().collect(Collectors.toMap(qtDyn -> qtDyn.getLong("id"), dyn -> dyn, (vo1, vo2) -> vo1));
        Map<Long, List<AffluentUsableQuotaInfo>> groupedQuotaInfo = quotaInfoList.stream().collect(Collectors.groupingBy(UsableQuotaInfo::getQtTypeId));

        StringBuilder result = new StringBuilder();

        groupedQuotaInfo.forEach((qtTypeId, qtInfos) -> {
            BigDecimal sum = BigDecimal.ZERO;
            String unit = null;
            for (AffluentUsableQuotaInfo qtInfo : qtInfos) {
                sum = sum.add(qtInfo.getActualCanBeUseValue());
                unit = qtInfo.getUnit();
            }
            sum = sum.setScale(scale, roundingMode);
            DynamicObject qtTypeDyn = qtDynMap.get(qtTypeId);
            result.append(qtTypeDyn.getString("name")).append(sum).append(ApplyBillTimeUnitEnum.getDesc(unit));
            result.append(WTCSymbolMultiLanguageUtil.getCommonSymbol());
        });

        return result.toString();
    }

    /**
     * 校验数据是否合法
     *
     * @param dataEntity
     * @return kd.wtc.wtbs.common.model.BillResponse
     */
    public BillResponse checkDataIsLegal(DynamicObject dataEntity, boolean fromOpenApi) {
        // Checks run in a fixed order. Bills with isnotleave set pass without any checks. A bill
        // mixing lactation leave with other leave fails with a type-mix message. Then required
        // header fields are checked: org and attendance file version, plus handling person and
        // reason when isneedhand is set. Required entry fields follow, with an error when the
        // entry collection is empty. Lactation leave submitted through the open API also needs
        // specialvamethod.
        boolean isNotLeave = dataEntity.getBoolean("isnotleave");
        if (isNotLeave) {
            return BillResponse.success();
        }

        boolean isMix = checkSpecialMix(dataEntity);
        if (isMix) {
            return BillResponse.error(null, Lists.newArrayList(VaKDStringHelper.vacationTypeCheckErr()));
        }

        List<String> mainMustProp = Lists.newArrayList("org", "attfilebasef7");
        boolean isNeedHand = dataEntity.getBoolean("isneedhand");
        if (isNeedHand) {
            mainMustProp.add("handperson");
            mainMustProp.add("handreason");
        }

        List<String> entryMustProp = Lists.newArrayList("entryvacationtype", "entrystartdate", "entryenddate",
                "entrystartmethod", "entryendmethod");

        //哺乳假，开放接口添加增加必录field
        if (fromOpenApi && containsSpecialVaType(dataEntity)) {
            entryMustProp.add("specialvamethod");
        }

        MustInputCheckUtils.MustInputCheckParam mustInputCheckParam = new MustInputCheckUtils.MustInputCheckParam();
        mustInputCheckParam.setMainMustProp(mainMustProp);
        mustInputCheckParam.addEntryMustProp("entryentity", entryMustProp);

        String errorMsg = ResManager.loadKDString("最少需要保留1条休假信息。", "VaBaseService_17", "wtc-wtabm-business");
        mustInputCheckParam.addEntryEmptyErrMsg("entryentity", errorMsg);

        // Only one bill is checked, so only the first message list matters. The response is
        // successful exactly when that list is empty, and its messages are carried either way.
        List<List<String>> errMsgList = MustInputCheckUtils.checkMustInput(Lists.newArrayList(dataEntity), mustInputCheckParam);
        if (WTCCollections.isNotEmpty(errMsgList)) {
            List<String> errMsgs = errMsgList.get(0);
            return new BillResponse(WTCCollections.isEmpty(errMsgs), errMsgs, null);
        }
        return BillResponse.success();
    }

    /**
     * 校验特殊假期和普通假期是否混在一起了
     *
     * @param dataEntity
     * @return boolean
     */
    private boolean checkSpecialMix(DynamicObject dataEntity) {
        // Returns true only when at least one entry is lactation leave and at least one is not. An
        // empty collection, or a bill with only lactation entries, gives false. Entries with no
        // special type count as ordinary leave.
        DynamicObjectCollection vaEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
        boolean containsSpecial = false;
        boolean containsOther = false;

        for (DynamicObject vaEntryDy : vaEntryColl) {
            String speVaType = vaEntryDy.getString("specialvatype");
            if (SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(speVaType)) {
                containsSpecial = true;
            } else {
                containsOther = true;
            }
        }

        return containsSpecial && containsOther;
    }

    /**
     * 是否包含哺乳假
     *
     * @param dataEntity
     * @return boolean
     */
    private boolean containsSpecialVaType(DynamicObject dataEntity) {
        // Stops at the first lactation entry and returns false for an empty collection.
        DynamicObjectCollection vaEntryColl = dataEntity.getDynamicObjectCollection("entryentity");

        for (DynamicObject vaEntryDy : vaEntryColl) {
            String speVaType = vaEntryDy.getString("specialvatype");
            if (SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(speVaType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * With the limit parameter on, the set holds just adminOrgId itself, and no sub-organisations
     * are added here. With it off, a new empty set is returned.
     */
    public Set<Long> getBatchVaLimitAdminOrg(long adminOrgId) {
        // 未开启批量休假的管理范围限制时返回空集合
        Set<Long> subOrgIdSet = Sets.newHashSet(adminOrgId);
        boolean isLimit = VaProjectParamsUtils.batchVaAdminOrgLimit();
        if (!isLimit) {
            subOrgIdSet = Sets.newHashSet();
        }
        return subOrgIdSet;
    }
}
