/*
 * Supports leave-apply validation with stateless static helpers that read or change only the
 * objects passed in. They write a computed duration onto an apply entry and rebuild that entry's
 * per-day split rows on the parent bill. They work out the lactation leave window inside a roster
 * day's last shift, and find the shift middle rule for a date. They also attach, for change bills,
 * an operator built over the parent bills, and delegate the pre-holiday quota lookup to
 * PreHolidayQuotaMatchService.
 */
package kd.wtc.wtabm.business.validation.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.validation.init.PreHolidayQuotaMatchService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.bill.PreHolidayQuotaInfo;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

public class VaValidationService {
    public static final BigDecimal DECIMAL_TWO = BigDecimal.valueOf(2);
    public static final BigDecimal DECIMAL_ONE_HOUR_SECONDS = BigDecimal.valueOf(3600);



    /**
     * Copies the day, hour and unit values of the result onto the entry, the unit going into
     * whatever field checkEnum.getUnit() names; only when the entry has a DynamicObject parent are
     * the parent's "datesplitentry" rows rebuilt for it.
     */
    public static void setCustomEntry(DynamicObject entry, BillApplyTimeResult timeResult, ApplyBillCheckEnum checkEnum) {
        entry.set("entryvatimeday", timeResult.getValDay());
        entry.set("entryvatimehour", timeResult.getValHour());
        entry.set(checkEnum.getUnit(), timeResult.getUnit());
        if (entry.getParent() != null && entry.getParent() instanceof DynamicObject) {
            DynamicObject parentDy = (DynamicObject) entry.getParent();// 父单据
            DynamicObjectCollection splitEntries = parentDy.getDynamicObjectCollection("datesplitentry");
            // 先删除已有的对应分录
            List<DynamicObject> filteredList = splitEntries.stream()
                    .filter(splitEntry -> splitEntry.getLong("vaentryid") != entry.getLong("id")).collect(Collectors.toList());
            // Clearing and re-adding the filtered list removes only rows whose "vaentryid" equals
            // this entry's id, so other entries' splits survive and calling this again for the
            // same entry replaces rather than duplicates its rows.
            splitEntries.clear();
            splitEntries.addAll(filteredList);
            List<BillApplyDayTime> dayTimeDetails = timeResult.getDayTimeDetails();
            for (BillApplyDayTime dayTimeDetail : dayTimeDetails) {
                // Detail days whose satisfy flag is false get no split row at all, so the split
                // rows cover only the days inside the range.
                if (dayTimeDetail.getSatisfyDateRange()) {// 在日期区间范围内, 则设置工时按日期分布
                    DynamicObject splitDyn = splitEntries.addNew();
                    splitDyn.set("vaentryid", entry.getLong("id"));// 分布数据关联的当前明细行的id
                    splitDyn.set("splitdate", dayTimeDetail.getRosterDate());// 分布日期
                    splitDyn.set("splittimehour", dayTimeDetail.getValHour());// 日期分布工时
                    splitDyn.set("splittimeday", dayTimeDetail.getValDay());// 日期分布天数
                }
            }
        }
    }


    /*获取剩余的可用的开始结束时间*/
    public static Tuple<Date, Date> getStartEndDate(long spVaMethod, VaLactationTimeStorage lactationTimeStorage,
        Tuple<DutyShift, Shift> dutyShiftShiftTuple) {
        // The last shift's window is the roster date plus its start and end offsets in seconds;
        // when getOffNonPlan is true the whole day from 0 to 86400 is used instead. For example,
        // offsets 28800 and 64800 give 08:00 to 18:00 on the roster date.
        Date rosterDate = dutyShiftShiftTuple.item1.getRosterDate();
        int lastShiftStart = dutyShiftShiftTuple.item2.getOffNonPlan() ? 0 : dutyShiftShiftTuple.item2
            .getLastShiftStartDate();
        int lastShiftEnd = dutyShiftShiftTuple.item2.getOffNonPlan() ? 86400 : dutyShiftShiftTuple.item2
            .getLastShiftEndDate();
        Date shiftStartDate = new Date(rosterDate.getTime() + lastShiftStart * 1000L);
        Date shiftEndDate = new Date(rosterDate.getTime() + lastShiftEnd * 1000L);
        // The end offset is counted from the roster date even when the shift ends the next day, so
        // a day is added; a 22:00 to 06:00 shift would otherwise end before it starts.
        if (StringUtils.equals(dutyShiftShiftTuple.item2.getLastRefEndDay(), RefDateType.NEXTDAY.code)) {
            //跨天
            shiftEndDate = DateUtils.addDays(shiftEndDate, 1);
        }
        BigDecimal offTimePerDay = lactationTimeStorage.getOffTimePerDay();
        // 转换成毫秒
        BigDecimal offTimeMillisDecimal = offTimePerDay.multiply(BigDecimal.valueOf(3600000))
            .setScale(0, RoundingMode.HALF_UP);
        // offTimePerDay is treated as hours and turned into milliseconds, rounded half up, which
        // is the unit the Date arithmetic below needs; 1.5 hours becomes 5400000.
        long offTimeMillis = offTimeMillisDecimal.longValue();
        // The come-late method takes the off time from the shift start; every other method id
        // takes it from the shift end.
        if (NumberUtils.compare(spVaMethod, BaseSetTimeBreastDayTypeEnum.COME_LATE.id.longValue()) == 0) {
            Date endDate = new Date(shiftStartDate.getTime() + offTimeMillis);
            // The window is clamped to the shift, so 2 hours of off time on a 1 hour shift yields
            // the whole shift.
            if (endDate.after(shiftEndDate)) {
                endDate = shiftEndDate;
            }
            return new Tuple<>(shiftStartDate, endDate);
        } else {
            Date startDate = new Date(shiftEndDate.getTime() - offTimeMillis);
            // Same clamp for the leave-early side: the start never moves before the shift start.
            if (startDate.before(shiftStartDate)) {
                startDate = shiftStartDate;
            }
            return new Tuple<>(startDate, shiftEndDate);
        }
    }

