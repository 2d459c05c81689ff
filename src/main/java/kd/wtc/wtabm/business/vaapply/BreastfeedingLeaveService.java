/*
 * Computes the daily time slots of lactation (breastfeeding) leave entries and validates new leave
 * bills against an employee's other lactation bills. The two static generateBreastfeedingTimeRange
 * overloads keep the slots dated before a start day chosen by getGenerateStartDate, then build one
 * slot for each rostered day up to the entry end via fillSubEntry. The instance method
 * checkLactationDailyQuotaAndMethod groups history slots by formatted day, then reports per bill
 * the first entry that exceeds the daily quota or mixes application methods on one day. It first
 * fills the date formats, language symbols and method-name map held in instance fields, which the
 * message-building helpers later read.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtabm.business.helper.VaBillEntryEntityDto;
import kd.sdk.wtc.wtabm.business.helper.VaBillSubEntryDto;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.common.bill.validation.BillValidationMessage;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.bill.BillVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

public class BreastfeedingLeaveService {

    private final static Log LOG = LogFactory.getLog(BreastfeedingLeaveService.class);

    /**
     * 哺乳假休假时段生成方式参数值：0-不追加生成，1-从已生成日期之后追加生成
     */
    private static final String BREASTFEEDING_GENERATE_NONE = "0";
    /**
     * Also the default of the generate-way parameter; any value other than these two makes
     * getGenerateStartDate return the leave start date, so every slot is rebuilt.
     */
    private static final String BREASTFEEDING_GENERATE_STORAGETO = "1";

    /**
     * 生成哺乳假休假时段
     *
     * @return 保留的与新生成的休假时段
     */
    public static List<VaBillSubEntryVo> generateBreastfeedingTimeRange(VaBillEntryEntityVo targetEntry, DutyShiftResponse shiftInfo) {
        // Non-lactation entries get a new empty modifiable list rather than their existing slots,
        // so callers must not treat the return as the entry's own list.
        String specialVaType = targetEntry.getSpecialVaType();
        // 非哺乳假
        if (!WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, specialVaType)) {
            return WTCCollections.modifiableEmptyList();
        }

        List<VaBillSubEntryVo> vaSubEntryVoList = targetEntry.getVaSubEntryVoList();

        // Only the come-late and go-early methods are regenerated; for any other method, a null
        // shiftInfo or an unparsable storage, the entry's own slot list is returned unchanged.
        long spVaMethodId = targetEntry.getSpVaMethodId();
        if (spVaMethodId == BaseSetTimeBreastDayTypeEnum.COME_LATE.id.longValue() ||
                spVaMethodId == BaseSetTimeBreastDayTypeEnum.GO_EARLY.id.longValue()) {
            // 保留原有时段，重新生成部分时段
            Date generateStartDate = getGenerateStartDate(targetEntry.getStorageTo(), targetEntry.getStartDate(), targetEntry.getEndDate());
            // The shift of the day before the first generated day seeds preShift, so the first new
            // slot is anchored on the previous roster end just like the later days in the loop.
            Date preDate = WTCDateUtils.addDays(generateStartDate, -1);

            Optional<Shift> optionalPreShift;
            Shift preShift = null;
            if (shiftInfo != null) {
                optionalPreShift = shiftInfo.getCurrShiftHis(targetEntry.getAttFileBoid(), preDate);
                if (optionalPreShift.isPresent()) {
                    preShift = optionalPreShift.get();
                }
                VaLactationTimeStorage storage = JSON.parseObject(targetEntry.getSpecialExtJson(), VaLactationTimeStorage.class);
                if (storage != null) {
                    // Slots dated before generateStartDate are kept as they are; everything from
                    // that day on is replaced, so with storageTo on the 10th only slots up to the
                    // 10th survive.
                    List<VaBillSubEntryVo> generatedSubEntryVoList = vaSubEntryVoList.stream()
                            .filter(subEntryVo -> subEntryVo.getVaEntryDate().before(generateStartDate)).collect(Collectors.toList());

                    // Walks day by day, inclusive of the end date; days with no shift produce no
                    // slot.
                    for (Date date = generateStartDate; !date.after(targetEntry.getEndDate()); date = WTCDateUtils.addDays(date, 1)) {
                        Optional<Shift> optionalShift = shiftInfo.getCurrShiftHis(targetEntry.getAttFileBoid(), date);
                        if (optionalShift.isPresent()) {
                            Shift shift = optionalShift.get();

                            Tuple<Date, Date> slotTimeRange = fillSubEntry(storage, spVaMethodId, shift, preShift, date);
                            VaBillSubEntryVo subEntryVo = new VaBillSubEntryVo();
                            subEntryVo.setEntryId(targetEntry.getId());
                            subEntryVo.setVaEntryDate(date);
                            subEntryVo.setStartDateTime(slotTimeRange.getKey());
                            subEntryVo.setEndDateTime(slotTimeRange.getValue());
                            generatedSubEntryVoList.add(subEntryVo);

                            // Carrying the shift forward lets the next day's fillSubEntry use this
                            // day's roster end; a day without a shift resets it to null, so the
                            // following day is anchored on its own roster date.
                            preShift = shift;
                        } else {
                            preShift = null;
                        }
                    }

                    // 返回保留时段与新生成时段
                    return generatedSubEntryVoList;
                }
            }
        }

        return vaSubEntryVoList;
    }


    /**
     * 生成哺乳假休假时段（SDK分录）
     *
     * @return 保留的与新生成的休假时段
     */
    protected static List<VaBillSubEntryDto> generateBreastfeedingTimeRange(VaBillEntryEntityDto targetEntry, DutyShiftResponse shiftInfo) {
        // SDK variant of the method above: it does not check the special leave type and does not
        // set an entry id on new slots, but uses the same start-day and per-day rules.
        List<VaBillSubEntryDto> vaSubEntryVoList = targetEntry.getVaSubEntryVoList();

        long spVaMethodId = targetEntry.getSpVaMethodId();
        if (spVaMethodId == BaseSetTimeBreastDayTypeEnum.COME_LATE.id.longValue() ||
                spVaMethodId == BaseSetTimeBreastDayTypeEnum.GO_EARLY.id.longValue()) {
            // 保留原有时段，重新生成部分时段
            Date generateStartDate = getGenerateStartDate(targetEntry.getStorageTo(), targetEntry.getStartDate(), targetEntry.getEndDate());
            Date preDate = WTCDateUtils.addDays(generateStartDate, -1);

            Optional<Shift> optionalPreShift;
            Shift preShift = null;
            // Unlike the VO overload there is no null check on shiftInfo here, so callers must
            // pass a shift response.
            optionalPreShift = shiftInfo.getCurrShiftHis(targetEntry.getAttFileBoid(), preDate);
            if (optionalPreShift.isPresent()) {
                preShift =optionalPreShift.get();
            }

            VaLactationTimeStorage storage = JSON.parseObject(targetEntry.getSpecialExtJson(), VaLactationTimeStorage.class);
            if (storage!=null){
                // Same split as the VO overload: keeps slots before the start day and appends one
                // regenerated slot per rostered day.
                List<VaBillSubEntryDto> generatedSubEntryVoList = vaSubEntryVoList.stream()
                        .filter(subEntryVo -> subEntryVo.getVaEntryDate().before(generateStartDate)).collect(Collectors.toList());
                for (Date date = generateStartDate; !date.after(targetEntry.getEndDate()); date = WTCDateUtils.addDays(date, 1)) {
                    Optional<Shift> optionalShift = shiftInfo.getCurrShiftHis(targetEntry.getAttFileBoid(), date);
                    if (optionalShift.isPresent()) {
                        Shift shift = optionalShift.get();
                        Tuple<Date, Date> slotTimeRange = fillSubEntry(storage, spVaMethodId, shift, preShift, date);
                        VaBillSubEntryDto subEntryDto = new VaBillSubEntryDto();
                        subEntryDto.setVaEntryDate(date);
                        subEntryDto.setStartDateTime(slotTimeRange.getKey());
                        subEntryDto.setEndDateTime(slotTimeRange.getValue());
                        generatedSubEntryVoList.add(subEntryDto);
                        preShift = shift;
                    } else {
                        // Days without a roster are only logged and skipped, so the returned list
                        // can have gaps.
                        LOG.info("【重新生成哺乳假休假时段】对应日无排班。attFileBoId:{}, rosterDate:{}", targetEntry.getAttFileBoid(), date);
                        preShift = null;
                    }
                }
                return generatedSubEntryVoList;
            }
        }

        return vaSubEntryVoList;
    }

    /**
     * 获取生成哺乳假休假时段的开始日期
     *
     * @param storageTo 生成到日期
     * @param startDate 休假起始日期
     * @param endDate   休假截至日期
     * @return 开始生成的日期
     */
    protected static Date getGenerateStartDate(Date storageTo, Date startDate, Date endDate) {
        // 生成方式，默认 1-从已生成日期之后追加生成
        String calWay = WTCAppContextHelper.getWTCParamWithSystemCompat().getString("wtc.wtabm.breastfeedingleave.generateway",
                BREASTFEEDING_GENERATE_STORAGETO);

        // With any generate-way value other than the two known constants, the start date stays the
        // leave start date.
        Date generateStartDate = startDate;
        // 不追加生成：开始日期置于截止日期之后
        if (WTCStringUtils.equals(calWay, BREASTFEEDING_GENERATE_NONE)) {
            // Setting the start one day past the end leaves the regeneration loop empty and keeps
            // every existing slot, e.g. end on the 30th gives the 31st.
            generateStartDate = WTCDateUtils.addDays(endDate, 1);
        } else if (WTCStringUtils.equals(calWay, BREASTFEEDING_GENERATE_STORAGETO)) {
            if (storageTo != null) {
                // Continues after the last stored day but never before the leave start: storageTo
                // on the 10th with start on the 1st gives the 11th; storageTo before the start
                // gives the start.
                generateStartDate = WTCDateUtils.getMaxDate(WTCDateUtils.addDays(storageTo, 1), generateStartDate);
            }
        }
        return generateStartDate;
    }

    /**
     * 填充哺乳假当日休假时段
     *
     * @param storage        哺乳假储存参数
     * @param specialVaMethodId      特殊假扩展方式
     * @param shift          当日排班班次
     * @param prevShift      前一天排班班次
     * @param rosterDate     排班日期
     * @return 哺乳假当日休假时段
     */
    protected static Tuple<Date, Date> fillSubEntry(VaLactationTimeStorage storage, long specialVaMethodId, Shift shift, Shift prevShift, Date rosterDate) {
        // A null daily allowance leaves zero milliseconds, which produces a zero-length slot at
        // the shift start or end.
        BigDecimal offTimePerDay = storage.getOffTimePerDay();
        long offMillSecondTimePerDay = 0;

        if (offTimePerDay != null) {
            // Hours to milliseconds: 1.5 hours times 3,600,000 is 5,400,000 ms; longValue drops
            // any fraction of a millisecond.
            offMillSecondTimePerDay = offTimePerDay.multiply(BigDecimal.valueOf(3600 * 1000L)).longValue();
        }

        // 前一天班次结束时间，用于确定当日班次开始时间
        Date prevShiftEnd = (prevShift == null) ? rosterDate : ShiftParseUtil.getRosterEndDate(prevShift, WTCDateUtils.addDays(rosterDate, -1), true);
        // The previous shift's end, or the roster date when there was none, is passed so the start
        // of today's shift is resolved relative to it.
        Date shiftStartDate = ShiftParseUtil.getRosterStartDate(shift, rosterDate, prevShiftEnd);
        Date shiftEndDate = ShiftParseUtil.getRosterEndDate(shift, rosterDate, true);

        Date startDate;
        Date endDate;
        // Come-late takes the allowance from the shift start and go-early from the shift end, both
        // clamped to the shift: for a 09:00–18:00 shift and 1.5 hours, come-late gives 09:00–10:30
        // and go-early 16:30–18:00; a 10-hour allowance becomes the whole shift.
        if (specialVaMethodId == BaseSetTimeBreastDayTypeEnum.COME_LATE.id.longValue()) {
            startDate = shiftStartDate;
            endDate = WTCDateUtils.getMinDate(new Date(shiftStartDate.getTime() + offMillSecondTimePerDay), shiftEndDate);
        } else {
            startDate = WTCDateUtils.getMaxDate(new Date(shiftEndDate.getTime() - offMillSecondTimePerDay), shiftStartDate);
            endDate = shiftEndDate;
        }

        return new Tuple<>(startDate, endDate);
    }

    /**
     * 校验哺乳假每日额度及同一天哺乳假申请方式是否一致
     *
     * @param existingResult   已有校验结果，已报错的单据不再校验
     * @param repeatParam      编辑行信息
     */
    public BillValidationResult checkLactationDailyQuotaAndMethod(List<VaBillVo> curVaBillVos,
                                                                  List<VaBillVo> targetVaBillVos,
                                                                  BillValidationResult existingResult,
                                                                  VaRepeatExtensionParam repeatParam) {
        // An empty result is returned untouched when either bill list is empty, so no validation
        // happens in that case.
        BillValidationResult result = new BillValidationResult();
        if (WTCCollections.isEmpty(curVaBillVos) || WTCCollections.isEmpty(targetVaBillVos)) {
            return result;
        }

        // Appends current bills missing from the target list so that other entries of the same
        // current bill are compared too; the caller's targetVaBillVos list is modified in place.
        Set<Long> targetBillIds = targetVaBillVos.stream().map(BillVo::getId).collect(Collectors.toSet());
        targetVaBillVos.addAll(curVaBillVos.stream().filter(cur -> !targetBillIds.contains(cur.getId())).collect(Collectors.toList()));

        // These initialisations must run before the history map is built, because the day keys and
        // message texts rely on the fields they fill.
        initUserDateFormat();
        initSymbol();
        initBreastDayTypeMap();

        // 已有错误的单据不再校验
        Set<Long> checkedBillIds = new HashSet<>();
        if (existingResult != null && !existingResult.isSuccess()) {
            List<BillValidationMessage> errMsgs = existingResult.getErrorMessages();
            if (!WTCCollections.isEmpty(errMsgs)) {
                errMsgs.forEach(msg -> checkedBillIds.add(msg.getBillId()));
            }
        }


        // History is grouped by employee so that each current bill is only compared with bills of
        // the same employee.
        Map<Long, List<VaBillVo>> targetEmployeeGroupMap = targetVaBillVos.stream().collect(Collectors.groupingBy(BillVo::getEmployeeId));

        // 逐张单据校验，每张单据只返回首条错误；额度超出优先于方式冲突
        for (VaBillVo curBillVo : curVaBillVos) {
            // 已返回错误的跳过
            if (checkedBillIds.contains(curBillVo.getId())) {
                continue;
            }
            List<VaBillEntryEntityVo> curEntries = curBillVo.getEntryEntities();
            if (WTCCollections.isEmpty(curEntries)) {
                continue;
            }
            // 编辑行放第零行，方便对其进行校验
            curEntries = reorderEditEntryFirst(curEntries, repeatParam.getEditIndex());

            List<VaBillVo> targetEmployeeVaBills = targetEmployeeGroupMap.get(curBillVo.getEmployeeId());
            if (WTCCollections.isEmpty(targetEmployeeVaBills)) {
                continue;
            }

            // 排除当前单据的原单
            targetEmployeeVaBills = targetEmployeeVaBills.stream()
                    .filter(item -> !(curBillVo.getParentId() == item.getId()))
                    .collect(Collectors.toList());
            if (WTCCollections.isEmpty(targetEmployeeVaBills)) {
                continue;
            }

            // 同员工同日历史所有哺乳假分录 (dayKey -> list)
            Map<String, List<LactationSubEntryWithBillInfo>> hisSubEntryByEmpAndDay =
                    buildHisLactationSubEntryMap(targetEmployeeVaBills);

            // 逐分录校验：每个当前分录单独校验，首条命中即跳出
            for (VaBillEntryEntityVo curEntry : curEntries) {
                if (!WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, curEntry.getSpecialVaType())
                        || curEntry.getCancelStatus()) {
                    continue;
                }
                // Parse failures and a missing allowance both yield zero, which disables the quota
                // branch below but still allows method-conflict checks.
                BigDecimal offTimePerDay = getOffTimePerDay(curEntry);
                List<VaBillSubEntryVo> curSubEntryList = curEntry.getVaSubEntryVoList();
                if (WTCCollections.isEmpty(curSubEntryList)) {
                    continue;
                }

                // Days are keyed with the same formatDate used for the history map, so keys match;
                // the TreeMap visits them in the order of the formatted text.
                Map<String, List<VaBillSubEntryVo>> curSubByDay = curSubEntryList.stream()
                        .filter(s -> s.getVaEntryDate() != null)
                        .collect(Collectors.groupingBy(s -> formatDate(s.getVaEntryDate()),
                                TreeMap::new, Collectors.toList()));

                // 该分录内收集方式冲突和额度超出，对比时剔除当前分录
                Map<Long, List<LactationSubEntryWithBillInfo>> methodConflictByBill = new LinkedHashMap<>();
                Map<Long, List<LactationSubEntryWithBillInfo>> quotaExceededByBill = new LinkedHashMap<>();
                // 首个额度超出日的当前时长和已申请时长
                BigDecimal totalCurHours = BigDecimal.ZERO;
                BigDecimal totalExistingHours = BigDecimal.ZERO;
                // 遍历按天校验，目的是找出首个超出日（提示用）
                for (Map.Entry<String, List<VaBillSubEntryVo>> curDayEntry : curSubByDay.entrySet()) {
                    String dayKey = curDayEntry.getKey();
                    List<VaBillSubEntryVo> curDaySubs = curDayEntry.getValue();
                    List<LactationSubEntryWithBillInfo> hisDaySubs = hisSubEntryByEmpAndDay.get(dayKey);
                    if (WTCCollections.isEmpty(hisDaySubs)) {
                        continue;
                    }
                    // Drops slots of the same entry, which can be present in the history as its
                    // saved version or through the appended current bill.
                    List<LactationSubEntryWithBillInfo> filteredHisDaySubs = hisDaySubs.stream().filter(h -> h.getEntryId() != curEntry.getId()).collect(Collectors.toList());
                    if (filteredHisDaySubs.isEmpty()) {
                        continue;
                    }
                    // 收集方式冲突：不是同一种哺乳假申请方式，该日不再校验额度
                    long curMethodId = curEntry.getSpVaMethodId();
                    // A day where any other slot uses a different method is recorded as a conflict
                    // only and skipped for quota, so one day never counts toward both errors.
                    boolean hasMethodConflict = filteredHisDaySubs.stream().anyMatch(h -> h.getSpVaMethodId() != curMethodId);
                    if (hasMethodConflict) {
                        for (LactationSubEntryWithBillInfo h : filteredHisDaySubs) {
                            if (h.getSpVaMethodId() != curMethodId) {
                                methodConflictByBill.computeIfAbsent(h.getBillId(), k -> new ArrayList<>()).add(h);
                            }
                        }
                        continue;
                    }
                    // 收集额度超出
                    if (offTimePerDay.compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal curDayHours = curDaySubs.stream()
                                .map(s -> s.getVaHours() != null ? s.getVaHours() : BigDecimal.ZERO)
                                .reduce(BigDecimal.ZERO, BigDecimal::add);
                        BigDecimal existingHours = filteredHisDaySubs.stream()
                                .map(h -> h.getVaHours() != null ? h.getVaHours() : BigDecimal.ZERO)
                                .reduce(BigDecimal.ZERO, BigDecimal::add);
                        BigDecimal overTime = existingHours.add(curDayHours).subtract(offTimePerDay);
                        if (overTime.compareTo(BigDecimal.ZERO) > 0) {
                            for (LactationSubEntryWithBillInfo h : filteredHisDaySubs) {
                                quotaExceededByBill.computeIfAbsent(h.getBillId(), k -> new ArrayList<>()).add(h);
                            }
                            // Only the first non-zero values are kept, so the message shows the
                            // hours of the first exceeding day in key order rather than a sum over
                            // days.
                            totalCurHours = totalCurHours.compareTo(BigDecimal.ZERO) == 0 ? curDayHours : totalCurHours;
                            totalExistingHours = totalExistingHours.compareTo(BigDecimal.ZERO) == 0 ? existingHours : totalExistingHours;

                        }
                    }
                }
                // 额度优先
                if (!quotaExceededByBill.isEmpty()) {
                    String msg = buildQuotaExceededMsg( offTimePerDay, totalCurHours, totalExistingHours, quotaExceededByBill, curBillVo.getId());
                    int entryIndex = curEntry.getRowIndex() - 1;
                    result.addEntryError(entryIndex, curBillVo.getId(), curEntry.getId(), msg, null);
                    break;
                }
                // 方式冲突：不是同一种申请方式
                if (!methodConflictByBill.isEmpty()) {
                    String msg = buildMethodConflictMsg(curBillVo.getId(), methodConflictByBill, curEntry.getSpVaMethodId());
                    int entryIndex = curEntry.getRowIndex() - 1;
                    result.addEntryError(entryIndex, curBillVo.getId(), curEntry.getId(), msg, null);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 将编辑行分录移到首位，优先校验
     */
    private List<VaBillEntryEntityVo> reorderEditEntryFirst(List<VaBillEntryEntityVo> entries, int editIndex) {
        // Index 0 or an out-of-range index returns the original list; otherwise a copy is
        // reordered, e.g. index 2 on [a,b,c,d] gives [c,a,b,d].
        if (editIndex > 0 && editIndex < entries.size()) {
            List<VaBillEntryEntityVo> reordered = new ArrayList<>(entries);
            reordered.add(0, reordered.remove(editIndex));
            return reordered;
        }
        return entries;
    }

    /**
     * Day formatter used for day keys and message dates; set by initUserDateFormat at each
     * validation call.
     */
    private SimpleDateFormat userSimpleDateFormat;

    /**
     * Time formatter for slot start and end times in messages; formatHHmm falls back to a new
     * formatter when this is null.
     */
    private SimpleDateFormat timeSimpleDateFormat;

    private void initUserDateFormat() {
        // Both formatters use the system time zone so that day keys and displayed times agree
        // across users.
        userSimpleDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
        userSimpleDateFormat.setTimeZone(WTCInteDateUtil.getSysTimeZone().getTimeZone());
        timeSimpleDateFormat = new SimpleDateFormat(WTCInteDateUtil.getUserTimeFormat());
        timeSimpleDateFormat.setTimeZone(WTCInteDateUtil.getSysTimeZone().getTimeZone());
    }


    /**
     * Separator between bills and between entries in the messages; these symbol fields are
     * reloaded at every validation call.
     */
    private String commonSymbol;
    private String colonSymbol;

    private String leftBracketSymbol;

    private String rightBracketSymbol;

    /**
     * Separator between distinct time ranges of one entry.
     */
    private String caesuraSymbol;

    private void initSymbol() {
        commonSymbol = WTCSymbolMultiLanguageUtil.getCommonSymbol();
        colonSymbol = WTCSymbolMultiLanguageUtil.getColonSymbol();
        leftBracketSymbol = WTCSymbolMultiLanguageUtil.getLeftBracketSymbol();
        rightBracketSymbol = WTCSymbolMultiLanguageUtil.getRightBracketSymbol();
        caesuraSymbol = WTCSymbolMultiLanguageUtil.getCaesuraSymbol();
    }

    /**
     * Method id to display name, loaded lazily once per service instance and reused by later
     * calls.
     */
    private Map<Long, String> breastDayTypeNameMap;

    private void initBreastDayTypeMap() {
        // Skips the query once loaded, so names are cached for the lifetime of this instance.
        if (breastDayTypeNameMap != null) {
            return;
        }
        // 查询哺乳假申请方式名称
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("wtbd_breastdaytype");
        DynamicObject[] breastDayTypeDys = helper.queryOriginalArray("id,name", new QFilter[]{});
        // A null query result gives an empty map; on duplicate ids the first name is kept.
        breastDayTypeNameMap = breastDayTypeDys == null ? new HashMap<>() : Arrays.stream(breastDayTypeDys).collect((
                Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name"), (v1, v2) -> v1)));
    }


    /**
     * 内部类：带单据与分录信息的哺乳假休假时段
     */
    static class LactationSubEntryWithBillInfo {
        private final VaBillSubEntryVo subEntry;
        private final long entryId;
        private final long spVaMethodId;
        private final String billNo;
        private final long billId;
        private final String dayKey;

        LactationSubEntryWithBillInfo(VaBillSubEntryVo subEntry, VaBillEntryEntityVo entry, VaBillVo hisVo,
                                      String dayKey) {
            this.subEntry = subEntry;
            this.entryId = entry.getId();
            this.spVaMethodId = entry.getSpVaMethodId();
            this.billNo = hisVo.getBillNo();
            this.billId = hisVo.getId();
            this.dayKey = dayKey;
        }

        public long getEntryId() {
            return entryId;
        }

        public long getSpVaMethodId() {
            return spVaMethodId;
        }

        public String getBillNo() {
            return billNo;
        }

        public long getBillId() {
            return billId;
        }

        public String getDayKey() {
            return dayKey;
        }

        public Date getStartDateTime() {
            return subEntry.getStartDateTime();
        }

        public Date getEndDateTime() {
            return subEntry.getEndDateTime();
        }

        public BigDecimal getVaHours() {
            return subEntry.getVaHours();
        }
    }

    /**
     * 按日期汇总历史单据中未撤销的哺乳假休假时段，key 为按用户日期格式化的日期，
     * Value 为落在该天的哺乳假子单分录集合，供按天校验哺乳假申请方式和哺乳假每日额度使用
     */
    private Map<String, List<LactationSubEntryWithBillInfo>> buildHisLactationSubEntryMap(
            List<VaBillVo> hisVaBillVos) {
        // Only non-cancelled lactation entries with slots are indexed, and slots without a date
        // are skipped; each day key may collect slots from several bills.
        Map<String, List<LactationSubEntryWithBillInfo>> result = new HashMap<>();
        for (VaBillVo hisVo : hisVaBillVos) {
            List<VaBillEntryEntityVo> hisEntries = hisVo.getEntryEntities();
            if (WTCCollections.isEmpty(hisEntries)) {
                continue;
            }
            for (VaBillEntryEntityVo entry : hisEntries) {
                if (!WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, entry.getSpecialVaType())) {
                    continue;
                }
                List<VaBillSubEntryVo> subList = entry.getVaSubEntryVoList();
                if (WTCCollections.isEmpty(subList) || entry.getCancelStatus()) {
                    continue;
                }
                for (VaBillSubEntryVo sub : subList) {
                    if (sub.getVaEntryDate() == null) {
                        continue;
                    }
                    // The key depends on the instance formatter, so it must match how current
                    // slots are keyed in the checking loop.
                    String dayKey = formatDate(sub.getVaEntryDate());
                    result.computeIfAbsent(dayKey, k -> new ArrayList<>())
                            .add(new LactationSubEntryWithBillInfo(sub, entry, hisVo, dayKey));
                }
            }
        }
        return result;
    }
    /**
     * 按单据格式化休假时段，格式为：单据编号：日期（时段），多个单据以分隔符连接
     *
     * @param billIdGroup      按单据ID分组的休假时段
     * @param curBillId        当前单据ID
     * @param currTotalTime    为空时不显示已申请时长
     */
    private String formatBillDateTimeRange(Map<Long, List<LactationSubEntryWithBillInfo>> billIdGroup,
                                           long curBillId,
                                           BigDecimal currTotalTime) {
        // Output is one segment per bill, in the map's insertion order, with each bill's entries
        // as date range plus bracketed times.
        StringBuilder hisDetail = new StringBuilder();
        for (Map.Entry<Long, List<LactationSubEntryWithBillInfo>> groupEntry : billIdGroup.entrySet()) {
            long hisBillId = groupEntry.getKey();
            List<LactationSubEntryWithBillInfo> billSubs = groupEntry.getValue();

            // Insertion-ordered grouping keeps entries in the order their slots were collected.
            Map<Long, List<LactationSubEntryWithBillInfo>> entryIdGroup = new LinkedHashMap<>();
            for (LactationSubEntryWithBillInfo sub : billSubs) {
                entryIdGroup.computeIfAbsent(sub.getEntryId(), k -> new ArrayList<>()).add(sub);
            }

            StringBuilder timeRangeBuilder = new StringBuilder();
            for (List<LactationSubEntryWithBillInfo> entrySubs : entryIdGroup.values()) {
                List<String> sortedDays = entrySubs.stream()
                        .map(LactationSubEntryWithBillInfo::getDayKey).distinct().sorted().collect(Collectors.toList());

                String dateRange;
                // A single day is shown alone; several days show the first and last keys after
                // sorting the formatted text.
                if (sortedDays.size() == 1) {
                    dateRange = sortedDays.get(0);
                } else {
                    dateRange = ResManager.loadKDString("{0}至{1}", "BreastfeedingLeaveService_1", "wtc-wtabm-business",
                            sortedDays.get(0), sortedDays.get(sortedDays.size() - 1));
                }

                String entryTimeRange = formatSubEntryTimeRange(entrySubs);
                if (timeRangeBuilder.length() > 0) {
                    timeRangeBuilder.append(commonSymbol);
                }
                timeRangeBuilder.append(dateRange).append(" ").append(leftBracketSymbol).append(entryTimeRange).append(rightBracketSymbol);

                // currTotalTime only acts as a switch here: when it is non-null the hours appended
                // come from this entry's own slots, not from the passed value.
                if (currTotalTime != null) {
                    Map<String, BigDecimal> dayTotalMap = entrySubs.stream()
                            .collect(Collectors.groupingBy(LactationSubEntryWithBillInfo::getDayKey,
                                    Collectors.reducing(BigDecimal.ZERO, s -> s.getVaHours() != null ? s.getVaHours() : BigDecimal.ZERO, BigDecimal::add)));
                    // Takes the first value of the per-day totals map in its iteration order; a
                    // slot with null hours counts as zero, as in the checking loop.
                    BigDecimal firstDayTotalHours = dayTotalMap.values().iterator().next();
                    timeRangeBuilder.append(ResManager.loadKDString("已申请{0}小时", "BreastfeedingLeaveService_2", "wtc-wtabm-business",
                            firstDayTotalHours.stripTrailingZeros().toPlainString()));
                }
            }

            if (hisDetail.length() > 0) {
                hisDetail.append(commonSymbol);
            }
            String billNoText = billSubs.get(0).getBillNo();
            // Slots that come from the current bill are labelled as the current bill instead of
            // with its bill number.
            if (hisBillId == curBillId) {
                billNoText = ResManager.loadKDString("当前单据", "BreastfeedingLeaveService_6", "wtc-wtabm-business");
            }
            hisDetail.append(billNoText != null ? billNoText : "").append(colonSymbol).append(timeRangeBuilder);
        }
        return hisDetail.toString();
    }

    /**
     * 构建方式冲突错误提示文案；仅与当前单据冲突时不提示撤销原申请
     */
    private String buildMethodConflictMsg(long curBillId, Map<Long, List<LactationSubEntryWithBillInfo>> conflictByBill, long curMethodId) {
        // An unknown method id shows as an empty name.
        String curMethodName = getBreastMethodDisplayName(curMethodId);

        String hisDetail = formatBillDateTimeRange(conflictByBill, curBillId, null);
        // When every conflicting slot belongs to the current bill, the message omits the advice to
        // revoke an earlier application.
        if (conflictByBill.size() == 1 && conflictByBill.containsKey(curBillId)) {
            return ResManager.loadKDString("您已申请哺乳假（{0}），不可再使用【{1}】，同一天仅允许使用一种哺乳假申请方式。",
                    "BreastfeedingLeaveService_3", "wtc-wtabm-business", hisDetail, curMethodName);
        }
        return ResManager.loadKDString("您已申请哺乳假（{0}），不可再使用【{1}】，同一天仅允许使用一种哺乳假申请方式，如需调整请先撤销原申请。",
                "BreastfeedingLeaveService_4", "wtc-wtabm-business", hisDetail, curMethodName);

    }

    /**
     * 构建额度超出错误提示文案
     * 参数需要curBillId 是为了区分历史单据和当前单据
     *
     * @param totalCurHours      当前单据日期分录总时间
     * @param totalExistingHours 已存在日期分录总时间
     */
    private String buildQuotaExceededMsg(BigDecimal offTimePerDay, BigDecimal totalCurHours,
                                         BigDecimal totalExistingHours,
                                         Map<Long, List<LactationSubEntryWithBillInfo>> quotaExceededByBill, long curBillId) {
        // The caller only invokes this with a non-empty map, so the empty-string branch is a
        // guard.
        if (WTCCollections.isEmpty(quotaExceededByBill)) {
            return "";
        }
        // totalCurHours is passed only to switch on the applied-hours text; totalExistingHours is
        // not used in the text.
        String hisDetail = formatBillDateTimeRange(quotaExceededByBill, curBillId, totalCurHours);
        return ResManager.loadKDString("哺乳假每日额度为{0}小时，您已申请（{1}），请调整申请时长。",
                "BreastfeedingLeaveService_5", "wtc-wtabm-business",
                offTimePerDay.stripTrailingZeros().toPlainString(), hisDetail);
    }


    /**
     *  取哺乳假申请方式名称
     */
    private String getBreastMethodDisplayName(long methodId) {
        String name = "";
        // Returns an empty name when the map has not been loaded yet.
        if (breastDayTypeNameMap != null) {
            name = breastDayTypeNameMap.getOrDefault(methodId, "");
        }
        return name;
    }


    /**
     * 格式化子单分录的休假时段，晚到、早走显示申请方式名称，否则按时段显示
     */
    private String formatSubEntryTimeRange(List<LactationSubEntryWithBillInfo> subs) {
        if (WTCCollections.isEmpty(subs)) {
            return "";
        }
        long methodId = subs.get(0).getSpVaMethodId();
        // Come-late and go-early slots are shown by method name instead of clock times, taking the
        // method from the first slot since all slots of one entry share it.
        if (methodId == BaseSetTimeBreastDayTypeEnum.COME_LATE.id.longValue()
                || methodId == BaseSetTimeBreastDayTypeEnum.GO_EARLY.id.longValue()) {
            return getBreastMethodDisplayName(methodId);
        }
        // Other methods list each distinct start–end pair once, skipping slots missing either
        // time.
        return subs.stream()
                .filter(s -> s.getStartDateTime() != null && s.getEndDateTime() != null)
                .map(s -> formatHHmm(s.getStartDateTime()) + "-" + formatHHmm(s.getEndDateTime()))
                .distinct()
                .collect(Collectors.joining(caesuraSymbol));
    }

    /**
     * 按用户时间格式返回时间
     */
    private String formatHHmm(Date date) {
        if (date == null) {
            return "";
        }
        // Falls back to a new formatter without the system time zone when called before
        // initUserDateFormat.
        if (timeSimpleDateFormat != null) {
            return timeSimpleDateFormat.format(date);
        }
        return new SimpleDateFormat(WTCInteDateUtil.getUserTimeFormat()).format(date);
    }

    /**
     * 按用户日期格式返回日期
     */
    private String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        // Falls back to the utility's system-zone formatting when the instance formatter is not
        // set.
        if (userSimpleDateFormat != null) {
            return userSimpleDateFormat.format(date);
        }
        return WTCInteDateUtil.formatDateBySysTzAndUserFmt(date);
    }

    /**
     * 从哺乳假分录中取 offTimePerDay
     */
    private BigDecimal getOffTimePerDay(VaBillEntryEntityVo entry) {
        // Any parse exception is logged and treated as zero allowance, so a bad extension JSON
        // disables the quota check for that entry.
        try {
            VaLactationTimeStorage storage = JSON.parseObject(entry.getSpecialExtJson(), VaLactationTimeStorage.class);
            if (storage != null) {
                BigDecimal offTimePerDay = storage.getOffTimePerDay();
                return offTimePerDay != null ? offTimePerDay : BigDecimal.ZERO;
            }
        } catch (Exception e) {
            LOG.warn("JSON 解析异常视为无额度配置，返回 null:表达式内容{}，异常信息：{}", entry.getSpecialExtJson(), e.getMessage());
        }
        return BigDecimal.ZERO;
    }


}
