/*
 * Passes the data of one leave-duration calculation to extension code and holds what that code
 * decides. The constructors fix the employee file BOID, the bill entry row, the matched leave base
 * data, the overlapping duty-shift pairs, the sign-in data and, optionally, a standard result. The
 * getters hand out SDK types. getStandardResult copies the internal BillApplyTimeResult into a new
 * VaTimeResult on every call. getRosterShiftDtoMap builds a roster-date-to-shift map on first use
 * and caches it. The handler answers through setCancel and setVaTimeResult, whose values are read
 * back via isCancel and getVaTimeResult.
 */
package kd.wtc.wtabm.business.ext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtabm.business.va.DayTimeDetail;
import kd.sdk.wtc.wtabm.business.va.OnCalVaApplyTimeEventArgs;
import kd.sdk.wtc.wtabm.business.va.SpecialVaTimeDto;
import kd.sdk.wtc.wtabm.business.va.VaTimeResult;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtbs.business.util.shift.ShiftConvertUtils;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 扩展点参数扩展-请假时长计算事件参数
 */
public class OnCalVaApplyTimeEventArgsExtImpl implements OnCalVaApplyTimeEventArgs {

    /**
     * 员工档案BOID
     */
    private final long attFileBoId;

    /**
     * 申请单明细行
     */
    private final DynamicObject billEntryDyn;

    /**
     * 匹配到的请假基础数据
     */
    private final DynamicObject matchedBaseSet;

    /**
     * 标准(原始)计算结果
     */
    private final BillApplyTimeResult standardResult;

    /**
     * 与申请单时间范围重叠的班次排班
     */
    private final List<Tuple<DutyShift, Shift>> dutyShiftsRange;
    /**
     * 与申请单时间范围重叠的班次排班
     */
    private Map<Date, ShiftDto> rosterShiftDtoMap;

    /**
     * 签到签退信息
     */
    private final SpecialVaTimeDto specialVaTimeDto;

    /**
     * 是否取消请假时长计算
     */
    private boolean cancel = false;

    /**
     * 用户指定的请假时长计算结果
     */
    private VaTimeResult vaTimeResult;

    /**
     * With this variant standardResult stays null, so getStandardResult returns null.
     */
    public OnCalVaApplyTimeEventArgsExtImpl(long attFileBoId, DynamicObject billEntryDyn, DynamicObject matchedBaseSet,
                                            List<Tuple<DutyShift, Shift>> dutyShiftsRange,
                                            SpecialVaTimeDto specialVaTimeDto) {
        this.attFileBoId = attFileBoId;
        this.billEntryDyn = billEntryDyn;
        this.matchedBaseSet = matchedBaseSet;
        this.dutyShiftsRange = dutyShiftsRange;
        this.specialVaTimeDto = specialVaTimeDto;
        this.standardResult = null;
    }

    public OnCalVaApplyTimeEventArgsExtImpl(long attFileBoId, DynamicObject billEntryDyn, DynamicObject matchedBaseSet,
                                            List<Tuple<DutyShift, Shift>> dutyShiftsRange,
                                            SpecialVaTimeDto specialVaTimeDto,
                                            BillApplyTimeResult standardResult) {
        this.attFileBoId = attFileBoId;
        this.billEntryDyn = billEntryDyn;
        this.matchedBaseSet = matchedBaseSet;
        this.dutyShiftsRange = dutyShiftsRange;
        this.specialVaTimeDto = specialVaTimeDto;
        this.standardResult = standardResult;
    }

