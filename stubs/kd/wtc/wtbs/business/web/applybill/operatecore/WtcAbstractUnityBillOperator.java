// Stand-in for the product's bill operator over the bills of its info context: matches from the
// store, for an attendance file, the leave plan (rule) in force on each day, its row for a leave
// type, that type's base setting and change set ("vachangesetid"), and the duty shifts of a date range.
package kd.wtc.wtbs.business.web.applybill.operatecore;

import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.vaplan.VaPlanQueryService;
import kd.wtc.wtbs.business.bill.BillCustomCross24HourService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;

public abstract class WtcAbstractUnityBillOperator {
    private static final HRBaseServiceHelper ATT_FILE_HELPER = new HRBaseServiceHelper("wtp_attfilebase");
    private static final HRBaseServiceHelper CHANGE_SET_HELPER = new HRBaseServiceHelper("wtp_vachangeset");
    private static final HRBaseServiceHelper VA_PLAN_HELPER = new HRBaseServiceHelper("wtp_vaplan");
    private static final HRBaseServiceHelper VA_TYPE_HELPER = new HRBaseServiceHelper("wtbd_vacationtype");
    private final UnifyBillInfoContext infoContext;
    private WtcAbstractUnityBillOperator changeBillOperator;
    private final Map<Long, DynamicObject> billEntryMap = new HashMap<>();

    protected WtcAbstractUnityBillOperator(UnifyBillInfoContext infoContext) {
        this.infoContext = infoContext;
    }

    public UnifyBillInfoContext getInfoContext() {
        return infoContext;
    }

    /** The operator over the original bills of change bills. */
    public WtcAbstractUnityBillOperator getChangeBillOperator() {
        return changeBillOperator;
    }

    public void setChangeBillOperator(WtcAbstractUnityBillOperator changeBillOperator) {
        this.changeBillOperator = changeBillOperator;
    }

    /** Indexes the bills' entries by id. */
    public void billEntryToMap(List<DynamicObject> billDys) {
        for (DynamicObject billDy : billDys) {
            for (DynamicObject entry : billDy.getDynamicObjectCollection("entryentity")) {
                billEntryMap.put(entry.getLong("id"), entry);
            }
        }
    }

    /** The entries of the bills indexed by billEntryToMap, by id. */
    public Map<Long, DynamicObject> getEntryMap() {
        return billEntryMap;
    }

    /** The decimals of durations. */
    public int getWtcAccuracy() {
        return VaScaleUtils.getScale();
    }

    public RoundingMode getRoundingMode() {
        return VaScaleUtils.getRoundingMode();
    }

    /** The versions of the attendance file ("wtp_attfilebase" rows of the boid). */
    public List<DynamicObject> getAttFileAllVersion(long attFileBoId) {
        return Arrays.asList(ATT_FILE_HELPER.query(new QFilter[] {new QFilter("boid", "=", attFileBoId)}));
    }

    /** The change set ("wtp_vachangeset") the leave type's plan row names, on each day. */
    public Map<Date, DynamicObject> getChangeSetDy(long attFileBoId, Date startDate, Date endDate, long vaTypeId) {
        Map<Date, DynamicObject> changeSets = new LinkedHashMap<>();
        getRuleCalDy(attFileBoId, startDate, endDate, vaTypeId).forEach((day, row) -> {
            DynamicObject changeSet = CHANGE_SET_HELPER.loadSingle(row.getLong("vachangesetid.id"));
            if (changeSet != null) {
                changeSets.put(day, changeSet);
            }
        });
        return changeSets;
    }

    /** The leave plans any version of the attendance file names. */
    public List<DynamicObject> getAllRule(long attFileBoId) {
        Map<Long, DynamicObject> plans = new LinkedHashMap<>();
        for (DynamicObject version : getAttFileAllVersion(attFileBoId)) {
            long planId = version.getLong("vaplan.id");
            if (!plans.containsKey(planId)) {
                DynamicObject plan = VA_PLAN_HELPER.loadSingle(planId);
                if (plan != null) {
                    plans.put(planId, plan);
                }
            }
        }
        return new ArrayList<>(plans.values());
    }

    /** The leave types ("wtbd_vacationtype") the attendance file's plans have rows for. */
    public List<DynamicObject> getAllType(long attFileBoId) {
        List<Long> typeIds = new ArrayList<>();
        getAllRule(attFileBoId).forEach(plan -> plan.getDynamicObjectCollection("entryentity").forEach(row -> typeIds.add(row.getLong("vatype.id"))));
        return Arrays.asList(VA_TYPE_HELPER.loadDynamicObjectArray(typeIds.toArray()));
    }

    /** When rest days without plan start: the "wtc.bill.restdaystart" parameter, seconds of the day, else midnight. */
    public BillCustomCross24HourService.Cross24HourParams getBillCross24HourParams() {
        return new BillCustomCross24HourService.Cross24HourParams(Integer.parseInt(
                WTCAppContextHelper.getWTCParamWithSystemCompat().getString("wtc.bill.restdaystart", "0")));
    }

