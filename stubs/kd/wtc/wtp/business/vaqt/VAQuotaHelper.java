// Stand-in for the quota engine, over the store: a deduction rule version ("wtp_qtdeducrule": "unit" D/H,
// "overdraft", "entryentity" rows of "qttype" in drawing order) draws on the quota granted to an
// attendance file ("wtp_qtdetail": "attfile", "qttype", "startdate", "enddate", "value"), less what
// freezes hold ("wtp_qtfrozen": "billid", "entryid", "qtdetail", "qttype", "value", "released").
package kd.wtc.wtp.business.vaqt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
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
import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.cumulate.trading.QTOuterParamUtils;

public class VAQuotaHelper {
    private static final HRBaseServiceHelper RULES = new HRBaseServiceHelper("wtp_qtdeducrule");
    private static final HRBaseServiceHelper DETAILS = new HRBaseServiceHelper("wtp_qtdetail");
    private static final HRBaseServiceHelper FROZEN = new HRBaseServiceHelper("wtp_qtfrozen");

    /** Per request, the usable quota under each of its deduction rule versions over its dates. */
    public static List<UsableQuotaQueryResp> handleQueryReq(List<UsableQuotaQueryReq> reqs) {
        List<UsableQuotaQueryResp> resps = new ArrayList<>(reqs.size());
        for (UsableQuotaQueryReq req : reqs) {
            List<UsableQuotaQueryResult> results = new ArrayList<>();
            for (Long ruleVid : req.getDeductionRuleIds()) {
                DynamicObject rule = RULES.loadSingle(ruleVid);
                if (rule == null) {
                    continue;
                }
                List<Pool> pools = pools(rule, req.getAttFileBoId(), req.getStartDate(), req.getEndDate(), Sets.newHashSet(req.getId()));
                BigDecimal usable = pools.stream().map(pool -> pool.remaining).reduce(BigDecimal.ZERO, BigDecimal::add);
                String unit = QTOuterParamUtils.convert2OuterBillUnit(rule.getString("unit"));
                Map<Long, BigDecimal> byType = new LinkedHashMap<>();
                pools.forEach(pool -> byType.merge(pool.detail.getLong("qttype.id"), pool.remaining, BigDecimal::add));
                List<UsableQuotaInfo> typeInfos = new ArrayList<>();
                byType.forEach((qtTypeId, value) -> typeInfos.add(new AffluentUsableQuotaInfo(qtTypeId, unit, value, BigDecimal.ZERO)));
                BigDecimal srcBillFrozen = req.getParentId() == 0L ? null : pools.stream()
                        .map(pool -> held(pool.detail, Collections.singleton(req.getParentId()), true))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                results.add(new UsableQuotaQueryResult(ruleVid, unit, usable, srcBillFrozen, rule.getBigDecimal("overdraft"), typeInfos));
            }
            resps.add(new UsableQuotaQueryResp(results));
        }
        return resps;
    }

    /**
     * FROZEN holds each quota entry's amount on the pools, TRYFROZEN only checks that it could, and
     * UNFROZEN gives a bill's holds back. A bill is held all or nothing.
     */
    public static List<FrozenResult> handleFrozenApplyReq(FrozenApplyReq req) {
        List<FrozenResult> results = new ArrayList<>(req.getBillApplyList().size());
        for (BillApply bill : req.getBillApplyList()) {
            FrozenResult result = new FrozenResult();
            result.setId(bill.getId());
            results.add(result);
            List<DynamicObject> holds = holds(bill.getId());
            if ("UNFROZEN".equals(req.getOperateType())) {
                holds.forEach(hold -> hold.set("released", true));
                FROZEN.save(holds.toArray(new DynamicObject[0]));
                continue;
            }
            boolean duplicate = "FROZEN".equals(req.getOperateType()) && !holds.isEmpty();
            Map<Long, BigDecimal> drawn = new HashMap<>();
            List<DynamicObject> newHolds = new ArrayList<>();
            for (BillApplyEntry entry : bill.getEntryEntities()) {
                result.getBillFrozenResultList().add(duplicate ? failed(entry, "FROZEN_DUPLICATE", null)
                        : freeze(bill, entry, drawn, newHolds));
            }
            if ("FROZEN".equals(req.getOperateType()) && result.isSuccess()) {
                FROZEN.save(newHolds.toArray(new DynamicObject[0]));
            }
        }
        return results;
    }

