/*
 * Supports the batch vacation make-up form by copying each entry row's first sub-entry into
 * row-level fields, building display strings, totalling persons and durations for the summary
 * labels, checking time formats, and recalculating durations through the vacation entity check
 * service. Data flows upward: sub-entry dates, methods, unit and day/hour values are lifted onto
 * the entry row and then into the form model, and the summary methods read those rows afterwards.
 * Duration results are cached in the page cache under entry and sub-entry indexes, so
 * refreshEntryApplyTime can restore them without a new check, or else recalculate and cache again.
 * Decimal output uses the scale and rounding mode read when the instance is built.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.helper.validate.VaBillValidateErrorInfo;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.batch.BatchVaTimeVo;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtabm.common.entity.vaapply.EndTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.StartTimeVo;
import kd.wtc.wtabm.common.params.VaProjectParamsUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCommonHelper;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.proxy.Joiner;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * @Description 批量补登假service
 */
@SingletonBean
public class BatchVaApplyService extends HRBaseServiceHelper {

    /**
     * Each call builds a new instance instead of returning a shared one, so scale and roundingMode
     * are read again every time.
     */
    public static BatchVaApplyService getInstance() {
        return new BatchVaApplyService();
    }

    public BatchVaApplyService() {
        super("wtabm_batchvaapply");
    }

    /**
     * 小数精度
     */
    int scale = VaScaleUtils.getScale();
    /**
     * 舍入类型
     */
    RoundingMode roundingMode = VaScaleUtils.getRoundingMode();

    /**
     * 获取补登假信息表单分录插件参数
     *
     * @param isEdit 是否编辑状态
     * @return
     */
    public FormShowParameter getBatchVaInfoForm(boolean isEdit) {
        // The info form key and the edit flag go to the shared batch-bill helper unchanged.
        return BatchBillCommonHelper.getBatchBillInfoForm(
                "wtabm_batchvainfo", isEdit);
    }

    /**
     * 填充补登假信息
     *
     * @param view        视图
     * @param selectIndex
     */
    public void fillVaEntryInfo(IFormView view, int selectIndex) {
        IDataModel model = view.getModel();
        // The writes below are bracketed by beginInit/endInit on the model.
        model.beginInit();
        DynamicObjectCollection entryColl =
                model.getEntryEntity("entryentity");
        // A valid selectIndex fills only that row; a negative or out-of-range index fills every
        // row.
        if (selectIndex >= 0
                && entryColl.size() > selectIndex) {
            DynamicObject entryDy = entryColl.get(selectIndex);
            fillVaEntryInfo(entryDy);
            model.endInit();
            return;
        }
        for (DynamicObject entryDy : entryColl) {
            fillVaEntryInfo(entryDy);
        }
        model.endInit();
    }

