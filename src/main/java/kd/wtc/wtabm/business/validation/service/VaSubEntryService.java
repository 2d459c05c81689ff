/*
 * Validates one leave-bill entry row whose base setting is the lactation special type, and
 * rebuilds that row's per-day detail sub-entries ("vadetailentry"). checkSubEntryInfo is the entry
 * point. It marks or clears the special-type fields on the row and matches the employee's birth
 * record to the row's date range. It then collects up to five daily time slots and checks them for
 * overlap. Next it asks genVaSubEntity, on a fresh instance, for per-day durations and writes them
 * back as sub-entries. Last, it compares each day's hours with the record's per-day allowance. Row
 * position, bill and entry ids, the entry object, the attendance file and shift checker all come
 * from fields inherited from AbstractBillService.
 */
package kd.wtc.wtabm.business.validation.service;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtabm.business.va.OnCreateSubEntryEventArgs;
import kd.sdk.wtc.wtabm.business.va.SpecialVaExtPlugin;
import kd.sdk.wtc.wtabm.business.va.SpecialVaTimeDto;
import kd.sdk.wtc.wtabm.business.va.SpecialVaTimeParam;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.AbstractBillService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillBaseSetCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillValidationService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

/**
 * 生成子单据体
 */
public class VaSubEntryService extends AbstractBillService {

    /**
     * Parses the lactation end date and born date strings in genVaSubEntity, so both strings must
     * follow the yyyy-MM-dd pattern or the ParseException branch rejects the row.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Used by the first genLactationVaTimes overload, which serves the come-late, go-early and
     * plugin paths; checkAndCalCustomVaApplyTime builds its own calculator from the same params
     * instead.
     */
    private VaApplyTimeCalculateService vaApplyTimeService;

    /**
     * Both the inherited state and the calculator are built from the same params, so row index,
     * entry object and attendance file stay consistent between validation and time calculation.
     */
    public VaSubEntryService(BillValidationParams params) {
        super(params);
        vaApplyTimeService = new VaApplyTimeCalculateService(params);
    }


    /**
     * 校验明细行数据信息
     *
     * @param billDyn 假单据主数据
     * @param row     单据体数据
     * @return result
     */
    public BillValidationResult checkSubEntryInfo(DynamicObject billDyn, DynamicObject row) {
        // Accumulates entry errors for this row; every failure below adds one error and returns at
        // once, so at most one error comes from the early checks.
        BillValidationResult billValidationResult = new BillValidationResult();
        // 校验基础配置部分
        BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(super.params);
        // Everything that follows needs the base setting, so a failed lookup is merged into the
        // result and the method stops before touching the row.
        BillValidationResult result = billPlanRuleBaseService.getBaseSetDy();
        if (!result.isSuccess()) {
            billValidationResult.merge(result);
            return billValidationResult;
        }
        DynamicObject baseSetDy = (DynamicObject) result.getCustomData();
        // The lactation branch needs both conditions: the special day type must equal the
        // lactation code and the special-holiday flag must be set; otherwise the three special
        // fields on the row are cleared.
        String specialVaType = baseSetDy.getString ("specialdaytype");
        boolean isSpecialType = baseSetDy.getBoolean("isspecialholiday");
        // 以下为特殊假类型的业务逻辑---【哺乳假】
        if (StringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType) && isSpecialType) {
            /*************  填充请假方式为天  *************/
            row.set(ApplyBillCheckEnum.VACATION.getSpecialVaType(), specialVaType);
            //开始方式
            row.set(ApplyBillCheckEnum.VACATION.getStartMethod(), WtcTimeRangeBtnTypeEnum.DAY.value);
            //结束方式
            row.set(ApplyBillCheckEnum.VACATION.getEndMethod(), WtcTimeRangeBtnTypeEnum.DAY.value);
        }else {
            /*************  清空特殊哺乳假数据  *************/
            row.set(ApplyBillCheckEnum.VACATION.getSpecialVaType(), null);
            // 哺乳假【方式】
            row.set(ApplyBillCheckEnum.VACATION.getSpecialVaMethod(), null);
            // 【自定义时间段】-哺乳假
            row.set(ApplyBillCheckEnum.VACATION.getSpecialVaJson(), null);
        }
        // Read back from the row after the set above, so a non-lactation setting (just cleared to
        // null) or any other special type ends validation here with a successful, empty result.
        SpecialVaTypeEnum vaTypeEnum = SpecialVaTypeEnum.getByType(row.getString("specialvatype"));