    private static BillApplyEntryFrozenResult freeze(BillApply bill, BillApplyEntry entry, Map<Long, BigDecimal> drawn,
                                                     List<DynamicObject> newHolds) {
        if (entry.isNonQuota()) {
            return new BillApplyEntryFrozenResult(entry.getEntryId(), null, null, Collections.emptyList(),
                    Collections.emptyList(), Collections.emptyList());
        }
        DynamicObject rule = entry.getDeductionRuleId() == 0L ? null : RULES.loadSingle(entry.getDeductionRuleId());
        if (rule == null) {
            return failed(entry, "NONEXISTENT_DEDUCT_RULE", null);
        }
        String unit = QTOuterParamUtils.convert2OuterBillUnit(rule.getString("unit"));
        boolean byDay = ApplyBillTimeUnitEnum.DAY.unit.equals(unit);
        BigDecimal amount = byDay ? entry.getVaTimeDay() : entry.getVaTimeHour();
        List<Pool> pools = pools(rule, bill.getAttFileBoId(), entry.getStartDate(), entry.getEndDate(),
                Sets.newHashSet(bill.getId(), bill.getParentId()));
        if (pools.isEmpty()) {
            return failed(entry, "UN_COVER", null);
        }
        pools.forEach(pool -> pool.remaining = pool.remaining.subtract(drawn.getOrDefault(pool.detail.getLong("id"), BigDecimal.ZERO)));
        BigDecimal total = pools.stream().map(pool -> pool.remaining.max(BigDecimal.ZERO)).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal overdraft = rule.getBigDecimal("overdraft") == null ? BigDecimal.ZERO : rule.getBigDecimal("overdraft");
        if (total.add(overdraft).compareTo(amount) < 0) {
            Map<String, Object> retData = new HashMap<>();
            retData.put("unCoverDate", unCoverDate(entry, total.add(overdraft), byDay));
            return failed(entry, "INSUFFICIENT_QUOTA", retData);
        }
        Map<Long, BigDecimal> beforeByType = new LinkedHashMap<>();
        Map<Long, BigDecimal> drawnByType = new LinkedHashMap<>();
        BigDecimal left = amount;
        for (int i = 0; i < pools.size(); i++) {
            Pool pool = pools.get(i);
            long qtTypeId = pool.detail.getLong("qttype.id");
            beforeByType.merge(qtTypeId, pool.remaining.max(BigDecimal.ZERO), BigDecimal::add);
            BigDecimal take = i == pools.size() - 1 ? left : left.min(pool.remaining.max(BigDecimal.ZERO));
            if (take.signum() > 0) {
                drawnByType.merge(qtTypeId, take, BigDecimal::add);
                drawn.merge(pool.detail.getLong("id"), take, BigDecimal::add);
                newHolds.add(hold(bill.getId(), entry.getEntryId(), pool.detail, take));
                left = left.subtract(take);
            }
        }
        List<FrozenQTInfo> frozenQTInfos = new ArrayList<>();
        drawnByType.forEach((qtTypeId, value) -> frozenQTInfos.add(new FrozenQTInfo(qtTypeId, value)));
        List<AffluentUsableQuotaInfo> before = new ArrayList<>();
        beforeByType.forEach((qtTypeId, value) -> before.add(new AffluentUsableQuotaInfo(qtTypeId, unit, value, BigDecimal.ZERO)));
        List<QTWarnEvent> warnings = entry.isDisposable() && amount.compareTo(total) < 0
                ? Collections.singletonList(QTWarnEvent.disposableExtraFreeze) : Collections.emptyList();
        return new BillApplyEntryFrozenResult(entry.getEntryId(), null, null, frozenQTInfos, before, warnings);
    }