    /**
     * <h3>解析排班日期对应的班次</h3>
     *
     * @param dutyShiftsRange 排班
     */
    private Map<Date, ShiftDto> parse(List<Tuple<DutyShift, Shift>> dutyShiftsRange) {
        // Caches converted shifts by shift id. A shift that appears on several roster days is
        // converted once and shares one ShiftDto instance; for example, three days on shift 7 give
        // one convertShift call and three date entries pointing at the same object.
        Map<Long, ShiftDto> shiftDtoMap = Maps.newHashMapWithExpectedSize(dutyShiftsRange.size());
        Map<Date, ShiftDto> rosterShiftDtoMap = Maps.newHashMapWithExpectedSize(dutyShiftsRange.size());

        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : dutyShiftsRange) {
            // Pairs without a Shift are skipped, so their roster date gets no entry in the
            // returned map.
            if (dutyShiftShiftTuple.item2 != null) {
                Long shiftId = dutyShiftShiftTuple.item2.getId();
                ShiftDto shiftDto = shiftDtoMap.get(shiftId);
                if (shiftDto == null) {
                    shiftDto = ShiftConvertUtils.convertShift(dutyShiftShiftTuple.item2);
                    shiftDtoMap.put(shiftId, shiftDto);
                }
                // If two pairs carry the same roster date, the later one in the list replaces the
                // earlier entry.
                Date rosterDate = dutyShiftShiftTuple.item1.getRosterDate();
                rosterShiftDtoMap.put(rosterDate, shiftDto);
            }
        }
        return rosterShiftDtoMap;
    }


    public long getAttFileBoId() {
        return attFileBoId;
    }

    public DynamicObject getBillEntryDyn() {
        return billEntryDyn;
    }

    public DynamicObject getMatchedBaseSet() {
        return matchedBaseSet;
    }

    public VaTimeResult getStandardResult() {
        // Null when the five-argument constructor was used.
        if (standardResult == null) {
            return null;
        }
        // A new VaTimeResult is built on each call, from the unit, hours and days, with seconds
        // set afterwards. Callers therefore get a separate object and never the internal
        // standardResult.
        VaTimeResult result = new VaTimeResult(standardResult.getUnit(), standardResult.getValHour(), standardResult.getValDay());
        result.setValSec(standardResult.getValSec());
        List<BillApplyDayTime> billApplyDayTimes = standardResult.getDayTimeDetails();
        // Only the day, hour and roster date of each day row are copied. When the list is null or
        // empty, setDayTimeDetails is never called and the result keeps whatever its constructor
        // left.
        if (WTCCollections.isNotEmpty(billApplyDayTimes)) {
            List<DayTimeDetail> dayTimeDetails = new ArrayList<>(billApplyDayTimes.size());
            DayTimeDetail dayTimeDetail;
            for (BillApplyDayTime billApplyDayTime : billApplyDayTimes) {
                dayTimeDetail = new DayTimeDetail();
                dayTimeDetail.setValDay(billApplyDayTime.getValDay());
                dayTimeDetail.setValHour(billApplyDayTime.getValHour());
                dayTimeDetail.setRosterDate(billApplyDayTime.getRosterDate());
                dayTimeDetails.add(dayTimeDetail);
            }
            result.setDayTimeDetails(dayTimeDetails);
        }
        return result;
    }

    public Map<Date, ShiftDto> getRosterShiftDtoMap() {
        // Parses on the first call only. An empty range yields an empty, non-null map that is
        // cached too, so later calls return the same map instance.
        if (this.rosterShiftDtoMap == null) {
            rosterShiftDtoMap = parse(this.dutyShiftsRange);
        }
        return rosterShiftDtoMap;
    }

    public SpecialVaTimeDto getSpecialVaTimeDto() {
        return specialVaTimeDto;
    }

    /**
     * Starts as false, so the calculation counts as cancelled only after a handler calls
     * setCancel(true).
     */
    @Override
    public boolean isCancel() {
        return cancel;
    }

    /**
     * <h3>设置是否取消请假时长计算</h3>
     *
     * @param cancel true-取消计算
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public VaTimeResult getVaTimeResult() {
        return vaTimeResult;
    }

    /**
     * Stays null unless a handler sets it, and getVaTimeResult returns exactly the object passed
     * here.
     */
    public void setVaTimeResult(VaTimeResult vaTimeResult) {
        this.vaTimeResult = vaTimeResult;
    }
}
