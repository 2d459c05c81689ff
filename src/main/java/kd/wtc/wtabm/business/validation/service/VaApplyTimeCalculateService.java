/*
 * Computes how long a leave entry lasts, in hours and in days, from the entry's start and end
 * dates and methods, the roster of duty-shift and shift pairs for that range, and the leave base
 * settings. generateApplyTime is the entry point and chooses one of three paths. Lactation leave
 * sums values already stored on sub rows. A CUSTOM start intersects each roster day's shift
 * details, or a derived rest window, with the requested interval. Day and half-day requests are
 * split into half-day start and end parts and a whole-day middle range. Each path returns totals
 * plus per-day BillApplyDayTime details, an extension hook may replace the non-lactation result,
 * and the class reads and also writes the inherited entryDy while using check, checkEnum, params,
 * applyAttr and attFileBoId.
 */
package kd.wtc.wtabm.business.validation.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtbs.business.bill.BillCustomCross24HourService;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.AbstractBillService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillValidationService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.DateFormatUtils;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.WtabmVaInfoConstants;
import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

/**
 * 休假申请时长计算
 *
 */
public class VaApplyTimeCalculateService extends AbstractBillService {

    /**
     * Scale used for every division in this class. It is read from check while the instance is
     * built, after the superclass constructor returns, so check must already be populated by then.
     */
    private final int wtcAccuracy = check.getWtcAccuracy();
    /**
     * Rounding mode used with wtcAccuracy in every divide, so hour and day values round the same
     * way on all paths.
     */
    private final RoundingMode roundingMode = check.getRoundingMode();

    /**
     * The superclass takes params and supplies the entry, check and roster context; the two fields
     * above read from it right after this returns.
     */
    public VaApplyTimeCalculateService(BillValidationParams params) {
        super(params);
    }