    /** The first day of the entry's daily split that the quota left does not cover; the entry's start without a split. */
    private static Date unCoverDate(BillApplyEntry entry, BigDecimal left, boolean byDay) {
        List<BillEntryDateSplit> days = entry.getSplitList() == null ? new ArrayList<>() : new ArrayList<>(entry.getSplitList());
        days.removeIf(day -> day.getDate() == null);
        days.sort(Comparator.comparing(BillEntryDateSplit::getDate));
        for (BillEntryDateSplit day : days) {
            left = left.subtract(byDay ? day.getVaTimeDay() : day.getVaTimeHour());
            if (left.signum() < 0) {
                return day.getDate();
            }
        }
        return entry.getStartDate();
    }

    private static BillApplyEntryFrozenResult failed(BillApplyEntry entry, String errCode, Map<String, Object> retData) {
        return new BillApplyEntryFrozenResult(entry.getEntryId(), errCode, retData, Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList());
    }

    /** The quota granted to the file under the rule's types, in the rule's order, earliest lapse first. */
    private static List<Pool> pools(DynamicObject rule, long attFileBoId, Date startDate, Date endDate, Set<Long> ownBills) {
        List<Pool> pools = new ArrayList<>();
        for (DynamicObject typeRow : rule.getDynamicObjectCollection("entryentity")) {
            List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("attfile.id", "=", attFileBoId),
                    new QFilter("qttype.id", "=", typeRow.getLong("qttype.id"))));
            if (startDate != null && endDate != null) {
                filters.add(new QFilter("startdate", "<=", WTCDateUtils.getZeroDate(endDate)));
                filters.add(new QFilter("enddate", ">=", WTCDateUtils.getZeroDate(startDate)).or(new QFilter("enddate", "=", null)));
            }
            DynamicObject[] details = DETAILS.query(filters.toArray(new QFilter[0]));
            Arrays.sort(details, Comparator.comparing(detail -> detail.getDate("enddate"), Comparator.nullsLast(Comparator.naturalOrder())));
            for (DynamicObject detail : details) {
                pools.add(new Pool(detail, detail.getBigDecimal("value").subtract(held(detail, ownBills, false))));
            }
        }
        return pools;
    }

    /** What unreleased holds keep of the detail: those of the bills, or those of all other bills. */
    private static BigDecimal held(DynamicObject detail, Set<Long> bills, boolean ofTheBills) {
        QFilter byBill = new QFilter("billid", ofTheBills ? "in" : "not in", bills);
        return Arrays.stream(FROZEN.query(new QFilter[] {new QFilter("qtdetail.id", "=", detail.getLong("id")),
                new QFilter("released", "=", false), byBill}))
                .map(hold -> hold.getBigDecimal("value")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static List<DynamicObject> holds(long billId) {
        return new ArrayList<>(Arrays.asList(FROZEN.query(new QFilter[] {new QFilter("billid", "=", billId),
                new QFilter("released", "=", false)})));
    }

    private static DynamicObject hold(long billId, long entryId, DynamicObject detail, BigDecimal value) {
        DynamicObject hold = EntityMetadataCache.getDataEntityType("wtp_qtfrozen").createInstance();
        hold.set("billid", billId);
        hold.set("entryid", entryId);
        hold.set("qtdetail", detail.getLong("id"));
        hold.set("qttype", detail.getLong("qttype.id"));
        hold.set("value", value);
        return hold;
    }

    private static class Pool {
        private final DynamicObject detail;
        private BigDecimal remaining;

        Pool(DynamicObject detail, BigDecimal remaining) {
            this.detail = detail;
            this.remaining = remaining;
        }
    }
}