    /*获取指定日期对应班次的中间规则*/
    public static ShiftMiddleRule getAllDayHour(Date date, List<Tuple<DutyShift, Shift>> dutyShiftsRanges) {
        // Returns the middle rule of the first tuple whose roster date is the same calendar day as
        // date; tuples with a null part are skipped, a null date matches nothing, and null is
        // returned when no tuple matches.
        return dutyShiftsRanges.stream()
            .filter(dutyShiftShiftTuple -> dutyShiftShiftTuple.item1 != null
                && dutyShiftShiftTuple.item1.getRosterDate() != null
                && date != null && dutyShiftShiftTuple.item2 != null)
            .filter(dutyShiftShiftTuple -> WTCDateUtils.isSameDate(dutyShiftShiftTuple.item1.getRosterDate(), date))
            .map(dutyShiftShiftTuple -> dutyShiftShiftTuple.item2.getShiftMiddleRule())
            .findFirst()
            .orElse(null);
    }

    /*获取日期类型*/
    public static long getDateTypeId(DateType dateType) {
        // A null dateType or a null id both give 0.
        long dateTypeId = 0;
        if (dateType != null && dateType.getId() != null) {
            dateTypeId = dateType.getId();
        }
        return dateTypeId;
    }

    /*获取原单据*/
    public static void initChangeOperator(WtcAbstractUnityBillOperator check) {
        // Returns at once when an operator is already attached, so the parent bills are loaded at
        // most once per operator; null context or init infos also return without attaching
        // anything.
        if (check == null || check.getChangeBillOperator() != null) {
            return;
        }

        UnifyBillInfoContext billInfoContext = check.getInfoContext();
        if (billInfoContext == null) {
            return;
        }

        List<UnifyBillApplyInitInfo> initInfos = billInfoContext.getInitInfos();
        if (initInfos == null) {
            return;
        }

        List<DynamicObject> currentBillDys = initInfos.stream()
            .map(UnifyBillApplyInitInfo::getBillDy).filter(Objects::nonNull)
            .collect(Collectors.toList());

        // Only bills flagged "ischange" contribute a "parentid", and the set merges change bills
        // that share a parent.
        Set<Long> parentBillIds = currentBillDys.stream()
            .filter(item -> item.getBoolean("ischange"))
            .map(item -> item.getLong("parentid"))
            .collect(Collectors.toSet());

        if (WTCCollections.isNotEmpty(parentBillIds)) {
            // All parent leave-apply bills are loaded in one query filtered by their ids.
            DynamicObject[] parentBillArr = HRBaseServiceHelper.create("wtabm_vaapply").loadDynamicObjectArray(
                new QFilter[] {new QFilter("id", "in", parentBillIds)});
            if (parentBillArr.length > 0) {
                // The operator is built over the parent bills, and their entries are indexed
                // through billEntryToMap before it is attached to check.
                VaAutoOperator vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(
                    Lists.newArrayList(parentBillArr), billInfoContext.getApplyAttr());
                vaAutoOperator.billEntryToMap(Lists.newArrayList(parentBillArr));
                check.setChangeBillOperator(vaAutoOperator);
                return;
            }
        }
        // When there are no change bills or no parent loads, the operator becomes its own change
        // operator, so getChangeBillOperator is non-null after this path.
        check.setChangeBillOperator(check);
    }

    public static PreHolidayQuotaInfo getPreHolidayQuotaInfo(long billId, int entryIndex, WtcAbstractUnityBillOperator operator) {
        // A new matcher is created per call with the same operator, and its generic result is cast
        // to PreHolidayQuotaInfo.
        PreHolidayQuotaMatchService preHolidayQuotaMatchService = new PreHolidayQuotaMatchService(operator);
        return preHolidayQuotaMatchService.getUnifyResult(billId, entryIndex, operator);
    }
}