    /** Which validators may run. */
    public BizRuleConfig getBizRuleConfig() {
        return new BizRuleConfig();
    }

    /** The shift of each rostered day. */
    public Map<Date, Shift> getShift(long attFileBoId, Date startDate, Date endDate) {
        Map<Date, Shift> shifts = new TreeMap<>();
        getDutyShiftsRange(attFileBoId, startDate, endDate).forEach(duty -> shifts.put(duty.item1.getRosterDate(), duty.item2));
        return shifts;
    }

    /** Rules and shifts are matched by an entry's start date (false: by its end date). */
    public boolean isUseStartOrEnd() {
        return BillEntityCheckService.getCheckStartOrEnd();
    }

    /**
     * The date whose rule versions an entry uses: for whole and half days its start or end date, else
     * its own date ("owndate"); today when that is missing.
     */
    public Date getUseVersionDate(DynamicObject entry, ApplyBillCheckEnum checkEnum) {
        String startMethod = entry.getString(checkEnum.getStartMethod());
        boolean byDay = WtcTimeRangeBtnTypeEnum.CUSTOM != WtcTimeRangeBtnTypeEnum.getEnumByValue(startMethod)
                && WtcTimeRangeBtnTypeEnum.getEnumByValue(startMethod) != null;
        Date date = !byDay ? entry.getDate(checkEnum.getOwndate())
                : entry.getDate(isUseStartOrEnd() ? checkEnum.getStartDate() : checkEnum.getEndDate());
        return date == null ? WTCDateUtils.toDate(LocalDate.now()) : new Date(date.getTime());
    }

    /** The leave plan in force for the attendance file on each day from the start's day to the end's day. */
    public Map<Date, DynamicObject> getRuleDy(Long attFileBoId, Date startDate, Date endDate) {
        Map<Date, DynamicObject> rules = new LinkedHashMap<>();
        VaPlanQueryService planQueryService = new VaPlanQueryService();
        for (Date day : WTCDateUtils.getDateRange(startDate, endDate)) {
            DynamicObject plan = planQueryService.getVaPlan(attFileBoId, day);
            if (plan != null) {
                rules.put(day, plan);
            }
        }
        return rules;
    }

    /** The plan row of the leave type in force on each day. */
    public Map<Date, DynamicObject> getRuleCalDy(long attFileBoId, Date startDate, Date endDate, long vaTypeId) {
        Map<Date, DynamicObject> ruleCalDys = new LinkedHashMap<>();
        getRuleDy(attFileBoId, startDate, endDate).forEach((day, plan) -> plan.getDynamicObjectCollection("entryentity")
                .stream().filter(row -> row.getLong("vatype.id") == vaTypeId).findFirst()
                .ifPresent(row -> ruleCalDys.put(day, row)));
        return ruleCalDys;
    }

    /** The base setting of the leave type in force on each day. */
    public Map<Date, DynamicObject> getBaseSetDy(long attFileBoId, Date startDate, Date endDate, long vaTypeId) {
        Map<Date, DynamicObject> baseSets = new LinkedHashMap<>();
        getRuleCalDy(attFileBoId, startDate, endDate, vaTypeId).forEach((day, row) -> {
            DynamicObject baseSet = getBaseSetOfRow(row, day);
            if (baseSet != null) {
                baseSets.put(day, baseSet);
            }
        });
        return baseSets;
    }

    /** The version of the plan row's base setting in force on the day. */
    protected DynamicObject getBaseSetOfRow(DynamicObject ruleCalDy, Date day) {
        long baseSetBoId = ruleCalDy.getLong("vabasesetid.id");
        DynamicObject[] versions = UnifyBillCommonHelper.getAllSeqHisDys("wtp_vabaseset", day, day,
                Collections.singleton(baseSetBoId));
        return UnifyBillCommonHelper.getSeqHisDyByDate(baseSetBoId, day, Arrays.asList(versions));
    }

    /** The attendance file's duty record and shift of each rostered day from the start's day to the end's day. */
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(long attFileBoId, Date startDate, Date endDate) {
        DutyShiftResponse response = ApplyUtil.getShift(Collections.singletonList(attFileBoId), startDate, endDate);
        List<Tuple<DutyShift, Shift>> ranges = new ArrayList<>();
        for (Date day : WTCDateUtils.getDateRange(startDate, endDate)) {
            Optional<DutyShift> duty = response.getDutyShift(attFileBoId, day);
            Optional<Shift> shift = response.getCurrShiftHis(attFileBoId, day);
            if (duty.isPresent() && shift.isPresent()) {
                ranges.add(new Tuple<>(duty.get(), shift.get()));
            }
        }
        return ranges;
    }

    /** Validators may run unless the "wtc.bizrule.disabled" parameter names them (comma separated). */
    public static class BizRuleConfig {
        public boolean canDoRun(String validatorName) {
            return !Arrays.asList(WTCAppContextHelper.getWTCParamWithSystemCompat().getString("wtc.bizrule.disabled", "").split(","))
                    .contains(validatorName);
        }
    }
}