        /*************  特殊假生成自定义扩展插件相关校验  *************/
        // 若不等于哺乳假類型，则直接通过不做校验
        if (vaTypeEnum != SpecialVaTypeEnum.LACTATION_TYPE) {
            return billValidationResult;
        }
        /*************  目前只支持哺乳假  *************/
        //【自定义】时间段
        String specialExtJson = row.getString("specialextjson");
        // 解析哺乳假的时间段
        VaLactationTimeStorage timeStorage = JSON.parseObject(specialExtJson, VaLactationTimeStorage.class);
        long employeeId = billDyn.getLong("employee.id");
        List<VaLactationTimeStorage> vaLactationTimeStorageList;
        // Birth records for the employee under this base setting, sorted by born date descending
        // so the newest birth is offered to the matcher first.
        vaLactationTimeStorageList = VaEntityCheckService.generateLactationInfoList(employeeId, baseSetDy).stream()
                .sorted(Comparator.comparing(VaLactationTimeStorage::getBornDate).reversed())
                .collect(Collectors.toList());
        // Start and end dates come from the bill's entry collection at super.rowIndex rather than
        // from row, so row is expected to be that same element.
        Date startDate = billDyn.getDynamicObjectCollection("entryentity").get(super.rowIndex).getDate("entrystartdate");
        Date endDate = billDyn.getDynamicObjectCollection("entryentity").get(super.rowIndex).getDate("entryenddate");
        // Picks the one birth record whose lactation period fits the row's dates; when none fits,
        // the matcher's top message becomes a row error with no fail category and no details are
        // generated.
        BillResponse vaTimeStorageResponse = VaInfoService.matchVaLactationTimeStorage(startDate, endDate, vaLactationTimeStorageList);
        if (!vaTimeStorageResponse.isSuccess()) {
            String errorMsg = vaTimeStorageResponse.topErrMsg();
            billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, null);
            return billValidationResult; // 匹配不成功，终止生成明细
        }
        // The matched record carries born date, fetus count and the per-day allowance used later;
        // its slot fields may be overwritten below.
        VaLactationTimeStorage vaLactationTimeStorage = (VaLactationTimeStorage) vaTimeStorageResponse.getData();

        // The record is unusable when the fetus count is zero, the born date is empty, or the born
        // date is only the " ~ " separator with nothing on either side; any of these ends
        // validation with NOT_FERTILITY_INFORMATION.
        if (vaLactationTimeStorage.getFetuses() == 0 || WTCStringUtils.isEmpty(vaLactationTimeStorage.getBornDate()) || " ~ ".equals(vaLactationTimeStorage.getBornDate())) {
            // 生育信息的胎次非空且出生日期非空，否则提示“核心人力云>人员信息>人员列表下，未找到员工的生育信息，请检查人事的生育信息。”
            String message = ResManager.loadKDString("核心人力云>人员信息>人员列表下，未找到员工的生育信息，请检查人事的生育信息。",
                    "VaBillCheckService_5", "wtc-wtabm-business");
            billValidationResult.addEntryError(rowIndex, billId, entryId, message, BillValidFailEnum.NOT_FERTILITY_INFORMATION);
            return billValidationResult;
        }

        // 获取单据体明细行
        DynamicObjectCollection subEntries = row.getDynamicObjectCollection("vadetailentry");
        // The custom method is told apart by comparing the row's method id with the CUSTOM enum
        // id; it decides whether existing detail rows can supply the slots.
        long specialVaMethod = WTCDynamicObjectUtils.getBaseDataId(row, "specialvamethod");
        boolean isCustom = BaseSetTimeBreastDayTypeEnum.CUSTOM.id.longValue() == specialVaMethod;
        /*************  填充自定义时间段  *************/
        if (timeStorage != null) {
            // Slot JSON stored on the row takes priority: all ten start and end values are copied
            // onto the matched record, while its born date and per-day allowance stay as loaded.
            vaLactationTimeStorage
                    .setTimeStartOne(timeStorage.getTimeStartOne())
                    .setTimeEndOne(timeStorage.getTimeEndOne())
                    .setTimeStartTwo(timeStorage.getTimeStartTwo())
                    .setTimeEndTwo(timeStorage.getTimeEndTwo())
                    .setTimeStartThree(timeStorage.getTimeStartThree())
                    .setTimeEndThree(timeStorage.getTimeEndThree())
                    .setTimeStartFour(timeStorage.getTimeStartFour())
                    .setTimeEndFour(timeStorage.getTimeEndFour())
                    .setTimeStartFive(timeStorage.getTimeStartFive())
                    .setTimeEndFive(timeStorage.getTimeEndFive());
        }else if(isCustom){
            // 自定义时间型
            Map<Date, List<DynamicObject>> dateGroupMap = subEntries.stream().filter(item-> item.getDate("vaentrydate")!=null)
                    .collect(Collectors.groupingBy(item -> item.getDate("vaentrydate")));
            // Without stored JSON but with the custom method, slots are rebuilt from existing
            // detail rows grouped by vaentrydate. Each offset is the row's time minus its entry
            // date, in milliseconds, later cut to seconds; a 09:00 start on a midnight entry date
            // gives 32,400,000 ms, so 32400 seconds.
            for (Map.Entry<Date, List<DynamicObject>> entry : dateGroupMap.entrySet()) {
                Date vaEntryDate = entry.getKey();
                List<DynamicObject> value = entry.getValue();
                if(WTCCollections.isEmpty(value)){
                    break;
                }
                // The record holds only five slot pairs, so a day with more than five detail rows
                // is rejected rather than silently truncated.
                if(value.size()>5){
                    // 最多增加5个时间范围设置。
                    String msg = ResManager.loadKDString("最多增加5个时间范围设置。", "VaBillCheckService_6", "wtc-wtabm-business");
                    billValidationResult.addEntryError(rowIndex, billId, entryId, msg, BillValidFailEnum.NOT_FERTILITY_INFORMATION);
                    return billValidationResult;
                }
                // Start and end offsets are added together, and a row with any missing time is
                // skipped whole, so index i in both lists always belongs to the same detail row.
                List<Long> startTimeList = new ArrayList<>(5);
                List<Long> endTimeList = new ArrayList<>(5);
                for(DynamicObject subEntryDy : value){
                    Date vaEntryStartTime = subEntryDy.getDate("vaentrystarttime");
                    Date vaEntryEndTime = subEntryDy.getDate("vaentryendtime");
                    if(vaEntryDate==null || vaEntryStartTime==null || vaEntryEndTime==null){
                        continue;
                    }
                    startTimeList.add(vaEntryStartTime.getTime()-vaEntryDate.getTime());
                    endTimeList.add(vaEntryEndTime.getTime()-vaEntryDate.getTime());
                }
                if(startTimeList.size()>0 && endTimeList.size()>0){
                    Long startL = startTimeList.get(0);
                    Long endL = endTimeList.get(0);
                    // Offsets within one day stay below 86,400,000 ms, well inside int range, so
                    // intValue keeps the value before the division to seconds.
                    int start = startL.intValue();
                    int end = endL.intValue();
                    // The first detail row of the day becomes slot one; the next four blocks fill
                    // slots two to five only while both lists are long enough.
                    vaLactationTimeStorage.setTimeStartOne(start/1000).setTimeEndOne(end/1000);
                }
                if(startTimeList.size()>1 && endTimeList.size()>1){
                    Long startL = startTimeList.get(1);
                    Long endL = endTimeList.get(1);
                    int start = startL.intValue();
                    int end = endL.intValue();
                    vaLactationTimeStorage.setTimeStartTwo(start/1000).setTimeEndTwo(end/1000);
                }
                if(startTimeList.size()>2 && endTimeList.size()>2){
                    Long startL = startTimeList.get(2);
                    Long endL = endTimeList.get(2);
                    int start = startL.intValue();
                    int end = endL.intValue();
                    vaLactationTimeStorage.setTimeStartThree(start/1000).setTimeEndThree(end/1000);
                }
                if(startTimeList.size()>3 && endTimeList.size()>3){
                    Long startL = startTimeList.get(3);
                    Long endL = endTimeList.get(3);
                    int start = startL.intValue();
                    int end = endL.intValue();
                    vaLactationTimeStorage.setTimeStartFour(start/1000).setTimeEndFour(end/1000);
                }
                if(startTimeList.size()>4 && endTimeList.size()>4){
                    Long startL = startTimeList.get(4);
                    Long endL = endTimeList.get(4);
                    int start = startL.intValue();
                    int end = endL.intValue();
                    vaLactationTimeStorage.setTimeStartFive(start/1000).setTimeEndFive(end/1000);
                }
                // Iteration follows HashMap order, not date order; the loop stops at the first
                // date group that set slot one (above the -1 "unset" mark), since every day is
                // taken to share the same slots.
                if(vaLactationTimeStorage.getTimeStartOne()>-1){
                    break;//同一天时间一样  所以取第一天的
                }
            }

        }
        // 校验哺乳假自定义时间不能互相重复
        BillValidationResult checkResult = checkTimeRepeat(vaLactationTimeStorage);
        if (!checkResult.isSuccess()) {
            billValidationResult.merge(checkResult);
            return billValidationResult;
        }
        // 将填写的自定义时间加入假期明细的特殊扩展信息
        row.set("specialextjson", JSON.toJSONString(vaLactationTimeStorage));
        //校验基础配置部分
        BillResponse billResponse = BillResponse.success();
        // When only durations are being calculated, the base-setting info check is skipped and
        // regeneration always runs.
        if (!onlyCalApplyTime) {
            // 非仅计算时长时，校验休假基础配置
            BillBaseSetCheckService billBaseSetCheckService = new BillBaseSetCheckService(super.params);
            billResponse = billBaseSetCheckService.checkBaseSetBaseInfo();
            LOG.info("子单据体数据重置-校验休假基础配置：{}", billResponse.isSuccess());
        }
        if (billResponse.isSuccess()) {
            DynamicObjectCollection vaDetail = row.getDynamicObjectCollection("vadetailentry");
            // A fresh instance gets the same params; needReGenTime decides whether slot times come
            // from the stored seconds or from the existing detail rows.
            VaSubEntryService vaSubEntryService = new VaSubEntryService(super.params);
            // 重新生成子单据体数据
            BillValidationResult subCheckResult = vaSubEntryService.genVaSubEntity(super.params.isNeedReGenTime4SubEntry(), vaDetail, baseSetDy);
            LOG.info("子单据体数据重置-重新生成子单据体数据：{}", subCheckResult.isSuccess());
            // Every error path above already returned, so returning the generation result on
            // failure loses no earlier errors.
            if (!subCheckResult.isSuccess()) {
                return subCheckResult;
            }

            // 填充子单据体数据
            HRBaseServiceHelper wtbdBaseServiceHelper = new HRBaseServiceHelper("wtbd_datetype");
            // Caches date-type objects by id so each id is loaded from wtbd_datetype only once
            // across all days and items.
            Map<Long, DynamicObject> dateTypeMap = new HashMap<>(16);
            // detailList：假勤单据中每天数据
            List<VaDetailPreviewVo> detailList = (List<VaDetailPreviewVo>) subCheckResult.getCustomData();
            // Old detail rows are always discarded; if generation produced no data (for example,
            // no base setting or no special method), the collection stays empty.
            subEntries.clear();
            if (detailList != null) {
                for (VaDetailPreviewVo previewVo : detailList) {
                    List<VaDetailItemPreviewVo> itemVos = previewVo.getItemVos();
                    for (VaDetailItemPreviewVo itemVo : itemVos) {
                        DynamicObject dateTypeDyn = dateTypeMap.computeIfAbsent(itemVo.getDateTypeId(), dy -> wtbdBaseServiceHelper.loadSingle(itemVo.getDateTypeId()));
                        VaApplyService.fillSubEntry(subEntries, itemVo, dateTypeDyn);
                    }
                }
            }
        } else {
            // A failed base-setting check adds a RULE error but does not return, so the per-day
            // allowance check still runs on the unchanged detail rows.
            billValidationResult.addEntryError(rowIndex, billId, entryId, billResponse.topErrMsg(), BillValidFailEnum.RULE);
        }

        // The allowance check works on the detail rows as they now stand, regenerated or
        // untouched, converted back into one preview object per day.
        List<VaDetailPreviewVo> vaDetailPreviewVos = transformDetailList(subEntries);
        if(LOG.isDebugEnabled()){
            LOG.debug("genLactationInfos.vaDetailPreviewVos:{}", SerializationUtils.toJsonString(vaDetailPreviewVos));
        }
        // The limit comes from the matched birth record; days whose summed hours exceed it are
        // reported as one LACTATION_TIME error on this row.
        billResponse = checkSpecialTimes(vaLactationTimeStorage.getOffTimePerDay(), vaDetailPreviewVos);
        if(!billResponse.isSuccess()){
            billValidationResult.addEntryError(rowIndex, billId, entryId, billResponse.topErrMsg(), BillValidFailEnum.LACTATION_TIME);
        }

        return billValidationResult;
    }

    /**
     * 校验哺乳假自定义时间不能互相重复
     *
     * @param vaLactationTimeStorage 哺乳假时间段对象
     */
    private BillValidationResult checkTimeRepeat(VaLactationTimeStorage vaLactationTimeStorage) {
        // Gathers each slot whose start is above -1, then checks that every slot ends after it
        // starts and that no two slots overlap; the first problem found becomes the only error.
        BillValidationResult billValidationResult = new BillValidationResult();
        List<Tuple<Integer, Integer>> timeList = new ArrayList<>(5);
        if (vaLactationTimeStorage.getTimeStartOne() > -1) {
            timeList.add(new Tuple<>(vaLactationTimeStorage.getTimeStartOne(), vaLactationTimeStorage.getTimeEndOne()));
        }
        if (vaLactationTimeStorage.getTimeStartTwo() > -1) {
            timeList.add(new Tuple<>(vaLactationTimeStorage.getTimeStartTwo(), vaLactationTimeStorage.getTimeEndTwo()));
        }
        if (vaLactationTimeStorage.getTimeStartThree() > -1) {
            timeList.add(new Tuple<>(vaLactationTimeStorage.getTimeStartThree(), vaLactationTimeStorage.getTimeEndThree()));
        }
        if (vaLactationTimeStorage.getTimeStartFour() > -1) {
            timeList.add(new Tuple<>(vaLactationTimeStorage.getTimeStartFour(), vaLactationTimeStorage.getTimeEndFour()));
        }
        if (vaLactationTimeStorage.getTimeStartFive() > -1) {
            timeList.add(new Tuple<>(vaLactationTimeStorage.getTimeStartFive(), vaLactationTimeStorage.getTimeEndFive()));
        }
        BillResponse response = BillResponse.success();
        for (int index = 0; index < timeList.size(); index++) {
            Tuple<Integer, Integer> tuple = timeList.get(index);
            Integer start = tuple.getKey();
            Integer end = tuple.getValue();
            // Equal start and end is rejected too, so a zero-length slot such as (32400, 32400)
            // fails here.
            if (start >= end) {
                // 结束时间不能小于等于开始时间。
                response.setSuccess(false);
                String msg = ResManager.loadKDString("结束时间不能小于等于开始时间。", "VaInfoTimeFieldEdit_02", "wtc-wtabm-business");
                billValidationResult.addEntryError(rowIndex, billId, entryId, msg, BillValidFailEnum.LACTATION_RANGE_ERROR);
                return billValidationResult;
            }
            for (int indexp = index + 1; indexp < timeList.size(); indexp++) {
                Tuple<Integer, Integer> tupleP = timeList.get(indexp);
                if (tuple == tupleP) {
                    continue;
                }
                Integer startP = tupleP.getKey();
                Integer endP = tupleP.getValue();
                // Two slots overlap when each begins before the other ends: (32400, 36000) and
                // (34200, 37800) fail because 36000 > 34200 and 32400 < 37800, while (32400,
                // 36000) and (36000, 39600) touch but pass.
                if ((end > startP) && (start < endP)) {
                    // 时间范围之间存在重叠，请调整。
                    response.setSuccess(false);
                    String msg = ResManager.loadKDString("时间范围之间存在重叠，请调整。", "VaInfoService_2", "wtc-wtabm-business");
                    billValidationResult.addEntryError(rowIndex, billId, entryId, msg, BillValidFailEnum.LACTATION_RANGE_ERROR);
                    return billValidationResult;
                }
            }
        }
        return billValidationResult;
    }

    /**
     * 将假单据子单据体对象，转换为假期明细对象
     * @param subRowObjs 假单据子单据体对象列表
     * @return 假期明细对象列表
     */
    private List<VaDetailPreviewVo> transformDetailList(DynamicObjectCollection subRowObjs) {
        // Groups sub-entry rows by vaentrydate into one preview per date, keeping first-seen
        // order, with each row as one item; a null collection gives an empty list.
        if (Objects.isNull(subRowObjs)) {
            return Collections.emptyList();
        }
        List<VaDetailPreviewVo> detailPreviewVos = new ArrayList<>(subRowObjs.size());
        Map<Date, VaDetailPreviewVo> cacheMap = new HashMap<>(16);
        for (DynamicObject rowObj : subRowObjs) {
            Date date = rowObj.getDate("vaentrydate");
            // HashMap accepts a null key, so rows without an entry date are gathered into a single
            // preview with a null date.
            VaDetailPreviewVo vo = cacheMap.get(date);
            if (vo == null) {
                vo = new VaDetailPreviewVo();
                cacheMap.put(date, vo);
                detailPreviewVos.add(vo);
            }
            VaDetailItemPreviewVo itemPreviewVo = new VaDetailItemPreviewVo();
            // The item's date is taken from its start time, not the entry date, and the row
            // sequence is kept so items can be matched to their original rows.
            itemPreviewVo.setDate(rowObj.getDate("vaentrystarttime"))
                    .setStartTime(rowObj.getDate("vaentrystarttime"))
                    .setEndTime(rowObj.getDate("vaentryendtime"))
                    .setApplyTimeDay(rowObj.getBigDecimal("vaentryapplytimeday"))
                    .setApplyTimeHour(rowObj.getBigDecimal("vaentryapplytimehour"))
                    .setUnit(rowObj.getString("vaentryunit"))
                    .setRowSeq(rowObj.getInt("vaentryseq"));
            vo.getItemVos().add(itemPreviewVo);
            vo.setDate(date);
            vo.setUnit(rowObj.getString("vaentryunit"));
            DynamicObject dateType = rowObj.getDynamicObject("vaentrydatetype");
            if (dateType != null) {
                vo.setDateType(dateType.getLong("id"));
            }
            // Called after every row, so the last call for a date runs with all of that date's
            // items attached.
            vo.adjustApplyTime();
        }
        return detailPreviewVos;
    }

    /**
     * 哺乳假每天请假时长
     *
     * @param maxApplyHour        允许每天申请时长
     * @param vaDetailPreviewVos 每天假期请假时间
     */
    public static BillResponse checkSpecialTimes(BigDecimal maxApplyHour, List<VaDetailPreviewVo> vaDetailPreviewVos) {
        // Starts successful and fails only if some day's hours exceed maxApplyHour; with an empty
        // list the response stays successful.
        BillResponse response = new BillResponse();
        response.setSuccess(true);
        StringJoiner joiner = new StringJoiner(",");
        for (VaDetailPreviewVo vaDetailPreviewVo : vaDetailPreviewVos) {
            // Strictly greater: with a limit of 1 hour, a day totalling exactly 1 hour passes and
            // a day totalling 1.5 hours is listed.
            if (vaDetailPreviewVo.getApplyTimeHour().compareTo(maxApplyHour) > 0) {
                joiner.add(WTCDateUtils.date2Str(vaDetailPreviewVo.getDate(), "yyyy-MM-dd"));
            }
        }
        // The joined dates only decide failure; the message is the generic one, placed under key 0
        // in the error map with LACTATION_TIME.
        if (joiner.length() != 0) {
            response.setSuccess(false);
            // 每日申请时长大于每日可休时长，请调整时间范围后再操作。
            response.setMessage(Lists.newArrayList(ResManager.loadKDString("每日申请时长大于每日可休时长，请调整时间范围后再操作。",
                    "VaInfoService_0", "wtc-wtabm-business")));
            Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableEmptyMap();
            validErrorInfoMap.put(0, Lists.newArrayList(
                    new ValidateErrorInfo(0L, BillValidFailEnum.LACTATION_TIME, response.getMessage())));
            response.setValidateErrorInfoMap(validErrorInfoMap);
        }
        return response;
    }

    /**
     * 生成假单据子单据体
     * @param needReGenTime 是否需要重新生成时间
     * @param detailColl 假单据子单据体集合
     * @param baseSetDyn 基础配置
     * @return 假期明细对象
     */
    public BillValidationResult genVaSubEntity(boolean needReGenTime, DynamicObjectCollection detailColl, DynamicObject baseSetDyn) {
        // Returns a result whose custom data is the list of per-day previews, or an entry error;
        // without a base setting or a special method it returns success with no custom data.
        BillValidationResult billValidationResult = new BillValidationResult();
        if (baseSetDyn == null) {
            return billValidationResult;
        }

        List<VaDetailPreviewVo> detailList = new ArrayList<>(16);
        // Start and end dates are read from the inherited entry object through checkEnum's field
        // names.
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());

        // 若无特殊假休假方式，则无需生成子单据体数据
        DynamicObject specialVaMethodDyn = entryDy.getDynamicObject(checkEnum.getSpecialVaMethod());
        if (specialVaMethodDyn == null) {
            return billValidationResult;
        }
        long specialVaMethodId = specialVaMethodDyn.getLong("id");

        // n天的排班及其班次
        List<kd.bos.dataentity.Tuple<DutyShift, Shift>> dutyShiftsRanges = check.getDutyShiftsRange(super.attFileBoId, startDate, endDate);
        // Keyed by roster date; when two pairs share a date, the first one is kept.
        Map<Date, kd.bos.dataentity.Tuple<DutyShift, Shift>> dateTupleMap = dutyShiftsRanges.stream().collect(Collectors.toMap(range -> range.item1.getRosterDate(), range -> range, (r1, r2) -> r1));

        // 自定义时间段
        VaLactationTimeStorage lactationTimeStorage = JSON.parseObject(entryDy.getString(checkEnum.getSpecialVaJson()), VaLactationTimeStorage.class);
        try {
            // Both dates must parse, and the requested range must fit the lactation period derived
            // from them; either failure adds a row error and stops before any day is generated.
            Date lacEndDate = simpleDateFormat.parse(lactationTimeStorage.getLactationEndDate());
            Date bornDate = simpleDateFormat.parse(lactationTimeStorage.getBornDate());
            BillResponse dateRangeTips = VaEntityCheckService.getDateRangeTips(startDate, endDate, lacEndDate, bornDate);
            if (!dateRangeTips.isSuccess()) {
                LOG.info("哺乳假日期范围校验未通过， 不生成明细");
                billValidationResult.addEntryError(rowIndex, billId, entryId, dateRangeTips.topErrMsg(), null);
                return billValidationResult; // 哺乳假日期范围不满足，则停止处理，无需生成明细
            }
        } catch (ParseException e) {
            LOG.warn("哺乳假日期范围校验异常， 不生成明细。lacEndDate:{}, bornDate:{}", lactationTimeStorage.getLactationEndDate(), lactationTimeStorage.getBornDate());
            billValidationResult.addEntryError(rowIndex, billId, entryId, "", null);
            return billValidationResult;
        }

        // Stays false unless at least one day both has a shift and meets the archive date-range
        // rule; it decides between returning data and a DATERANGE error.
        boolean anySatisfyDateRange = false;
        // Walks each day from start to end inclusive; the map lookup needs loop dates equal to
        // roster dates, so startDate is expected at the start of its day.
        for (Date date = startDate; !date.after(endDate); date = WTCDateUtils.addDays(date, 1)) {
            // 当日排班及班次
            kd.bos.dataentity.Tuple<DutyShift, Shift> dutyShiftShiftTuple = dateTupleMap.get(date);
            // Days without a shift produce no detail row and do not count toward
            // anySatisfyDateRange.
            if (dutyShiftShiftTuple == null) {
                LOG.info("当日无班次，跳过当日生成:{}, attFileBoId:{}", date, attFileBoId);
                continue;
            }
            // 是否满足建档设置的日期范围
            boolean satisfyDateRange = BillValidationService.isSatisfyDateRange(check, applyAttr.getBillEntityCheckContext(), date);
            if (!satisfyDateRange) {
                LOG.info("当天排班不符合使用日期范围，跳过当日生成.date:{}, attFileBo:{}", date, attFileBoId);
                continue;
            }
            anySatisfyDateRange = true;
            // Per-day parameters: the day, base setting, regeneration flag and the day's date type
            // from the roster.
            SubEntryGenParams subEntryGenParams = new SubEntryGenParams.Builder()
                    .setNaturalDate(date).setBaseSetDy(baseSetDyn)
                    .setNeedReGenTime(needReGenTime).setDateType(dutyShiftShiftTuple.item1.getDateTypeModel()).build();
            // 处理时间：根据所请假的班次时间以前或以后一段时间
            if (NumberUtils.compare(specialVaMethodId, BaseSetTimeBreastDayTypeEnum.COME_LATE.id.longValue()) == 0
                    || NumberUtils.compare(specialVaMethodId, BaseSetTimeBreastDayTypeEnum.GO_EARLY.id.longValue()) == 0) {
                // 开始时间与结束时间
                kd.bos.dataentity.Tuple<Date, Date> datePeriod = VaValidationService.getStartEndDate(specialVaMethodId, lactationTimeStorage, dutyShiftShiftTuple);
                // 生成每日的时长
                genLactationVaTimes(subEntryGenParams, detailList, datePeriod, dutyShiftsRanges);

            } else if (BaseSetTimeBreastDayTypeEnum.CUSTOM.id.compareTo(specialVaMethodId) == 0) {
                // 自定义时间段
                BillResponse billResp = genLactationVaTimes(subEntryGenParams, dutyShiftsRanges, lactationTimeStorage, detailColl);
                if (!billResp.isSuccess()) {
                    LOG.info("生成时段异常，异常信息：{}", billResp.getMessage());
                    billValidationResult.addEntryError(rowIndex, billId, entryId, billResp.topErrMsg(), null);
                    return billValidationResult;
                }
                // 生育类假种时间生成后的处理【自定义方式】
                List<VaDetailPreviewVo> previewVos = (List) billResp.getData();
                // Day and hour totals are recomputed from seconds, grouped by the shift's all-day
                // hours. For items of 1800 s and 2700 s in an 8-hour group, the total is 4500 s,
                // giving 1.25 hours and 4500/28800 = 0.15625 days, rounded to the configured
                // accuracy.
                if (previewVos != null && !previewVos.isEmpty() && previewVos.get(0) instanceof VaDetailPreviewVo) {
                    previewVos.forEach(previewVo -> {
                        BigDecimal sumHour = BigDecimal.ZERO;
                        BigDecimal sumDay = BigDecimal.ZERO;
                        // Items without a shift middle rule are left out of the groups and add
                        // nothing to the recomputed totals.
                        Map<BigDecimal, List<VaDetailItemPreviewVo>> groupByAlldayhour = previewVo.getItemVos().stream().filter(itemPreviewVo -> itemPreviewVo.getShiftMiddleRule() != null).collect(Collectors.groupingBy(itemPreviewVo -> itemPreviewVo.getShiftMiddleRule().getAlldayhour()));
                        for (Map.Entry<BigDecimal, List<VaDetailItemPreviewVo>> groupByAlldayhourEntry : groupByAlldayhour.entrySet()) {
                            //按秒值换算成天和时
                            List<VaDetailItemPreviewVo> vaDetailItems = groupByAlldayhourEntry.getValue();
                            BigDecimal sumSecGroup = vaDetailItems.stream().map(item -> {
                                return item.getApplyTimeSec() == null ? BigDecimal.ZERO : item.getApplyTimeSec();
                            }).reduce(BigDecimal.ZERO, BigDecimal::add);
                            // Groups whose seconds sum to zero or less are skipped, leaving their
                            // items' own values unchanged.
                            if(sumSecGroup.compareTo(BigDecimal.ZERO) <= 0){
                                LOG.warn("当秒值求和为0，可能导致精度不准：{}", vaDetailItems);
                                continue;
                            }
                            BigDecimal sumHourGroup = sumSecGroup.divide(VaValidationService.DECIMAL_ONE_HOUR_SECONDS, check.getWtcAccuracy(), check.getRoundingMode());
                            sumHour = sumHour.add(sumHourGroup);
                            BigDecimal alldayhour = groupByAlldayhourEntry.getKey();
                            BigDecimal daySeconds = alldayhour.multiply(VaValidationService.DECIMAL_ONE_HOUR_SECONDS);
                            BigDecimal sumDayGroup = sumSecGroup.divide(daySeconds, check.getWtcAccuracy(), check.getRoundingMode());
                            sumDay = sumDay.add(sumDayGroup);
                            // The last item absorbs the rounding: it gets its group's total minus
                            // the group's other items' values, so the item values add up to the
                            // rounded group total; sumDay and sumHour accumulate across all groups
                            // of the day.
                            if (vaDetailItems.size() > 1) {//去除最后一个后分精度，总天数减去各个时间段的天数，得到最后一段时间的天数，时分也一样
                                BigDecimal sumDayNotLastOne = vaDetailItems.stream().limit(vaDetailItems.size() - 1).map(VaDetailItemPreviewVo::getApplyTimeDay).reduce(BigDecimal.ZERO, BigDecimal::add);
                                vaDetailItems.get(vaDetailItems.size() - 1).setApplyTimeDay(sumDayGroup.subtract(sumDayNotLastOne));
                                BigDecimal sumHourNotLastOne = vaDetailItems.stream().limit(vaDetailItems.size() - 1).map(VaDetailItemPreviewVo::getApplyTimeHour).reduce(BigDecimal.ZERO, BigDecimal::add);
                                vaDetailItems.get(vaDetailItems.size() - 1).setApplyTimeHour(sumHourGroup.subtract(sumHourNotLastOne));
                            }
                        }
                        // The day preview keeps its own totals unless both recomputed sums are
                        // positive.
                        if (sumHour.compareTo(BigDecimal.ZERO) > 0 && sumDay.compareTo(BigDecimal.ZERO) > 0) {
                            previewVo.setApplyTimeHour(sumHour);
                            previewVo.setApplyTimeDay(sumDay);
                        }
                    });
                }
                detailList.addAll(previewVos);
            }else{
                // 自定义的特殊假期
                if(LOG.isDebugEnabled()){
                    LOG.debug("自定义的特殊假休假方式：{}", specialVaMethodId);
                }
                HRPluginProxy<SpecialVaExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, SpecialVaExtPlugin.class, "kd.sdk.wtc.wtabm.business.va.SpecialVaExtPlugin", null);
                SpecialVaTimeParam req = new SpecialVaTimeParam()
                        .setAttFileBoId(super.attFileBoId)
                        .setShiftDate(WTCDateUtils.toLocalDate(date))
                        .setMaxVaTimeInHour(lactationTimeStorage.getOffTimePerDay())
                        .setSpecialVaTypeDyn(specialVaMethodDyn)
                        .setShiftVid(dutyShiftShiftTuple.item2.getId());
                OnCreateSubEntryEventArgs args = new OnCreateSubEntryEventArgs(req);
                // callReplace returns one list per plugin result; null lists are skipped, and
                // every period in the rest goes through the same calculator as the come-late path.
                List<List<SpecialVaTimeDto>> calResult = hrPluginProxy.callReplace(extPlugin -> {
                    extPlugin.onCreateSubEntry(args);
                    return args.getSpecialVaTimeDtoList();
                });
                calResult.stream().filter(Objects::nonNull)
                        .forEach(extSpvaTypeTimePeriods -> {
                            extSpvaTypeTimePeriods.forEach(timeInfo -> {
                                kd.bos.dataentity.Tuple<Date, Date> datePeriod = new kd.bos.dataentity.Tuple<>(WTCDateUtils.toDate(timeInfo.getStartDateTime()), WTCDateUtils.toDate(timeInfo.getEndDateTime()));
                                genLactationVaTimes(subEntryGenParams, detailList, datePeriod, dutyShiftsRanges);
                            });

                        });
            }
        }
        // Data is returned only if some day qualified; otherwise the error names the leave type
        // read from the entry's type field.
        if (anySatisfyDateRange) {
            billValidationResult.setCustomData(detailList);
        } else {
            String vaTypeName = entryDy.getString(String.join(".", checkEnum.getType(), "name"));
            String tip = VaKDStringHelper.notSatisfyDateRange(vaTypeName);
            billValidationResult.addEntryError(rowIndex, billId, entryId, tip, BillValidFailEnum.DATERANGE);
        }
        return billValidationResult;
    }

    /**
     * Builds one day preview with a single item (sequence 1) for the given period and appends it
     * to details. The standard calculation runs first; when the extension hook returns null, the
     * standard result is used.
     */
    private VaDetailPreviewVo genLactationVaTimes(SubEntryGenParams subEntryGenParams, List<VaDetailPreviewVo> details, kd.bos.dataentity.Tuple<Date, Date> datePeriod, List<kd.bos.dataentity.Tuple<DutyShift, Shift>> dutyShiftsRanges) {
        Date naturalDate = subEntryGenParams.getNaturalDate();
        DynamicObject baseSetDy = subEntryGenParams.getBaseSetDy();
        SpecialVaTimeDto specialVaTimeDto = new SpecialVaTimeDto(WTCDateUtils.toLocalDateTime(datePeriod.item1), WTCDateUtils.toLocalDateTime(datePeriod.item2));
        BillApplyTimeResult standardResult = vaApplyTimeService.calcCustomVaApplyTime(baseSetDy, dutyShiftsRanges, datePeriod.item1, datePeriod.item2, naturalDate);
        BillApplyTimeResult billApplyTimeResult =
                VaInfoService.onVaCalTimesExt(super.attFileBoId, this.entryDy, baseSetDy, dutyShiftsRanges, specialVaTimeDto, standardResult);
        if (billApplyTimeResult == null) {
            billApplyTimeResult = standardResult;
        }

        // The same date-type id is set on the day preview and on its item, so later lookups
        // through either one agree.
        long dateTypeId = VaValidationService.getDateTypeId(subEntryGenParams.getDateType());
        VaDetailPreviewVo view = new VaDetailPreviewVo().setDate(naturalDate)
                .setApplyTimeHour(billApplyTimeResult.getValHour())
                .setApplyTimeDay(billApplyTimeResult.getValDay())
                .setUnit(billApplyTimeResult.getUnit())
                .setDateType(dateTypeId);
        VaDetailItemPreviewVo itemVo = new VaDetailItemPreviewVo().setDate(naturalDate)
                .setDateTypeId(dateTypeId).setStartTime(datePeriod.item1)
                .setEndTime(datePeriod.item2)
                .setApplyTimeHour(billApplyTimeResult.getValHour())
                .setApplyTimeDay(billApplyTimeResult.getValDay())
                .setUnit(billApplyTimeResult.getUnit())
                .setRowSeq(1);
        view.getItemVos().add(itemVo);
        details.add(view);
        return view;
    }

    /**
     * 创建哺乳假时间段
     *
     * @param subEntryGenParams      请求参数
     * @param dutyShiftsRanges    N天的班次范围
     * @param lactationTimeStorage 哺乳假扩展字段
     */
    private BillResponse genLactationVaTimes(SubEntryGenParams subEntryGenParams,
                                    List<kd.bos.dataentity.Tuple<DutyShift, Shift>> dutyShiftsRanges,
            VaLactationTimeStorage lactationTimeStorage, DynamicObjectCollection detailColl) {
        // Builds one day preview from up to five slots. Existing detail rows are first indexed by
        // the yyyy-MM-dd of their start time, so getCustomDate can reuse them when times are not
        // regenerated. The first failing slot returns its response; otherwise the result is a
        // one-element list.
        List<VaDetailItemPreviewVo> itemVos = new ArrayList<>(10);
        Date naturalDate = subEntryGenParams.getNaturalDate();
        boolean needReGenTime = subEntryGenParams.isNeedReGenTime();
        DynamicObject baseSetDy = subEntryGenParams.getBaseSetDy();

        Map<String, List<DynamicObject>> dateAndDetailDy = new HashMap<>(16);
        if(WTCCollections.isNotEmpty(detailColl)){
            for(DynamicObject dynamicObject : detailColl){
                Date vaEntryStartTime = dynamicObject.getDate("vaentrystarttime");
                if(vaEntryStartTime == null){
                    continue;
                }
                // Rows are appended in detailColl order, and getCustomDate later picks by
                // position, so slot n maps to the n-th row starting on that day.
                List<DynamicObject> detailInOneDay = dateAndDetailDy.computeIfAbsent(getDateStartStr(vaEntryStartTime), val -> new ArrayList<>(10));
                detailInOneDay.add(dynamicObject);
            }
        }
        // -1 marks an unset slot; each set slot gets its period from getCustomDate and its
        // durations from checkAndCalCustomVaApplyTime, using the slot number as row sequence.
        if (lactationTimeStorage.getTimeStartOne() != -1) {
            // 第一段的日期和时间段
            BillResponse dateResponse = getCustomDate(naturalDate, new Tuple<>(lactationTimeStorage.getTimeStartOne(), lactationTimeStorage.getTimeEndOne()),
                    dateAndDetailDy, needReGenTime, 1);
            if(!dateResponse.isSuccess()){
                return dateResponse;
            }
            Tuple<Date,Date> customDate = (Tuple<Date,Date>) dateResponse.getData();
            BillResponse billResponse = checkAndCalCustomVaApplyTime(dutyShiftsRanges, customDate, subEntryGenParams, 1);
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo) billResponse.getData());
        }
        if (lactationTimeStorage.getTimeStartTwo() != -1) {
            // 第二段的时间段
            BillResponse dateResponse = getCustomDate(naturalDate, new Tuple<>(lactationTimeStorage.getTimeStartTwo(), lactationTimeStorage.getTimeEndTwo()),
                    dateAndDetailDy, needReGenTime, 2);
            if(!dateResponse.isSuccess()){
                return dateResponse;
            }
            Tuple<Date,Date> customDate = (Tuple<Date,Date>) dateResponse.getData();
            BillResponse billResponse = checkAndCalCustomVaApplyTime(dutyShiftsRanges, customDate, subEntryGenParams, 2);
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo) billResponse.getData());
        }
        if (lactationTimeStorage.getTimeStartThree() != -1) {
            // 第三段的时间段
            BillResponse dateResponse = getCustomDate(naturalDate, new Tuple<>(lactationTimeStorage.getTimeStartThree(), lactationTimeStorage.getTimeEndThree()),
                    dateAndDetailDy, needReGenTime, 3);
            if(!dateResponse.isSuccess()){
                return dateResponse;
            }
            Tuple<Date,Date> customDate = (Tuple<Date,Date>) dateResponse.getData();
            BillResponse billResponse = checkAndCalCustomVaApplyTime(dutyShiftsRanges, customDate, subEntryGenParams, 3);
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo) billResponse.getData());
        }
        if (lactationTimeStorage.getTimeStartFour() != -1) {
            // 第四段的时间段
            BillResponse dateResponse = getCustomDate(naturalDate, new Tuple<>(lactationTimeStorage.getTimeStartFour(), lactationTimeStorage.getTimeEndFour()),
                    dateAndDetailDy, needReGenTime, 4);
            if(!dateResponse.isSuccess()){
                return dateResponse;
            }
            Tuple<Date,Date> customDate = (Tuple<Date,Date>) dateResponse.getData();
            BillResponse billResponse = checkAndCalCustomVaApplyTime(dutyShiftsRanges, customDate, subEntryGenParams, 4);
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo) billResponse.getData());
        }
        if (lactationTimeStorage.getTimeStartFive() != -1) {
            // 第五段的时间段
            BillResponse dateResponse = getCustomDate(naturalDate, new Tuple<>(lactationTimeStorage.getTimeStartFive(), lactationTimeStorage.getTimeEndFive()),
                    dateAndDetailDy, needReGenTime, 5);
            if(!dateResponse.isSuccess()){
                return dateResponse;
            }
            Tuple<Date,Date> customDate = (Tuple<Date,Date>) dateResponse.getData();
            BillResponse billResponse = checkAndCalCustomVaApplyTime(dutyShiftsRanges, customDate, subEntryGenParams, 5);
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo) billResponse.getData());
        }
        List<VaDetailPreviewVo> resultList = new ArrayList<>(10);
        long dateTypeId = VaValidationService.getDateTypeId(subEntryGenParams.getDateType());
        // Unit comes from the base setting rather than from the item results; adjustApplyTime runs
        // after all items are attached.
        VaDetailPreviewVo view = new VaDetailPreviewVo().setDate(naturalDate)
                .setUnit(baseSetDy.getString("unit"))
                .setDateType(dateTypeId)
                .setItemVos(itemVos);
        view.adjustApplyTime();
        resultList.add(view);
        return BillResponse.success(resultList);
    }

    /**
     * 检查并计算哺乳假时间段
     * @param dutyShiftsRanges 班次范围
     * @param dateTuple 开始时间与结束时间
     * @param subEntryGenParams 请求参数
     * @param rowIndex 行号
     * @return 含有时间段的视图层
     */
    public BillResponse checkAndCalCustomVaApplyTime(List<kd.bos.dataentity.Tuple<DutyShift, Shift>> dutyShiftsRanges,
                                                        Tuple<Date, Date> dateTuple, SubEntryGenParams subEntryGenParams, int rowIndex) {
        // Finds the roster date whose last shift overlaps the period, computes durations with the
        // extension hook able to replace them, and returns one item. More than one overlapping
        // shift is rejected as a cross-shift request.
        Date matchShiftDate = null;
        Date startDate = dateTuple.getKey();
        Date endDate = dateTuple.getValue();
        for (kd.bos.dataentity.Tuple<DutyShift, Shift> shiftTuple : dutyShiftsRanges) {
            Date rosterDate = shiftTuple.item1.getRosterDate();
            // Shift bounds are the roster date plus the last shift's start and end in seconds:
            // offsets 28800 and 64800 give 08:00 to 18:00, and an end marked NEXTDAY moves one day
            // later.
            Date rosterStart = DateUtils.addSeconds(rosterDate, shiftTuple.item2.getLastShiftStartDate());
            Date rosterEnd = DateUtils.addSeconds(rosterDate, shiftTuple.item2.getLastShiftEndDate());
            if (RefDateType.NEXTDAY.code.equals(shiftTuple.item2.getLastRefEndDay())) {
                rosterEnd = DateUtils.addDays(rosterEnd, 1);
            }
            // The scan ends at the first shift starting after the period ends, which relies on the
            // ranges being in ascending date order.
            if(rosterStart.after(endDate)){
                break;//班次开始时间大于结束时间直接结束循环
            }
            if (WTCDateUtils.getDateInsectionTimes(rosterStart, rosterEnd, startDate, endDate) != 0) {
                if(matchShiftDate!=null){
                    // 按时分申请不允许跨班次提休假单
                    String failMsg = ResManager.loadKDString("按时分申请不允许跨班次提休假单。",
                            "BillCommonCheckHelper_31", "wtc-wtabm-business");
                    List<ValidateErrorInfo> errorInfos = WTCCollections.modifiableList(
                            new ValidateErrorInfo(0L, BillValidFailEnum.CROSSSHIFT,WTCCollections.modifiableList(failMsg)));
                    Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableMap(0, errorInfos);
                    return BillResponse.error(null, Lists.newArrayList(failMsg), validErrorInfoMap);
                }
                matchShiftDate = rosterDate;
            }
        }
        // With no overlapping shift, the item is attributed to the natural date being generated.
        if(matchShiftDate == null){
            matchShiftDate = subEntryGenParams.getNaturalDate();
        }
        DynamicObject baseSetDy = subEntryGenParams.getBaseSetDy();
        SpecialVaTimeDto specialVaTimeDto = new SpecialVaTimeDto(WTCDateUtils.toLocalDateTime(startDate), WTCDateUtils.toLocalDateTime(endDate));
        VaApplyTimeCalculateService vaApplyTimeService = new VaApplyTimeCalculateService(super.params);
        BillApplyTimeResult standardTimeResult = vaApplyTimeService.calcCustomVaApplyTime(baseSetDy, dutyShiftsRanges, startDate, endDate, matchShiftDate);
        BillApplyTimeResult billApplyTimeResult = VaInfoService.onVaCalTimesExt(super.attFileBoId, this.entryDy, baseSetDy, dutyShiftsRanges, specialVaTimeDto, standardTimeResult);

        if (billApplyTimeResult == null) {
            // 特殊假自定义扩展插件为空，则忽略其逻辑处理
            billApplyTimeResult = standardTimeResult;
        }

        long dateTypeId = VaValidationService.getDateTypeId(subEntryGenParams.getDateType());
        // The item date is the matched shift date, so a slot inside the previous day's overnight
        // shift is recorded on that earlier date.
        VaDetailItemPreviewVo itemVo = new VaDetailItemPreviewVo().setDate(matchShiftDate).setDateTypeId(dateTypeId)
                .setStartTime(startDate).setEndTime(endDate)
                .setApplyTimeHour(billApplyTimeResult.getValHour())
                .setApplyTimeDay(billApplyTimeResult.getValDay())
                .setApplyTimeSec(billApplyTimeResult.getValSec())
                .setUnit(billApplyTimeResult.getUnit())
                .setRowSeq(rowIndex);
        //跟据开始日期获取班次当天的班次规则，并将全天折合小时放入规则里面
        itemVo.setShiftMiddleRule(VaValidationService.getAllDayHour(matchShiftDate,dutyShiftsRanges));
        return BillResponse.success(itemVo);
    }
    /**
     * 匹配并得到自定义时间段中时间
     * @param naturalDate 自然日期
     * @param times 时间段 秒，从凌晨算起的
     * @param dateAndDetailDy 子单据体已有的数据
     * @param needReGenTime 是否需要重新生成开始时间与结束时间
     * @param indexMatch 是第几个自定义时间段
     * @return 含有时段的对象
     */
    private BillResponse getCustomDate(Date naturalDate, Tuple<Integer, Integer> times,
                               Map<String, List<DynamicObject>> dateAndDetailDy, boolean needReGenTime, int indexMatch) {
        // When regenerating, the slot's seconds from midnight are added to the natural date:
        // (32400, 36000) becomes 09:00 to 10:00 on that day.
        if (needReGenTime) {
            Date startDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, times.getKey());
            Date endDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, times.getValue());
            return BillResponse.success(new Tuple<>(startDate, endDate));
        } else {
            // Without regeneration, times must come from an existing detail row; a missing day
            // list, missing n-th row or missing times all return a response built by
            // emptyIsSuccess with this tip.
            String failMatchTip = ResManager.loadKDString("检测到日期范围或时间范围变动，请生成休假明细。",
                    "VaEntityCheckService_17",
                    "wtc-wtabm-business");
            List<DynamicObject> detailInOneDay = dateAndDetailDy.get(getDateStartStr(naturalDate));
            if(WTCCollections.isEmpty(detailInOneDay)){
                return BillResponse.emptyIsSuccess(failMatchTip);
            }
            // indexMatch is 1-based while the list is 0-based, so slot 1 reads the first row
            // recorded for that day.
            Optional<DynamicObject> matchDetailDyOptional = WTCCollectionIndexUtil.getEleFromList(detailInOneDay, indexMatch - 1);
            if(!matchDetailDyOptional.isPresent()){
                return BillResponse.emptyIsSuccess(failMatchTip);
            }
            DynamicObject matchDetailDy = matchDetailDyOptional.get();
            Date vaStartTime = matchDetailDy.getDate("vaentrystarttime");
            Date vaEndTime = matchDetailDy.getDate("vaentryendtime");
            if(vaStartTime == null || vaEndTime == null){
                return BillResponse.emptyIsSuccess(failMatchTip);
            }
            return BillResponse.success(new Tuple<>(vaStartTime, vaEndTime));
        }
    }

    /**
     * Map key for a day; a null date maps to the empty-string key.
     */
    private String getDateStartStr(Date date){
        if(date == null){
            return "";
        }
        return WTCDateUtils.format(WTCDateUtils.toLocalDate(date), "yyyy-MM-dd");
    }

    /**
     * 哺乳假时间段生成请求参数分装
     */
    public static class SubEntryGenParams {
        // 自然日期
        private final Date naturalDate;
        /**
         * Base setting for the leave type, read for its unit and passed on to the duration
         * calculators.
         */
        private final DynamicObject baseSetDy;
        /**
         * The day's date type from the roster, turned into an id by
         * VaValidationService.getDateTypeId for both day previews and items.
         */
        private final DateType dateType;
        // 哺乳假的时间段是否需要重新生成
        private final boolean needReGenTime;
        /**
         * Only the builder can create an instance, and all fields are final, so the parameters
         * stay fixed for the day they describe.
         */
        private SubEntryGenParams(Builder builder) {
            naturalDate = builder.naturalDate;
            baseSetDy = builder.baseSetDy;
            dateType = builder.dateType;
            needReGenTime = builder.needReGenTime;
        }

        public Date getNaturalDate() {
            return naturalDate;
        }

        public DynamicObject getBaseSetDy() {
            return baseSetDy;
        }

        public DateType getDateType() {
            return dateType;
        }

        public boolean isNeedReGenTime() {
            return needReGenTime;
        }

        /**
         * Unset fields keep Java defaults (null, false) when build is called, so callers set every
         * field they rely on.
         */
        public static class Builder {
            private Date naturalDate;
            private DynamicObject baseSetDy;
            private DateType dateType;
            private boolean needReGenTime;
            public Builder() {
            }

            public Builder setNaturalDate(Date naturalDate) {
                this.naturalDate = naturalDate;
                return this;
            }

            public Builder setBaseSetDy(DynamicObject baseSetDy) {
                this.baseSetDy = baseSetDy;
                return this;
            }

            public Builder setDateType(DateType dateType) {
                this.dateType = dateType;
                return this;
            }

            public Builder setNeedReGenTime(boolean needReGenTime) {
                this.needReGenTime = needReGenTime;
                return this;
            }

            public SubEntryGenParams build() {
                return new SubEntryGenParams(this);
            }

        }
    }



}