    /**
     * 生成申请单或表单上的申请时长
     *
     * @return 申请时长结果
     */
    public BillApplyTimeResult generateApplyTime() {
        // These method values pick the path: a CUSTOM start means a time-range calculation, a
        // HALF_DOWN start or HALF_UP end trims half days, and DAY means full days.
        String startMethod = this.entryDy.getString(checkEnum.getStartMethod());
        String endMethod = this.entryDy.getString(checkEnum.getEndMethod());
        Date startDate = new Date(this.entryDy.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(this.entryDy.getDate(checkEnum.getEndDate()).getTime());
        // The roster for the whole range is fetched once and shared by every path and by the
        // extension hook; item1 carries the roster date and item2 the shift with its details and
        // middle rule.
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = check.getDutyShiftsRange(attFileBoId, startDate, endDate);
        DynamicObject baseSetDyn = getBaseSetDy();
        // Without base settings there is no unit or rule to apply, so an empty result is returned
        // before the entry is modified.
        if (baseSetDyn == null) {
            return new BillApplyTimeResult();
        }
        String specialVaType = baseSetDyn.getString("specialdaytype");
        boolean isSpecialType = baseSetDyn.getBoolean("isspecialholiday");
        String unit = baseSetDyn.getString("unit");
        if (LOG.isDebugEnabled()) {
            LOG.debug("【休假申请时长计算】generateApplyTime, SpecialVaType:{}", specialVaType);
        }
        // 哺乳假时长以日为单位，调用哺乳假具体处理方法。
        if (StringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType) && isSpecialType) {
            // Lactation leave forces both methods on the entry to DAY and tags its special type;
            // its result is returned directly and never passes through the extension hook.
            this.entryDy.set(checkEnum.getSpecialVaType(), specialVaType);
            this.entryDy.set(checkEnum.getStartMethod(), WtcTimeRangeBtnTypeEnum.DAY.value);
            this.entryDy.set(checkEnum.getEndMethod(), WtcTimeRangeBtnTypeEnum.DAY.value);
            return genLactationTimes();
        } else {
            // For any other leave type the three special-leave fields are cleared, so none of them
            // stays set on a non-lactation entry.
            this.entryDy.set(checkEnum.getSpecialVaType(), null);
            this.entryDy.set(checkEnum.getSpecialVaMethod(), null);
            this.entryDy.set(checkEnum.getSpecialVaJson(), null);
        }
        BillApplyTimeResult standardTimeResult;
        // Only the start method is checked, so a CUSTOM start sends the whole entry to the
        // time-range calculation whatever the end method is.
        boolean isCustomMethod = HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value);
        if (isCustomMethod) {
            // ownDate is used only in a debug log inside calcCustomVaApplyTime.
            Date ownDate = this.entryDy.getDate(checkEnum.getOwndate());
            standardTimeResult = this.calcCustomVaApplyTime(baseSetDyn, dutyShiftsRange, startDate, endDate, ownDate);
        } else {
            // Both partial results stay default-constructed when the first or last day is not a
            // half day or fails the date-range check, and the sums below then add their values.
            BillApplyTimeResult startDateCalResult = new BillApplyTimeResult();
            BillApplyTimeResult endDateCalResult = new BillApplyTimeResult();
            // 开始日期为`半天上班`时，则开始日期不再全天时长计算范围内
            if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
                // 开始日期半天时间计算日期范围校验逻辑
                boolean satisfyDateRange = BillValidationService.isSatisfyDateRange(this.check, this.applyAttr.getBillEntityCheckContext(), startDate);
                if (satisfyDateRange) {
                    startDateCalResult = this.calHalfDayVaTime(dutyShiftsRange, startDate, baseSetDyn, false);
                }
            }
            // 截至日期为`半天下班`时，则结束日期不再全天时长计算范围内
            if (HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                // 结束日期半天时间计算日期范围校验逻辑
                boolean satisfyDateRange = BillValidationService.isSatisfyDateRange(this.check, this.applyAttr.getBillEntityCheckContext(), endDate);
                if (satisfyDateRange) {
                    endDateCalResult = this.calHalfDayVaTime(dutyShiftsRange, endDate, baseSetDyn, true);
                }
            }
            // 开始日期计入全天时长时不加1，否则从次日开始；结束日期为全天或下半天时不减1，否则到前一日为止
            Date wholeDayStart;
            // If the start day does not count as a full day, the full-day range starts the next
            // day, and that day is covered by the half-day result above.
            if (BillValidationUtils.beginDayIsHoleDay(startMethod, endMethod, startDate, endDate)) {
                wholeDayStart = startDate;
            } else {
                wholeDayStart = DateUtils.addDays(startDate, 1);
            }
            Date wholeDayEnd;
            // Example: a HALF_DOWN start on day 1 and a HALF_UP end on day 4 gives half days on
            // days 1 and 4 and a whole-day range of days 2 to 3; with a DAY end, day 4 stays in
            // the whole-day range.
            if (StringUtils.equalsAny(endMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, WtcTimeRangeBtnTypeEnum.DAY.value)) {
                wholeDayEnd = endDate;
            } else {
                wholeDayEnd = DateUtils.addDays(endDate, -1);
            }
            // When wholeDayStart is later than wholeDayEnd, as in a one-day half request,
            // calWholeDayVaTime never enters its loop and returns zero totals with no details.
            BillApplyTimeResult middleCalResult = this.calWholeDayVaTime(dutyShiftsRange, wholeDayStart, wholeDayEnd, baseSetDyn);
            // 加和开始、中间、结束日期时长
            BigDecimal sumDay = startDateCalResult.getValDay().add(middleCalResult.getValDay()).add(endDateCalResult.getValDay());
            BigDecimal sumHour = startDateCalResult.getValHour().add(middleCalResult.getValHour()).add(endDateCalResult.getValHour());
            standardTimeResult = new BillApplyTimeResult(unit, sumHour, sumDay);
            // 记录到日期维度时长
            if (WTCCollections.isNotEmpty(middleCalResult.getDayTimeDetails())) {
                standardTimeResult.getDayTimeDetails().addAll(middleCalResult.getDayTimeDetails());
            }
            if (WTCCollections.isNotEmpty(startDateCalResult.getDayTimeDetails())) {
                standardTimeResult.getDayTimeDetails().addAll(startDateCalResult.getDayTimeDetails());
            }
            if (WTCCollections.isNotEmpty(endDateCalResult.getDayTimeDetails())) {
                standardTimeResult.getDayTimeDetails().addAll(endDateCalResult.getDayTimeDetails());
            }
        }

        // 休假申请时长计算。抛出扩展操作，对休假申请单据的时长进行修改。
        BillApplyTimeResult billApplyTimeResult = VaInfoService.onVaCalTimesExt(attFileBoId, this.entryDy, baseSetDyn, dutyShiftsRange, null, standardTimeResult);
        // A null return from the extension means no override, so the computed standard result is
        // kept.
        if (billApplyTimeResult == null) {
            billApplyTimeResult = standardTimeResult;
        }
        return billApplyTimeResult;
    }

    /**
     * 生成哺乳时长
     *
     * @return 哺乳时长
     */
    private BillApplyTimeResult genLactationTimes() {
        // Base settings are loaded again through a new service here, so for lactation leave the
        // lookup runs twice; a null still yields an empty result.
        DynamicObject baseSetDy = getBaseSetDy();
        if (baseSetDy == null) {
            return new BillApplyTimeResult();
        }
        // Lactation duration is never derived from the roster; it only sums hour and day values
        // already stored on the entry's sub rows.
        BillApplyTimeResult billRes = new BillApplyTimeResult(baseSetDy.getString("unit"), BigDecimal.ZERO, BigDecimal.ZERO);
        // A VACATIONFORM entry keeps several time-range field pairs on each entryentity row, while
        // other bill types keep one hour and day total per vadetailentry row.
        if (ApplyBillCheckEnum.VACATIONFORM == checkEnum) {
            // 休假表单。
            // 取值每个子单据字段值，判断一天内为一段，还是多段。
            DynamicObjectCollection entryInfoSubCollection = this.entryDy.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(entryInfoSubCollection)) {
                return billRes;
            }
            for (DynamicObject dyn : entryInfoSubCollection) {
                Date vaperdate = dyn.getDate("vaperdate");
                for (VaInfoTimeFieldEnum timeFieldEnum : WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST) {
                    // Time fields hold second offsets from the row's vaperdate. For example,
                    // offsets 32400 and 36000 give 09:00 to 10:00, so the pair counts. A pair
                    // counts only when its start is strictly before its end, so a pair with equal
                    // offsets is skipped.
                    Date startTime = WTCDateUtils.add(vaperdate, Calendar.SECOND, dyn.getInt(timeFieldEnum.startKey));
                    Date endTime = WTCDateUtils.add(vaperdate, Calendar.SECOND, dyn.getInt(timeFieldEnum.endKey));
                    if (startTime.before(endTime)) {
                        // plus takes the stored hour value first and the stored day value second
                        // for that time pair.
                        billRes.plus(dyn.getBigDecimal(timeFieldEnum.applyTime), dyn.getBigDecimal(timeFieldEnum.applyDay));
                    }
                }
            }
        } else {
            // 休假申请单。
            DynamicObjectCollection subEntryEntities = this.entryDy.getDynamicObjectCollection("vadetailentry");
            if (CollectionUtils.isEmpty(subEntryEntities)) {
                return billRes;
            }
            for (DynamicObject dyn : subEntryEntities) {
                // Each detail row becomes a result in its own stored unit before it is merged into
                // billRes.
                BillApplyTimeResult result = new BillApplyTimeResult(dyn.getString("vaentryunit"), dyn.getBigDecimal("vaentryapplytimehour"),
                        dyn.getBigDecimal("vaentryapplytimeday"));
                billRes.plus(result);
            }
        }
        return billRes;
    }

    /**
     * 获取自定义规则时长
     *
     * @param baseSetDyn        规则配置
     * @param dutyShiftsRange   排班
     * @param startDate         开始日期
     * @param endDate           结束日期
     * @param ownDate           申请日期
     * @return 申请时长
     */
    public BillApplyTimeResult calcCustomVaApplyTime(DynamicObject baseSetDyn,
                                                     List<Tuple<DutyShift, Shift>> dutyShiftsRange,
                                                     Date startDate, Date endDate, Date ownDate) {
        String unit = baseSetDyn.getString("unit");
        String specialVaType = baseSetDyn.getString("specialdaytype");
        boolean isSpecialVaType = baseSetDyn.getBoolean("isspecialholiday");
        List<BillApplyDayTime> detailList = WTCCollections.modifiableEmptyList();
        // Computed once outside the loop; lactation leave keeps overtime segments even when the
        // settings exclude overtime.
        boolean isLactationType = isSpecialVaType && StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, specialVaType);
        // 按秒、小时、天累计时长
        BigDecimal entryAllSecond = BigDecimal.ZERO;
        BigDecimal entryAllHour = BigDecimal.ZERO;
        BigDecimal entryAllDay = BigDecimal.ZERO;
        // Roster tuples are keyed by roster date for the neighbour lookups in
        // calcCustomOffNoPlanTime, and a duplicate date keeps the first tuple. Date keys match
        // only on the exact same instant.
        Map<Date, Tuple<DutyShift, Shift>> dutyShiftsRangeMap = dutyShiftsRange.stream()
                .collect(Collectors.toMap(duty -> duty.item1.getRosterDate(),
                        duty -> duty, (d1, d2) -> d1));
        // Every roster day in the range is visited, not only the days that touch the interval. A
        // day that passes the range check but does not overlap adds zero and still gets a detail.
        for (Tuple<DutyShift, Shift> dutyShiftTuple : dutyShiftsRange) {
            Date rosterDate = dutyShiftTuple.item1.getRosterDate();
            // 申请日期时长计算校验
            boolean satisfyDateRange = BillValidationService.isSatisfyDateRange(this.check, this.applyAttr.getBillEntityCheckContext(), rosterDate);
            // Days that fail the range check add zero and get no detail here, unlike the whole-day
            // path, which records them with a false flag.
            BigDecimal oneDaySecond = BigDecimal.ZERO;
            BigDecimal oneDayHour = BigDecimal.ZERO;
            BigDecimal oneDay = BigDecimal.ZERO;
            if (satisfyDateRange) {
                ShiftMiddleRule shiftMiddleRule = dutyShiftTuple.item2.getShiftMiddleRule();
                List<ShiftDetail> shiftDetails = dutyShiftTuple.item2.getShiftDetailList();
                BigDecimal dateIntersectionTimes = BigDecimal.ZERO;
                if(LOG.isDebugEnabled()){
                    LOG.debug("【休假申请时长计算】start calApplyTimes for customer method startDate:{}, ownDate:{}", startDate, ownDate);
                }
                // 校验非计划休息无班次
                if (!dutyShiftTuple.item2.getOffNonPlan() && !CollectionUtils.isEmpty(shiftDetails)) {
                    // 正常计算排班细节班时间
                    boolean isContainOverTime = baseSetDyn.getBoolean("iscontainovertime");
                    String timeCalcType = baseSetDyn.getString("timecalctype");
                    // Each remaining detail is placed on the roster date and its overlap in
                    // seconds with the requested interval is added. An OT detail is skipped only
                    // when overtime is excluded, the time calc type is "A" and the leave is not
                    // lactation.
                    for (ShiftDetail detail : shiftDetails) {
                        if (StringUtils.equalsAny(detail.getOutWorkType(), OutWorkType.BREAK.code) ||
                                // 不包含加班、TimeCalcType为A且非哺乳假时，跳过加班段。
                                (!isContainOverTime && StringUtils.equals(detail.getOutWorkType(), OutWorkType.OT.code) && StringUtils.equals("A", timeCalcType) && !isLactationType))
                        {
                            continue;
                        }
                        Date detailStartDate = ShiftParseUtil.getRosterStartDate(detail, rosterDate);
                        Date detailEndDate = ShiftParseUtil.getRosterDetailEndDate(detail, rosterDate);
                        // Example: a detail from 09:00 to 12:00 and a request from 10:30 to 15:00
                        // overlap by 5400 seconds.
                        long shiftDetailIntersectionTimes = WTCDateUtils.getDateInsectionTimes(startDate, endDate, detailStartDate,
                                detailEndDate);
                        dateIntersectionTimes = dateIntersectionTimes.add(BigDecimal.valueOf(shiftDetailIntersectionTimes));
                    }
                } else {
                    // 计算超24小时休息无班次
                    BigDecimal duration = calcCustomOffNoPlanTime(startDate, endDate, rosterDate, dutyShiftsRangeMap);
                    dateIntersectionTimes = dateIntersectionTimes.add(duration);
                }
                oneDaySecond = dateIntersectionTimes;
                // Seconds become hours by dividing by the seconds-per-hour constant; for example,
                // 5400 seconds gives 1.5 hours at the configured scale.
                oneDayHour = dateIntersectionTimes.divide(VaValidationService.DECIMAL_ONE_HOUR_SECONDS, this.wtcAccuracy, this.roundingMode);
                // The day value is hours divided by the shift's all-day hours, for example 1.5 /
                // 7.5 = 0.2. When all-day hours are null or zero the day value stays zero.
                if (shiftMiddleRule.getAlldayhour() != null && BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                    oneDay = oneDayHour.divide(shiftMiddleRule.getAlldayhour(), this.wtcAccuracy, this.roundingMode);
                }
                // The detail is flagged true because only range-passing days reach this point;
                // seconds are stored on it as well.
                BillApplyDayTime detail = createBillApplyDayTime(true, rosterDate, oneDay, oneDayHour, unit);
                detail.setValSec(oneDaySecond);
                detailList.add(detail);
            }
            // Totals add the per-day values, which are already rounded, so total hours can differ
            // slightly from total seconds divided by an hour.
            entryAllSecond = entryAllSecond.add(oneDaySecond);
            entryAllHour = entryAllHour.add(oneDayHour);
            entryAllDay = entryAllDay.add(oneDay);
        }
        if(LOG.isDebugEnabled()){
            LOG.debug("end calApplyTimes for customer entryVaTimeHour :{}, entryVaTimeDay :{}",
                    entryAllHour, entryAllDay);
        }
        BillApplyTimeResult billApplyTimeResult = new BillApplyTimeResult(unit, entryAllHour, entryAllDay);
        billApplyTimeResult.setDayTimeDetails(detailList);
        // Only this path sets total seconds on the result.
        billApplyTimeResult.setValSec(entryAllSecond);
        return billApplyTimeResult;
    }

    /**
     * 计算超24小时休息无班次
     *
     * @param startDate           开始日期
     * @param endDate             结束日期
     * @param rosterDate          排班日期
     * @param dutyShiftsRangeMap 排班
     */
    private BigDecimal calcCustomOffNoPlanTime(Date startDate, Date endDate,
                                               Date rosterDate,
                                               Map<Date, Tuple<DutyShift, Shift>> dutyShiftsRangeMap) {
        BigDecimal dateIntersectionTimes;
        // 关联超24小时,根据申请日期计算班次当天开始和结束时间
        Tuple<Date, Date> offNoPlanTimeRange = BillCustomCross24HourService
                .getOffNoPlanTimeRange(check.getBillCross24HourParams(), rosterDate);
        // item1 and item2 are the rest window's start and end for the roster date, which the
        // neighbour checks below may narrow.
        Date shiftStartDate = offNoPlanTimeRange.item1;
        Date shiftEndDate = offNoPlanTimeRange.item2;
        dateIntersectionTimes = BigDecimal.ZERO;
        // 若结束时间均不在头部选中时间之后，则时长为0
        if (!shiftEndDate.after(startDate)) {
            return dateIntersectionTimes;
        }
        // 校验前一天超24小时有班并且与申请日期相交,获取与今日重叠的时间范围
        Date prevDay = WTCDateUtils.addDays(WTCDateUtils.getDayStart(rosterDate), -1);
        Tuple<DutyShift, Shift> prev = dutyShiftsRangeMap.get(prevDay);
        if (prev != null) {
            boolean prevOffNonPlan = prev.item2.getOffNonPlan();
            boolean prevIsCrossDay = StringUtils.equals(RefDateType.NEXTDAY.code, prev.item2.getLastRefEndDay());
            // Only a working previous shift whose last segment ends on the next day can overlap
            // this window. Example: if it ends at 02:00 and the window starts at 00:00, the window
            // then starts at 02:00.
            if (!prevOffNonPlan && prevIsCrossDay) {
                // 上一天跨日有班次
                int lastShiftEndDate = prev.item2.getLastShiftEndDate();
                // The previous shift's end offset is applied to the day after its roster date,
                // which is this roster date.
                Date prevEndDateTime = WTCDateUtils.getDate(WTCDateUtils.addDays(prev.item1.getRosterDate(), 1), lastShiftEndDate);
                if (prevEndDateTime.after(shiftStartDate)) {
                    shiftStartDate = prevEndDateTime;
                }
            }
        }
        // 是否存在后一天班次, 如果后一天存在，最后一段排班不能晚于该时间
        Date nextDay = WTCDateUtils.addDays(WTCDateUtils.getDayStart(rosterDate), 1);
        Tuple<DutyShift, Shift> nextShiftTuple = dutyShiftsRangeMap.get(nextDay);
        Shift nextShift = nextShiftTuple == null ? null : nextShiftTuple.item2;
        if (nextShift != null) {
            boolean nextOffNonPlan = nextShift.getOffNonPlan();
            // 后一天 有班
            if (!nextOffNonPlan) {
                // A working next day's start offset on its roster date caps the window end if it
                // is earlier, so rest time never runs into the next shift.
                int lastShiftStartDate = nextShift.getLastShiftStartDate();
                Date nextStartDateTime = WTCDateUtils.getDate(nextShiftTuple.item1.getRosterDate(), lastShiftStartDate);
                if (nextStartDateTime.before(shiftEndDate)) {
                    shiftEndDate = nextStartDateTime;
                }
            }
        }
        // 开始时间不早于结束时间时，时长为0
        if (shiftStartDate.before(shiftEndDate)) {
            // Example: a window trimmed to 02:00 to 08:00 and a request covering all of it yields
            // 21600 seconds.
            long shiftIntersectionTimes = WTCDateUtils.getDateInsectionTimes(startDate, endDate,
                    shiftStartDate, shiftEndDate);
            dateIntersectionTimes = dateIntersectionTimes.add(BigDecimal.valueOf(shiftIntersectionTimes));
        }
        return dateIntersectionTimes;
    }

    /**
     * 获取基础配置信息
     *
     * @return 基础配置信息
     */
    public DynamicObject getBaseSetDy() {
        // A new service is built on every call. A failed lookup maps to null, which callers treat
        // as no settings.
        BillPlanRuleBaseService baseService = new BillPlanRuleBaseService(this.params);
        BillValidationResult baseSetResult = baseService.getBaseSetDy();
        if (baseSetResult.isSuccess()) {
            return (DynamicObject) baseSetResult.getCustomData();
        }
        return null;
    }

    /**
     * 计算半天假时长
     *
     * @return 半天假时长
     */
    private BillApplyTimeResult calHalfDayVaTime(List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date date, DynamicObject baseSetDyn, boolean isHalfUp) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("计算半天班时长开始：date:{}", DateFormatUtils.format(date, "yyyy-MM-dd HH:mm:ss"));
        }
        // Linear search for the first roster tuple on the same calendar day as date; time of day
        // is ignored.
        Tuple<DutyShift, Shift> tupleDutyShift = null;
        for (Tuple<DutyShift, Shift> tuple : dutyShiftsRange) {
            Date rosterDate = tuple.item1.getRosterDate();
            if (DateUtils.isSameDay(rosterDate, date)) {
                tupleDutyShift = tuple;
                break;
            }
        }
        // The default result has no detail, so a day without a roster leaves nothing in the
        // details list.
        if (tupleDutyShift == null) {
            LOG.info("日期无班次，不计算半天班时长，date:{}, attFileBoId:{}", date, attFileBoId);
            // 日期无班次，不计算时长
            return new BillApplyTimeResult();
        }

        // 返回申请时长。
        boolean satisfyDateRange = BillValidationService.isSatisfyDateRange(this.check, this.applyAttr.getBillEntityCheckContext(), date);
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        String unit = baseSetDyn.getString("unit");
        // Starts as a zero result in the configured unit; it is replaced by middleRefDateCal only
        // when the range check passes.
        BillApplyTimeResult billApplyTimeResult = new BillApplyTimeResult(unit, entryVaTimeHour, entryVaTimeDay);
        if (satisfyDateRange) {
            billApplyTimeResult = this.middleRefDateCal(tupleDutyShift.item1, tupleDutyShift.item2, date, baseSetDyn, isHalfUp);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.info("satisfyDateRange校验未通过,不计入休假.attFileBo:{}, date:{}", attFileBoId, date);
            }
        }
        // A detail is always attached, carrying the range flag, so a failing day shows up with
        // zero values.
        BillApplyDayTime detail = createBillApplyDayTime(satisfyDateRange, date, billApplyTimeResult.getValDay(), billApplyTimeResult.getValHour(), unit);
        List<BillApplyDayTime> details = WTCCollections.modifiableList(detail);
        billApplyTimeResult.setDayTimeDetails(details);
        return billApplyTimeResult;
    }

    /**
     * Computes one half day from the base settings. With time calc type "A", an unplanned rest day
     * halves the all-day values, half-day type "A" intersects shift details with the half window
     * split at the middle point, and "B" halves the standard time. Any other time calc type needs
     * half-day type "C" and gives half the all-day hours and 0.5 day, and any other combination
     * throws. isHalfUp selects shift start to middle point, otherwise middle point to shift end.
     */
    private BillApplyTimeResult middleRefDateCal(DutyShift dutyShift, Shift shift, Date date, DynamicObject baseSetDyn, boolean isHalfUp) {
        String unit = baseSetDyn.getString("unit");
        String timeCalcType = baseSetDyn.getString("timecalctype");
        String halfDayType = baseSetDyn.getString("halfdaytype");
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        long dateIntersectionTimes = 0;
        ShiftMiddleRule shiftMiddleRule = shift.getShiftMiddleRule();
        if (StringUtils.equals(timeCalcType, "A")) {
            // 判断方式：按班次 -排班法。
            // 按照班次明细与半天时间段的交集获取时长。
            boolean isContainOverTime = baseSetDyn.getBoolean("iscontainovertime");
            // 校验申请日期，在非计划休息期间。
            // 半天时长=全天时长/2。
            if (shift.getOffNonPlan() && shift.isOff()) {
                // Both all-day values are halved with the class scale and rounding; they are read
                // from the middle rule without a null or zero check.
                entryVaTimeHour = shiftMiddleRule.getAlldayhour().divide(VaValidationService.DECIMAL_TWO, this.wtcAccuracy, this.roundingMode);
                entryVaTimeDay = shiftMiddleRule.getAllday().divide(VaValidationService.DECIMAL_TWO, this.wtcAccuracy, this.roundingMode);
            } else {
                // 半天班计算方式：排班法
                if (StringUtils.equals(halfDayType, "A")) {
                    int lastShiftStartDate = shift.getLastShiftStartDate();
                    // The half window starts at the shift's start offset on date, and its end
                    // comes from ShiftParseUtil for the same date.
                    Date rosterBeginDate = WTCDateUtils.getDate(date, lastShiftStartDate);
                    RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
                    Date refMiddleDate = date;
                    // A NEXTDAY reference puts the middle point on the following calendar day, for
                    // example for a night shift whose middle falls after midnight.
                    if (RefDateType.NEXTDAY == middleRefDate) {
                        refMiddleDate = DateUtils.addDays(date, 1);
                    }
                    Date middleDate = WTCDateUtils.getDate(refMiddleDate, shiftMiddleRule.getMiddlepoint());
                    Date rosterEndDate = ShiftParseUtil.getRosterEndDate(shift, date);
                    List<ShiftDetail> shiftDetails = shift.getShiftDetailList();
                    for (ShiftDetail detail : shiftDetails) {
                        // Unlike the custom path, OT is skipped whenever overtime is excluded,
                        // whether or not the leave is lactation.
                        if (StringUtils.equalsAny(detail.getOutWorkType(), OutWorkType.BREAK.code) ||
                                // 不包含加班时排除加班外勤
                                (!isContainOverTime && StringUtils.equals(detail.getOutWorkType(), OutWorkType.OT.code))
                        ) {
                            continue;
                        }
                        // Details are placed on the duty shift's roster date, which equals date
                        // because calHalfDayVaTime picks the tuple on that same day.
                        Date detailStartDate = ShiftParseUtil.getRosterStartDate(detail, dutyShift.getRosterDate());
                        Date detailEndDate = ShiftParseUtil.getRosterDetailEndDate(detail, dutyShift.getRosterDate());
                        // Example: details from 09:00 to 12:00 and 13:00 to 18:00 with the middle
                        // at 13:00. The HALF_UP end day gets 3 hours and the HALF_DOWN start day
                        // gets 5 hours.
                        if (isHalfUp) {
                            dateIntersectionTimes += WTCDateUtils.getDateInsectionTimes(rosterBeginDate, middleDate, detailStartDate,
                                    detailEndDate);
                        } else {
                            dateIntersectionTimes += WTCDateUtils.getDateInsectionTimes(middleDate, rosterEndDate, detailStartDate,
                                    detailEndDate);
                        }
                    }
                    entryVaTimeHour = BigDecimal.valueOf(dateIntersectionTimes).divide(VaValidationService.DECIMAL_ONE_HOUR_SECONDS, this.wtcAccuracy, this.roundingMode);
                    // Zero all-day hours leave the day value at zero instead of dividing.
                    if (BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                        entryVaTimeDay = entryVaTimeHour.divide(shiftMiddleRule.getAlldayhour(), this.wtcAccuracy, this.roundingMode);
                    }
                } else if (StringUtils.equals(halfDayType, "B")) {
                    //全天标准工时
                    int standardTime = isContainOverTime ? shift.getStandardTime() : shift.getStandardTimeOfNoOt();
                    //半天班时长以小时为单位,算出半天以小时为单位的时长
                    entryVaTimeHour = BigDecimal.valueOf(standardTime)
                            .divide(VaValidationService.DECIMAL_ONE_HOUR_SECONDS.multiply(VaValidationService.DECIMAL_TWO), this.wtcAccuracy, this.roundingMode);
                    // Standard seconds are divided by twice an hour, so 28800 seconds gives 4
                    // hours, and with all-day hours of 8 the day value is 0.5.
                    if (BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                        entryVaTimeDay = entryVaTimeHour.divide(shiftMiddleRule.getAlldayhour(), this.wtcAccuracy, this.roundingMode);
                    }
                } else {
                    LOG.warn("timeCalcType方式为按班次，但是halfDayType的值为：{}", halfDayType);
                    // An unknown half-day type under time calc type "A" aborts the whole
                    // calculation with a business exception.
                    throw new KDBizException(ResManager.loadKDString("休假基础配置异常，请联系管理员。", "VaEntityCheckService_9", "wtc-wtabm-business"));
                }
            }
        } else {
            // 休假时段判断方式为按日历天
            if (StringUtils.equals(halfDayType, "C")) {
                // 获取全天时长/2。
                entryVaTimeHour = shiftMiddleRule.getAlldayhour().divide(VaValidationService.DECIMAL_TWO, this.wtcAccuracy, this.roundingMode);
                // The day value is fixed at one half whatever the all-day hours are.
                entryVaTimeDay = BigDecimal.valueOf(0.5);
            } else {
                // 异常状态。请联系管理员
                LOG.warn("timeCalcType方式为按日历天，但是halfDayType的值为：{}", halfDayType);
                // Any half-day type other than "C" under a non-"A" time calc type aborts the
                // calculation.
                throw new KDBizException(ResManager.loadKDString("休假基础配置异常，请联系管理员。", "VaEntityCheckService_9", "wtc-wtabm-business"));
            }
        }

        return new BillApplyTimeResult(unit, entryVaTimeHour, entryVaTimeDay);
    }

    /**
     * 计算全天假时长
     *
     * @param startDate     开始日期
     * @param endDate       截至日期
     * @param baseSetDyn    休假计算时长配置
     * @return 全天假时长
     */
    private BillApplyTimeResult calWholeDayVaTime(List<Tuple<DutyShift, Shift>> dutyShifts, Date startDate, Date endDate,
                                                  DynamicObject baseSetDyn) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("calWholeDayVaTime start startDate: {}, endDate :{}, vaBeSetId: {}, dutyShifts: {}",
                    startDate, endDate, baseSetDyn.getPkValue(), dutyShifts.size());
        }
        // 申请单位
        String unit = baseSetDyn.getString("unit");
        // 时长计算方式
        String timeCalcType = baseSetDyn.getString("timecalctype");
        // 是否包含加班
        boolean isContainOverTime = baseSetDyn.getBoolean("iscontainovertime");
        // Roster tuples are keyed by calendar-day strings so lookups ignore time of day. A new
        // formatter is made per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        // The range is inclusive of both ends; a start later than the end means no iterations and
        // zero totals.
        boolean before = startDate.before(endDate) || DateUtils.isSameDay(startDate, endDate);
        List<BillApplyDayTime> details = WTCCollections.modifiableList();
        // A duplicate roster date keeps the first tuple.
        Map<String, Tuple<DutyShift, Shift>> tupleMap = dutyShifts.stream()
                .collect(Collectors.toMap(tuple -> dateFormat.format(tuple.item1.getRosterDate()), tuple -> tuple, (tuple1, tuple2) -> tuple1));
        while (before) {
            // 假期时长
            BigDecimal vaTimeHour = BigDecimal.ZERO;
            // 假期天数
            BigDecimal vaTimeDay = BigDecimal.ZERO;
            Tuple<DutyShift, Shift> tuple = tupleMap.get(dateFormat.format(startDate));
            // A day without a roster adds neither time nor a detail.
            if (tuple == null) {
                LOG.info("获取排班异常，跳过当日计算申请时长。date:{}, attFileBoID:{}",dateFormat.format(startDate), attFileBoId);
            } else {
                // A day that fails the range check still gets a detail flagged false with zero
                // values.
                boolean satisfyDateRange = BillValidationService.isSatisfyDateRange(this.check, this.applyAttr.getBillEntityCheckContext(), startDate);
                if (satisfyDateRange) {
                    BigDecimal allDayHour = tuple.item2.getShiftMiddleRule().getAlldayhour();
                    // Unplanned rest days that are off take the middle rule's all-day values,
                    // whatever the time calc type.
                    if (tuple.item2.getOffNonPlan() && tuple.item2.isOff()) {
                        // 非计划休息期间，按全天时长计算。
                        vaTimeDay = tuple.item2.getShiftMiddleRule().getAllday();
                        vaTimeHour = allDayHour;
                        entryVaTimeDay = entryVaTimeDay.add(vaTimeDay);
                        entryVaTimeHour = entryVaTimeHour.add(vaTimeHour);
                    } else {
                        if (StringUtils.equals(timeCalcType, "A")) {
                            // Example: a standard time of 27000 seconds gives 7.5 hours, and with
                            // all-day hours of 7.5 that is 1 day. Overtime counts only when the
                            // settings include it.
                            int standardTime = isContainOverTime ? tuple.item2.getStandardTime() : tuple.item2.getStandardTimeOfNoOt();
                            // 按班次时，计算方式为按全天计算。
                            vaTimeHour = BigDecimal.valueOf(standardTime).divide(VaValidationService.DECIMAL_ONE_HOUR_SECONDS, this.wtcAccuracy, this.roundingMode);
                            // Zero all-day hours leave the day value at zero instead of dividing.
                            if (BigDecimal.ZERO.compareTo(allDayHour) != 0) {
                                vaTimeDay = vaTimeHour.divide(allDayHour, this.wtcAccuracy, this.roundingMode);
                            }
                            entryVaTimeDay = entryVaTimeDay.add(vaTimeDay);
                            entryVaTimeHour = entryVaTimeHour.add(vaTimeHour);
                        } else {
                            // 按日历天时，每天计一天。
                            vaTimeDay = BigDecimal.ONE;
                            // In calendar-day mode every range-passing roster day counts as one
                            // day of all-day hours, whatever its shift.
                            vaTimeHour = allDayHour;
                            entryVaTimeDay = entryVaTimeDay.add(vaTimeDay);
                            entryVaTimeHour = entryVaTimeHour.add(vaTimeHour);
                        }
                    }
                }
                BillApplyDayTime detail = createBillApplyDayTime(satisfyDateRange, startDate, vaTimeDay, vaTimeHour, unit);
                details.add(detail);
            }
            // The same-day check in the condition keeps the end date included even when the two
            // dates differ in time of day.
            startDate = DateUtils.addDays(startDate, 1);
            before = startDate.before(endDate) || DateUtils.isSameDay(startDate, endDate);
        }
        if (LOG.isDebugEnabled()){
            LOG.debug("calWholeDayHours end entryVaTimeHour: {}, entryVaTimeDay: {}", entryVaTimeHour, entryVaTimeDay);
        }
        BillApplyTimeResult billApplyTimeResult = new BillApplyTimeResult(unit, entryVaTimeHour, entryVaTimeDay);
        billApplyTimeResult.setDayTimeDetails(details);
        return billApplyTimeResult;
    }

    /**
     * 创建BillApplyDayTime
     */
    private BillApplyDayTime createBillApplyDayTime(boolean satisfyDateRange, Date rosterDate, BigDecimal valDay, BigDecimal valHour, String unit) {
        // Only copies the given values; the custom path sets seconds on the detail separately
        // afterwards.
        BillApplyDayTime detail = new BillApplyDayTime();
        detail.setUnit(unit);
        detail.setValHour(valHour);
        detail.setValDay(valDay);
        detail.setRosterDate(rosterDate);
        detail.setSatisfyDateRange(satisfyDateRange);
        return detail;
    }

}