    /**
     * 填充表头补登假信息
     *
     * @param entryDy 分录dy
     */
    private void fillVaEntryInfo(DynamicObject entryDy) {
        // Only the first sub-entry is read and any later ones are ignored; a row with no
        // sub-entries is left untouched.
        DynamicObjectCollection subEntryColl =
                entryDy.getDynamicObjectCollection("subentryentity");
        if (WTCCollections.isEmpty(subEntryColl)) {
            return;
        }
        DynamicObject subEntryDy = subEntryColl.get(0);
        Date startDate = subEntryDy.getDate("entrystartdate");
        Date endDate = subEntryDy.getDate("entryenddate");
        String startMethod =
                subEntryDy.getString("entrystartmethod");
        String endMethod = subEntryDy.getString("entryendmethod");
        StartTimeVo startTimeVo = new StartTimeVo(startDate, startMethod);
        EndTimeVo endTimeVo = new EndTimeVo(endDate, endMethod);
        // The start and end date and method pairs are stored as fastjson strings in startdatestr
        // and enddatestr.
        entryDy.set("startdatestr", JSON.toJSONString(startTimeVo));
        entryDy.set("enddatestr", JSON.toJSONString(endTimeVo));
        String unit = subEntryDy.getString("entryunit");
        // applytime takes the day value when the unit equals the DATE code and the hour value
        // otherwise; e.g. unit DATE with 1.5 days and 12 hours stores 1.5.
        entryDy.set("applytime",
                StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, unit)
                        ? subEntryDy.get("entryvatimeday")
                        : subEntryDy.get("entryvatimehour"));
        // attfilebasef7 must be set on the row; a null reference fails with NullPointerException
        // on the next line.
        DynamicObject attFileF7 = entryDy.getDynamicObject("attfilebasef7");
        entryDy.set("employee", attFileF7.get("employee"));
        // attfile and attfile_id both receive the archive's boid.
        entryDy.set("attfile", attFileF7.get("boid"));
        entryDy.set("attfile_id", attFileF7.get("boid"));
        DynamicObjectCollection vaTypeColl =
                entryDy.getDynamicObjectCollection("vacationtypelist");
        // The first vacation-type row is reused, and one is added only when the list is empty, so
        // repeated calls keep a single row that points at the sub-entry's vacation type.
        DynamicObject vaTypeDy =
                WTCCollections.isEmpty(vaTypeColl) ? vaTypeColl.addNew() : vaTypeColl.get(0);
        vaTypeDy.set("fbasedataid",
                subEntryDy.get("entryvacationtype"));
    }


    /**
     * 填充补登假信息日期
     *
     * @param view
     * @param selectIndex
     */
    public void fillVaEntryDateInfo(IFormView view, int selectIndex) {
        // Uses the same row selection as fillVaEntryInfo, and passes the row index so that
        // model.setValue writes to the matching row.
        IDataModel model = view.getModel();
        model.beginInit();
        DynamicObjectCollection entryColl =
                model.getEntryEntity("entryentity");
        if (selectIndex >= 0
                && entryColl.size() > selectIndex) {
            DynamicObject entryDy = entryColl.get(selectIndex);
            fillVaEntryDateInfo(model, entryDy, selectIndex);
            model.endInit();
            return;
        }
        for (int idx = 0; idx < entryColl.size(); idx++) {
            fillVaEntryDateInfo(model, entryColl.get(idx), idx);
        }
        model.endInit();
    }

    /**
     * 填充补假信息日期
     *
     * @param model    视图
     * @param entryDy  分录
     * @param selectIndex
     */
    private void fillVaEntryDateInfo(IDataModel model,
            DynamicObject entryDy,
            int selectIndex) {
        // Reads only the first sub-entry; rows without one keep their display fields unchanged.
        DynamicObjectCollection subEntryColl =
                entryDy.getDynamicObjectCollection("subentryentity");
        if (WTCCollections.isEmpty(subEntryColl)) {
            return;
        }
        DynamicObject subEntryDy = subEntryColl.get(0);
        //时长规则
        String startMethod = subEntryDy.getString("entrystartmethod");
        //时长规则
        String endMethod = subEntryDy.getString("entryendmethod");
        Date startDate = subEntryDy.getDate("entrystartdate");
        Date endDate = subEntryDy.getDate("entryenddate");
        String startDateStr;
        String endDateStr;
        // The start method alone picks the format: DAY shows the date only, CUSTOM shows date and
        // time, and any other value is treated as a half-day pair.
        if (HRStringUtils.equalsIgnoreCase(startMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate);
            endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate);
        } else if (HRStringUtils.equalsIgnoreCase(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            startDateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(startDate);
            endDateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(endDate);
        } else {
            //上下半天显示
            String startMethodStr = HRStringUtils.equalsIgnoreCase(startMethod,
                    WtcTimeRangeBtnTypeEnum.HALF_UP.value) ?
                    ResManager.loadKDString("上半天", "VaApplyService_05",
                            "wtc-wtabm-business", new Object[]{}) :
                    ResManager.loadKDString("下半天", "VaApplyService_06",
                            "wtc-wtabm-business", new Object[]{});
            String endMethodStr = HRStringUtils.equalsIgnoreCase(endMethod,
                    WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? ResManager.loadKDString("上半天",
                    "VaApplyService_05", "wtc-wtabm-business", new Object[]{}) : ResManager.
                    loadKDString("下半天", "VaApplyService_06", "wtc-wtabm-business", new Object[]{});
            // The result is the date, one space, then the half-day label.
            startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate) + " " + startMethodStr;
            endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate) + " " + endMethodStr;
        }
        model.setValue("startdateshowstr",
                startDateStr, selectIndex);
        model.setValue("enddateshowstr",
                endDateStr, selectIndex);
        // applytime is rescaled with the instance scale and rounding mode; e.g. with scale 2 and
        // HALF_UP, 1.005 becomes 1.01. A null value leaves the cell unchanged.
        BigDecimal applyTime =
                entryDy.getBigDecimal("applytime");
        if (applyTime != null) {
            model.setValue("applytime",
                    applyTime.setScale(scale, roundingMode), selectIndex);
        }
        // The dotted path reads textname from the referenced attendance archive.
        Object attFileName = entryDy.get("attfilebasef7.textname");
        model.setValue("attfilename", attFileName, selectIndex);
    }


    /**
     * 刷新补登假信息汇总
     *
     * @param view 视图
     */
    public void refreshVaInfoSummary(IFormView view) {
        // statVaPersonAndTime also writes countperson and the day/hour totals to the model, so the
        // person count read below is current.
        List<BatchVaTimeVo> vaTimeVos = statVaPersonAndTime(view);
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        // Each label is optional; a missing label is skipped instead of failing.
        Label countPersonLbl = view.getControl("labelsumperson");
        if (countPersonLbl != null) {
            int countPerson = dataEntity.getInt("countperson");
            countPersonLbl.setText(BatchVaKDString.totalPersonLbl(countPerson));
        }
        Label sumVaTimeLbl = view.getControl("labelsumtime");
        if (sumVaTimeLbl == null) {
            return;
        }
        // Shows "-" when no entry row has a sub-entry to contribute.
        if (WTCCollections.isEmpty(vaTimeVos)) {
            sumVaTimeLbl.setText("-");
        } else {
            // 以假期类型汇总
            Map<String, Map<String, List<BatchVaTimeVo>>> groupByVaTypeMap =
                    Maps.newHashMapWithExpectedSize(8);
            for (BatchVaTimeVo vaTimeVo : vaTimeVos) {
                String vaTypeName = vaTimeVo.getVacationTypeName();
                Map<String, List<BatchVaTimeVo>> byUnitMap
                        = groupByVaTypeMap.computeIfAbsent(vaTypeName, item -> new HashMap<>(4));
                String unit = vaTimeVo.getVaTimeUnit();
                List<BatchVaTimeVo> vaTimes
                        = byUnitMap.computeIfAbsent(unit, item -> new ArrayList<>(16));
                vaTimes.add(vaTimeVo);
            }
            List<String> vaTimeDescList = new ArrayList<>(groupByVaTypeMap.size());
            String twoBlankSpace = "&nbsp;&nbsp;";
            for (Map.Entry<String, Map<String, List<BatchVaTimeVo>>> typeEntry
                    : groupByVaTypeMap.entrySet()) {
                String vaTypeName = typeEntry.getKey();
                Map<String, List<BatchVaTimeVo>> byUnitMap = typeEntry.getValue();
                String unit = BaseSetTimeUnitEnum.DATE.code;
                BigDecimal sumVaTime = BigDecimal.ZERO;
                // 按单个单位计算
                if (byUnitMap.size() == 1) {
                    for (Map.Entry<String, List<BatchVaTimeVo>> next : byUnitMap.entrySet()) {
                        List<BatchVaTimeVo> vaTimes = next.getValue();
                        unit = next.getKey();
                        sumVaTime = sumVaTime(vaTimes, BaseSetTimeUnitEnum.DATE.code.equals(unit));
                        break;
                    }
                } else {
                    // 天 小时都存在 都按天算
                    List<BatchVaTimeVo> vaTimes = new ArrayList<>(byUnitMap.size());
                    for (Map.Entry<String, List<BatchVaTimeVo>> next : byUnitMap.entrySet()) {
                        vaTimes.addAll(next.getValue());
                    }
                    sumVaTime = sumVaTime(vaTimes, true);
                    sumVaTime = sumVaTime.setScale(scale, roundingMode);
                }
                // Each part is the type name, two HTML non-breaking spaces, the total, two more,
                // and the unit's local name.
                String vaTimeDesc = vaTypeName + twoBlankSpace + sumVaTime + twoBlankSpace
                        + BaseSetTimeUnitEnum.getLocalName(unit);
                vaTimeDescList.add(vaTimeDesc);
            }
            if (WTCCollections.isNotEmpty(vaTimeDescList)) {
                // Parts are joined with the common symbol, in HashMap iteration order rather than
                // entry order.
                String vaTimeDesc = Joiner.on(WTCSymbolMultiLanguageUtil.getCommonSymbol()).join(vaTimeDescList);
                sumVaTimeLbl.setText(vaTimeDesc);
            }
        }
    }

    /**
     * 计算补登假总人数&总天数&总小时数
     *
     * @param view 视图
     */
    private List<BatchVaTimeVo> statVaPersonAndTime(IFormView view) {
        // The cast needs the view's model to be an AbstractFormDataModel, or a ClassCastException
        // is thrown.
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        DynamicObjectCollection entryColl =
                model.getEntryEntity("entryentity");
        //补登假总人数
        Set<Long> attFileIds = Sets.newHashSetWithExpectedSize(entryColl.size());
        //总共假期天数
        BigDecimal totalVaTimeDay = BigDecimal.ZERO;
        //总共假期小时
        BigDecimal totalVaTimeHour = BigDecimal.ZERO;
        // 分假期类型存储
        List<BatchVaTimeVo> vaTimeVos = new ArrayList<>(16);
        // Rows without sub-entries add nothing to the count, the totals or the returned list.
        for (DynamicObject entryDy : entryColl) {
            DynamicObjectCollection subEntryColl =
                    entryDy.getDynamicObjectCollection("subentryentity");
            if (WTCCollections.isEmpty(subEntryColl)) {
                continue;
            }
            DynamicObject subEntryDy = subEntryColl.get(0);
            BigDecimal vaTimeDay =
                    subEntryDy.getBigDecimal("entryvatimeday");
            BigDecimal vaTimeHour =
                    subEntryDy.getBigDecimal("entryvatimehour");
            String unit = subEntryDy.getString("entryunit");
            // A person counts only when the value in the row's own unit is positive, and the set
            // removes repeats; e.g. rows for archives 10, 10 and 20 with times 1, 2 and 0 give a
            // count of 1. Both time fields must be non-null for compareTo and add.
            BigDecimal vaTime = StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, unit)
                    ? vaTimeDay : vaTimeHour;
            if (vaTime.compareTo(BigDecimal.ZERO) > 0) {
                long attFileId = WTCDynamicObjectUtils.getBaseDataId(entryDy, "attfile");
                attFileIds.add(attFileId);
            }
            // Both totals grow by every row's day and hour values, whatever unit the row uses.
            totalVaTimeDay = totalVaTimeDay.add(vaTimeDay);
            totalVaTimeHour = totalVaTimeHour.add(vaTimeHour);
            // One value object per row keeps type id, name, both times and unit for the grouping
            // in refreshVaInfoSummary.
            vaTimeVos.add(new BatchVaTimeVo(subEntryDy.getLong("entryvacationtype.id"),
                    subEntryDy.getString("entryvacationtype.name"),
                    vaTimeDay, vaTimeHour, unit));
        }
        // The count and both totals are written to header fields, which the summary labels then
        // read.
        model.setValue("countperson",
                attFileIds.size());
        model.setValue("totaltimeinday",
                totalVaTimeDay);
        model.setValue("totaltimeinhour",
                totalVaTimeHour);
        model.endInit();
        return vaTimeVos;
    }

    /**
     * 计算假期时长合计
     * @param vaTimes 假期时长
     * @param byDay   按天还是小时
     * @return
     */
    private BigDecimal sumVaTime (List<BatchVaTimeVo> vaTimes, boolean byDay) {
        // Adds the day or hour value of each item; an empty list gives zero at the configured
        // scale.
        BigDecimal sum = BigDecimal.ZERO;
        for (BatchVaTimeVo vaTimeVo : vaTimes) {
            if (byDay) {
                sum = sum.add(vaTimeVo.getVaTimeDay());
            } else {
                sum = sum.add(vaTimeVo.getVaTimeHour());
            }
        }
        // 只在最后时再进行精度调整，方便有多个时的求和
        return sum.setScale(scale, roundingMode);
    }

    /**
     * 校验补登假分录是否超过最大行数
     *
     * @param model    视图
     * @param hasCount 已经有的行数
     * @return BillResponse
     */
    public BillResponse checkBatchVaMaxEntry(IDataModel model, int hasCount) {
        // The limit comes from project parameters, and the over-limit message is built by the
        // BatchVaKDString::outMaxCountEntry reference passed in.
        int batchVaMaxEntry = VaProjectParamsUtils.getBatchVaMaxEntry();
        return BatchBillCommonHelper.checkBatchBillMaxEntry(model, hasCount,
                batchVaMaxEntry, BatchVaKDString::outMaxCountEntry);
    }

    /**
     * 失效分录处理
     *
     * @param model   视图
     * @param entry   分录
     * @param entryCurrentRowIndex 所在行
     */
    public void loseEfficacyEntry(IDataModel model, DynamicObject entry,
            Integer entryCurrentRowIndex) {
        // Both durations are zeroed directly on every sub-entry object, and then applytime and
        // isnotleave are set through the model for that row; the isnotleave flag makes
        // cacheEntryApplyTime skip the row.
        DynamicObjectCollection subEntries =
                entry.getDynamicObjectCollection("subentryentity");
        if (!subEntries.isEmpty()) {
            for (DynamicObject subEntry : subEntries) {
                subEntry.set("entryvatimeday", 0);
                subEntry.set("entryvatimehour", 0);
            }
        }
        model.setValue("applytime", 0, entryCurrentRowIndex);
        model.setValue("isnotleave", true, entryCurrentRowIndex);
    }

    /**
     * 校验数据规则
     *
     * @param dataEntity
     * @return
     */
    public BillResponse checkDataRule(DynamicObject dataEntity) {
        // The shared base check runs first, and a failed response is returned as it is.
        BillResponse billResponse = BatchBillCommonHelper.checkDataRuleBase(dataEntity,
                BatchVaKDString.pleaseInputVaInfo());
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        DynamicObjectCollection vaInfoColl =
                dataEntity.getDynamicObjectCollection("entryentity");
        String preFailMsg = BatchBillKDString.errorPrefix();
        VaApplyService vaApplyService = new VaApplyService();
        //校验开始结束时间是否存在时间格式
        List<VaBillValidateErrorInfo> errorInfos = new ArrayList<>(vaInfoColl.size());
        // Only each row's first sub-entry is checked, and the row index is passed on so that each
        // error can be mapped back to its row.
        for (int index = 0; index < vaInfoColl.size(); index++) {
            DynamicObject entryDy = vaInfoColl.get(index);
            DynamicObjectCollection subEntryColl =
                    entryDy.getDynamicObjectCollection("subentryentity");
            if (WTCCollections.isNotEmpty(subEntryColl)) {
                vaApplyService.checkVaApplyTimeDateFormat(subEntryColl.get(0), index, errorInfos);
            }
        }
        //拼接校验失败信息
        List<String> msgs = new ArrayList<>(errorInfos.size());
        // Each error finds its row by entry index, and the prefix is formatted with that row's
        // archive number and name as arguments before the failure text is appended.
        for (VaBillValidateErrorInfo errorInfo : errorInfos) {
            long entryIndex = errorInfo.getEntryIndex();
            DynamicObject entryDy = vaInfoColl.get((int) entryIndex);
            String attFileName =
                    entryDy.getString("attfilebasef7.textname");
            String attFileNumber =
                    entryDy.getString("attfilebasef7.number");
            String msg = MessageFormat.format(preFailMsg, attFileNumber, attFileName)
                    + errorInfo.getFailMsg();
            msgs.add(msg);
        }
        // Any message turns the base response into a failure carrying all messages; with no errors
        // the base response is returned unchanged.
        if (WTCCollections.isNotEmpty(msgs)) {
            billResponse.setSuccess(false);
            billResponse.setMessage(msgs);
        }
        return billResponse;
    }

    /**
     * 刷新补登假时长
     *
     * @param view
     */
    public void refreshVaTime(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        // The duration text needs both header dates; if either is missing the text is set to "-".
        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");
        if (startDate == null || endDate == null) {
            model.setValue("applytimetxt", "-");
            return;
        }
        Object vaType
                = dataEntity.get("vacationtype");
        // Without a vacation type nothing is recalculated and the text is left as it is.
        if (vaType == null) {
            return;
        }
        // The ensure operation is invoked with triggerFrom=dateChange, and setVaTimeText runs
        // afterwards so that it reads the first entry row as the operation left it before panel
        // flexpanelap3 is refreshed.
        OperateOption option = OperateOption.create();
        option.setVariableValue("triggerFrom", "dateChange");
        view.invokeOperation("ensure", option);
        setVaTimeText(model);
        view.updateView("flexpanelap3");
    }

    /**
     * 拼接补假长度文本框
     *
     * @param model 视图
     */
    public void setVaTimeText(IDataModel model) {
        // Only the first entry row supplies the text; an empty entry list leaves applytimetxt
        // unchanged.
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection vaInfoColl =
                dataEntity.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isNotEmpty(vaInfoColl)) {
            DynamicObject vaInfoDy = vaInfoColl.get(0);
            String unit = vaInfoDy.getString("unit");
            BigDecimal vaTimeDay =
                    vaInfoDy.getBigDecimal("vatimeday");
            BigDecimal vaTimeHour =
                    vaInfoDy.getBigDecimal("vatimehour");
            String vaTime;
            // DATE is matched ignoring case and HOUR exactly, and any other unit gives "-"; e.g.
            // 1.5 days at scale 2 gives "1.50" followed by the localized day name. The chosen
            // value must be non-null.
            if (BaseSetTimeUnitEnum.DATE.code.equalsIgnoreCase(unit)) {
                vaTime = vaTimeDay.setScale(scale, roundingMode)
                        + BaseSetTimeUnitEnum.DATE.name.loadKDString();
            } else if (BaseSetTimeUnitEnum.HOUR.code.equals(unit)) {
                vaTime = vaTimeHour.setScale(scale, roundingMode)
                        + BaseSetTimeUnitEnum.HOUR.name.loadKDString();
            } else {
                vaTime = "-";
            }
            model.setValue("applytimetxt", vaTime);
        }
    }

    /**
     * 缓存 补假校验通过后设置到各分录字段的值
     * @param view
     */
    public void cacheEntryApplyTime(IFormView view) {
        // Stores every sub-entry's duration as JSON under
        // "entryapplytime_<entryIndex>_<subEntryIndex>", e.g. "entryapplytime_2_0" for row 2 and
        // sub-entry 0, so the key depends on row positions.
        DynamicObjectCollection entityColl =
                view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int entryIndex = 0; entryIndex < entityColl.size(); entryIndex++){
            DynamicObject entryDy = entityColl.get(entryIndex);
            // Rows flagged isnotleave, such as those from loseEfficacyEntry, are not cached.
            if(!entryDy.getBoolean("isnotleave")){
                DynamicObjectCollection subEntrys =
                        entryDy.getDynamicObjectCollection("subentryentity");
                for (int subEntryIndex = 0; subEntryIndex < subEntrys.size(); subEntryIndex++){
                    DynamicObject subEntry = subEntrys.get(subEntryIndex);
                    BillApplyTimeResult timeResult = new BillApplyTimeResult(subEntry.getString("entryunit"), subEntry.getBigDecimal("entryvatimehour"),
                            subEntry.getBigDecimal("entryvatimeday"));
                    view.getPageCache().put("entryapplytime_" + entryIndex + "_" + subEntryIndex,
                            SerializationUtils.toJsonString(timeResult));
                }
            }
        }
    }

    public void refreshEntryApplyTime(IFormView view, DynamicObject newEntryDy, DynamicObject newSubEntry, int newEntryIndex, int newSubEntryIndex){
        IDataModel model = view.getModel();
        // Looks up the key written by cacheEntryApplyTime for the same entry and sub-entry
        // positions.
        String appTimeStr = view.getPageCache().get("entryapplytime_" + newEntryIndex + "_" + newSubEntryIndex);
        boolean loadFormCacheSuccess = false;
        if(WTCStringUtils.isNotEmpty(appTimeStr)){
            BillApplyTimeResult timeResult = SerializationUtils.fromJsonString(appTimeStr, BillApplyTimeResult.class);
            if(null != timeResult){
                loadFormCacheSuccess = true;
                // A cached result is written to the sub-entry duration and unit fields and to the
                // row's applytime and unit, with no new check run.
                model.setValue("entryvatimeday", timeResult.getValDay(), newSubEntryIndex, newEntryIndex);
                model.setValue("entryvatimehour", timeResult.getValHour(), newSubEntryIndex, newEntryIndex);
                model.setValue("entryunit", timeResult.getUnit(), newSubEntryIndex, newEntryIndex);
                // When the unit equals "A" the day value is used; any other unit uses the hour
                // value.
                model.setValue("applytime", StringUtils.equals("A", timeResult.getUnit()) ? timeResult.getValDay() : timeResult.getValHour(), newEntryIndex);
                model.setValue("unit", timeResult.getUnit(), newEntryIndex);
            }
        }
        // On a missing key or failed deserialization the duration is recalculated, and then the
        // cache is rebuilt for every row that is not flagged isnotleave.
        if(!loadFormCacheSuccess){
            refreshEntryApplyTimeAndDateDisplayStr(view, newEntryDy, newSubEntry, newEntryIndex, newSubEntryIndex);
            cacheEntryApplyTime(view);
        }
    }

    /**
     * 刷新补登假时长、开始/结束时间(显示字段)
     * @param view
     * @param newEntryDy
     * @param newSubEntry
     * @param newEntryIndex
     * @param newSubEntryIndex
     */
    public void refreshEntryApplyTimeAndDateDisplayStr(IFormView view, DynamicObject newEntryDy, DynamicObject newSubEntry, int newEntryIndex, int newSubEntryIndex){
        IDataModel model = view.getModel();
        // The archive boid is read from the row's attfile base data and drives the check service.
        long attFileBoId =
                WTCDynamicObjectUtils.getBaseDataId(newEntryDy, "attfile");
        // Apply attributes use the view's authorized app id and wtabm_vaapply, with the entity
        // number set to wtabm_vaupdate, operation save, and a bill list holding only this row.
        UnifyBillApplyAttr applyAttr =
                new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view), "wtabm_vaapply");
        applyAttr.setEntityNumber("wtabm_vaupdate");
        applyAttr.setOpKey("save");
        applyAttr.setBillDys(WTCCollections.modifiableList(newEntryDy));
        // 是否需要校验考勤档案权限
        boolean needCheckAttFileAuth = "1".equals(newEntryDy.getString("applytyperadio"));
        // The context carries the row, the sub-entry, its index and the entry name, so the check
        // works on this single sub-entry.
        applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(newEntryDy, newSubEntry, newSubEntryIndex, "entryentity"));
        VaEntityCheckService vaEntityCheckService =
                VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATION, newSubEntry, needCheckAttFileAuth, applyAttr);
        // Span checking is turned on before checkBaseSet, whose successful data is a
        // BillApplyTimeResult.
        vaEntityCheckService.setCheckApplySpan(true);
        BillResponse billResponse = vaEntityCheckService.checkBaseSet();
        // Only the duration and unit fields are written here; the display date strings are not
        // touched. On failure the first message is shown as a tip and every field keeps its old
        // value.
        if(billResponse.isSuccess()){
            BillApplyTimeResult timeResult = (BillApplyTimeResult) billResponse.getData();
            model.setValue("entryvatimeday", timeResult.getValDay(), newSubEntryIndex, newEntryIndex);
            model.setValue("entryvatimehour", timeResult.getValHour(), newSubEntryIndex, newEntryIndex);
            model.setValue("entryunit", timeResult.getUnit(), newSubEntryIndex, newEntryIndex);
            model.setValue("applytime", StringUtils.equals("A", timeResult.getUnit()) ? timeResult.getValDay() : timeResult.getValHour(), newEntryIndex);
            model.setValue("unit", timeResult.getUnit(), newEntryIndex);
        }else {
            view.showTipNotification(billResponse.getMessage().get(0));
        }
    }

    public void setOpLineVisable(IFormView view, IDataModel model){
        // Delegates line-operation visibility to the shared batch-bill unify service.
        BatchBillUnifyService.getInstance().setOpLineVisible(view, model);
    }

}
