/*
 * Drives the edit page for one vacation-application entry that a parent bill form opens, and
 * supplies the bill-level helpers that page needs. The parent passes a Base64-serialized VaInfoVo
 * in the show parameters. initPageForEdit copies it into the model, then builds the time-range
 * control and runs the VaEntityCheckService checks. For lactation leave it also matches the
 * employee's birth records to the leave dates and manages up to five daily time slots. Page state
 * is shared through cache keys (WTABM_CACHENONAPPLY, VISIBLE_LIST, UNVISIBLE_LIST,
 * vaLactationApplyTimes, startdate, enddate, breastdaytypedata) and the model field
 * lactationtimejson, which getVaInfoVoFromModel later reads back. Separate helpers copy the parent
 * bill with the edited entry for repeat checks and trial quota freezing, and let an extension
 * plugin replace the computed leave duration.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TimeRangeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.MobileBillView;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.wtc.wtabm.business.va.DayTimeDetail;
import kd.sdk.wtc.wtabm.business.va.OnCalVaApplyTimeEventArgs;
import kd.sdk.wtc.wtabm.business.va.SpecialVaTimeDto;
import kd.sdk.wtc.wtabm.business.va.VaApplyTimeCalExtPlugin;
import kd.sdk.wtc.wtabm.business.va.VaTimeResult;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.ext.OnCalVaApplyTimeEventArgsExtImpl;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoTimeFiledVo;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaNonQtApplyCache;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.WtcTimeRangeControlService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeEventEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.common.predata.wtp.PreDataVaBaseSet;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.WtabmVaInfoConstants;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

/**
 * Nearly every member is static and works only on the view, model and page cache passed in;
 * tryFrozen and copyAndNewDynamicObject are the only instance methods.
 */
public class VaInfoService {
    
    private static final Log LOG = LogFactory.getLog(VaInfoService.class);
    
    /**
     * 初始化分录【编辑】页面，对页面进行赋值，显示
     *
     * @param view view
     */
    public static void initPage(IFormView view) {
        // When the VA_INFO_VO parameter is missing, getVaInfoVoFromShowParam returns an empty
        // value object instead of failing, so the fields below are filled from that empty object.
        VaInfoVo vaInfoVo = getVaInfoVoFromShowParam(view);
        // 新增
        if (vaInfoVo != null) {
            IDataModel model = view.getModel();
            model.setValue("employee", vaInfoVo.getEmployeeId());
            model.setValue("attfileboid", vaInfoVo.getAttFileBoid());
            // 填充entryParentId
            model.setValue("entryparentid", vaInfoVo.getEntryParentId());
            model.setValue("rowindex", vaInfoVo.getRowIndex());
            model.setValue("attfileboid", vaInfoVo.getAttFileBoid());
            model.setValue("parentid", vaInfoVo.getParentBillId());
            List<VaNonQtApplyCache> nonQtApplyCaches = vaInfoVo.getNonQtApplyCaches();
            if (CollectionUtils.isNotEmpty(nonQtApplyCaches)) {
                // Non-quota apply records travel through the page cache in Base64 form;
                // getVaInfoVoFromModel reads the same key later. Nothing is written when the list
                // is empty, so that later read finds no value and leaves the VO's list unset.
                view.getPageCache().put("WTABM_CACHENONAPPLY", SerializationUtils.serializeToBase64(nonQtApplyCaches));
            }
            CustomControl customControl = view.getControl("wtctimerange");
            // A new entry always starts the time-range control in EDIT mode, and the date list
            // holds two nulls when the VO has no start or end date.
            WtcTimeRangeModel wtcTimeRangeModel = initWtcTimeRangeModel(vaInfoVo, WtcTimeRangeTypeEnum.EDIT);
            customControl.setData(wtcTimeRangeModel);
        }
    }
    
    
    
    /**
     * 初始化分录【编辑】页面，对页面进行赋值，显示
     *
     * @param view view
     */
    public static void initPageForEdit(IFormView view) {
        IDataModel model = view.getModel();
        // For editing, all field values come from the serialized VO. The parent bill is only read
        // further down, to build the check context.
        VaInfoVo vaInfoVo = getVaInfoVoFromShowParam(view);
        
        // 保存主键ID
        model.setValue("id", vaInfoVo.getId());
        // rowIndex is the entry's position in the parent's entryentity collection; the check
        // context, the parent-row copy and the repeat check all depend on it.
        int rowIndex = vaInfoVo.getRowIndex();
        model.setValue("rowindex", rowIndex);
        // 传入的数据，用于重置时调用
        model.setValue("employee", vaInfoVo.getEmployeeId());
        model.setValue("attfileboid", vaInfoVo.getAttFileBoid());
        // The original values are written first so the page can be reset to them, and so the
        // checks below read them from the model's data entity.
        model.setValue("vacationtype", vaInfoVo.getVacationType());
        model.setValue("startdate", vaInfoVo.getStartDate());
        model.setValue("enddate", vaInfoVo.getEndDate());
        model.setValue("startmethod", vaInfoVo.getStartMethod());
        model.setValue("endmethod", vaInfoVo.getEndMethod());
        model.setValue("parentid", vaInfoVo.getParentBillId());
        model.setValue("owndate", vaInfoVo.getOwnDate());
        // 填充entryParentId
        model.setValue("entryparentid", vaInfoVo.getEntryParentId());
        // 特殊休假的内容，用于区别特殊休假
        model.setValue("spvacationtype", vaInfoVo.getSpecialVaType());
        model.setValue("valactattype", vaInfoVo.getSpecialVaMethod());
        // An edited entry is not self-added; dateRangeCheck reads this "selfadd" flag.
        model.setValue("selfadd", Boolean.FALSE);
        // 生成的单据休假时段
        BillApplyTimeResult data = new BillApplyTimeResult(vaInfoVo.getUnit(), vaInfoVo.getEntryVaTimeHour(),
                vaInfoVo.getEntryVaTimeDay());
        model.setValue("unit", data.getUnit());
        model.setValue("vatime", data.getTimeByUnit());
        model.setValue("applytime", data.getDesc());
        IPageCache pageCache = view.getPageCache();
        List<VaNonQtApplyCache> nonQtApplyCaches = vaInfoVo.getNonQtApplyCaches();
        if (CollectionUtils.isNotEmpty(nonQtApplyCaches)) {
            pageCache.put("WTABM_CACHENONAPPLY", SerializationUtils.serializeToBase64(nonQtApplyCaches));
        }
        // The not-on-duty flag is read here but handled only after the base-set checks, so those
        // checks still run for such entries.
        boolean notLeave = vaInfoVo.getNotLeave();
        SpecialVaTypeEnum vaTypeEnum = SpecialVaTypeEnum.getByType(vaInfoVo.getSpecialVaType());
        // Lactation is decided only by the special vacation type. The lactation-specific fields,
        // the detail grid and the slot controls are filled only in that case.
        boolean isLactation = SpecialVaTypeEnum.LACTATION_TYPE == vaTypeEnum;
        model.setValue("reasontext", vaInfoVo.getEntryReason());
        if (isLactation) {
            model.setValue("lactatreasontext", vaInfoVo.getEntryReason());
            model.setValue("lactatstart", vaInfoVo.getStartDate());
            model.setValue("lactatend", vaInfoVo.getEndDate());
            // Adds up the per-day detail durations into data and caches the details. As a result
            // the lactation duration shown comes from the details, not from the stored entry
            // totals.
            specialLactationFillVaInfoVo(model, vaInfoVo, data, pageCache);
            // 自定义方案时设置明细表格的页码
            if (PreDataVaBaseSet.PD_CUSTOM.equals(vaInfoVo.getSpecialVaMethod())) {
                // In the custom breast-feeding method the detail grid has just been refilled, so
                // it is moved to its first page.
                EntryGrid entryGrid = view.getControl("entryentity");
                entryGrid.setPageIndex(1);
            }
            // 初始化时间选择对象
            VaLactationTimeStorage timeStorage = JSON.parseObject(vaInfoVo.getVaLactationTimeStorageJson(), VaLactationTimeStorage.class);
            // Restores the up-to-five time slot controls from the stored JSON and writes the
            // visible and hidden slot lists into the page cache.
            timeCustomRangeInit(view, timeStorage);
        }
        // 初始化时间类型
        CustomControl customControl = view.getControl("wtctimerange");
        FormShowParameter formShowParameter = view.getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        WtcTimeRangeTypeEnum timeRangeType = WtcTimeRangeTypeEnum.EDIT;
        // In VIEW status the control is built read-only. The same status also suppresses most tip
        // notifications further down.
        if (status==OperationStatus.VIEW){
            timeRangeType = WtcTimeRangeTypeEnum.VIEW;
        }
        WtcTimeRangeModel wtcTimeRangeModel = initWtcTimeRangeModel(vaInfoVo,  timeRangeType);
        customControl.setData(wtcTimeRangeModel);
        // 构建分录校验上下文
        IFormView parentView = view.getViewNoPlugin(formShowParameter.getParentPageId());
        // The parent is fetched without plugins only to read its data. Without it no check context
        // can be built, so the page shows a reload tip and skips every check.
        if (parentView == null) {
            String errorMsg = ResManager.loadKDString("页面加载异常，请重新打开页面。", "VaInfoService_3",
                    "wtc-wtabm-business", new Object[0]);
            view.showTipNotification(errorMsg);
            return;
        }
        // The apply attribute copies the save operation of the parent bill, so the entry checks
        // use the same rules that saving the bill would apply.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view),
                parentView.getEntityId());
        applyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(view, true));
        applyAttr.setOpKey("save");
        DynamicObject billDy = parentView.getModel().getDataEntity(true);
        DynamicObjectCollection billEntries = billDy.getDynamicObjectCollection("entryentity");
        DynamicObject billEntry = null;
        // The matching parent row is attached only when it exists. For a new entry whose rowIndex
        // equals the current row count (for example index 2 with two rows), billEntry stays null.
        if (WTCCollections.isNotEmpty(billEntries) && billEntries.size() > rowIndex) {
           billEntry =  billEntries.get(rowIndex);
        }
        UnifyBillEntityCheckContext context = new UnifyBillEntityCheckContext(billDy, billEntry, rowIndex, "entryentity");
        applyAttr.setBillDys(WTCCollections.modifiableList(billDy));
        applyAttr.setBillEntityCheckContext(context);
        // The pre-holiday check is turned off explicitly while the entry is being edited.
        applyAttr.setCheckPreHoliday(false);
        VaEntityCheckService vaEntityCheckService = VaEntityCheckService.createService(vaInfoVo.getAttFileBoid(),
                ApplyBillCheckEnum.VACATIONFORM, model.getDataEntity(), VaInfoService.isNeedCheckAttFileAuth(view), applyAttr);
        // Even a successful base-info check can carry messages; the first one is shown as a tip
        // unless the page is in VIEW status.
        BillResponse billResponse = vaEntityCheckService.checkBaseSetBaseInfo();
        if (!CollectionUtils.isEmpty(billResponse.getMessage()) && status!= OperationStatus.VIEW){
            view.showTipNotification(billResponse.getMessage().get(0));
        }
        // If the base info fails, the later steps are skipped: the lactation controls, the
        // parent-row copy and the duration checks.
        if (!billResponse.isSuccess()) {
            return;
        }
        // Must-input flags depend on the check service's must-input list. For lactation this call
        // also cuts startdate and enddate down to midnight, and the lactation matching below reads
        // those trimmed dates.
        lactationControlInit(view,  vaEntityCheckService, isLactation);
        // Each part of the parent chain is checked before the entry collection is read, so a page
        // opened without a parent form, without entries or for a new row past them skips the copy.
        boolean entryIsNotEmpty = view.getParentView() != null && view.getParentView().getModel() != null
                && view.getParentView().getModel().getDataEntity() != null
                && view.getParentView().getModel().getDataEntity().containsProperty("entryentity")
                && WTCCollections.isNotEmpty(view.getParentView().getModel().getEntryEntity("entryentity"))
                && view.getParentView().getModel().getEntryEntity("entryentity").size() > rowIndex;
        if (entryIsNotEmpty) {
            DynamicObjectCollection entryEntity = view.getParentView().getModel().getEntryEntity("entryentity");
            // Copies values from the parent bill's row at rowIndex into this page's data entity,
            // so fields not set from the VO match the parent.
            BillCommonService.writeInfo2Model(entryEntity.get(vaInfoVo.getRowIndex()),
                view.getModel().getDataEntity());
        }
        // 单独处理不在岗的场景
        if (notLeave) {
            // Not-on-duty entries skip all duration validation: their displayed duration is reset
            // and the method ends here.
            notLeaveInit(view, vaInfoVo, isLactation);
            return;
        }
        // 单独处理哺乳假的场景
        if (isLactation) {
            // The matched lactation base set is the custom data of the base-set result; it is
            // needed both for the day-type cache and for birth-record matching.
            BillValidationResult baseSetResult = vaEntityCheckService.getBaseSetResult();
            if (!baseSetResult.isSuccess()) {
                view.showErrorNotification(baseSetResult.getTopErrorMsg());
                return;
            }
            DynamicObject matchBaseSet = (DynamicObject) baseSetResult.getCustomData();
            cacheBreastDateTypes(pageCache, matchBaseSet);

            // Matches birth records against the model's (now midnight) start and end dates and
            // stores the match, or a blank storage, in lactationtimejson.
            BillResponse lactationResponse = updateLactationResponse(vaInfoVo, view, matchBaseSet);
            if (!lactationResponse.isSuccess()) {
                view.showErrorNotification(lactationResponse.getMessage().get(0));
                return;
            }
            VaLactationTimeStorage timeStorage = (VaLactationTimeStorage) lactationResponse.getData();
            // A storage with zero fetuses, an empty born date or the " ~ " placeholder counts as
            // having no birth information. In that case the slot panel is hidden and the duration
            // checks are skipped, except in VIEW status, where the code carries on.
            if ((timeStorage.getFetuses() == 0 || WTCStringUtils.isEmpty(timeStorage.getBornDate())
                || " ~ ".equals(timeStorage.getBornDate())) && status != OperationStatus.VIEW) {
                view.showTipNotification(ResManager.loadKDString("核心人力云>人员信息>人员列表下，未找到员工的生育信息，请检查人事的生育信息。",
                    "VaInfoService_14", "wtc-wtabm-business", new Object[0]));
                view.setVisible(false, new String[]{"flexpanelap11"});
                return;
            }
            // 生育信息校验通过后，再设置时长时段信息
            view.setVisible(true, new String[]{"flexpanelap11"});
            // The duration summed from the details is checked first. Only if that passes is each
            // day's detail compared with the daily off time of the matched birth record.
            billResponse = vaEntityCheckService.checkApplyTime(data);
            if (billResponse.isSuccess()) {
                // 补充判断所有的明细的情况
                List<VaDetailPreviewVo> detailPreviewVos = vaInfoVo.getDetailList();
                billResponse = VaBillCheckService.checkSpecialTimes(timeStorage.getOffTimePerDay(), detailPreviewVos);
            }
        } else {
            // Other leave types check the stored totals unchanged and copy them into data for
            // display.
            billResponse = commonFillVaInfoVo(vaInfoVo, vaEntityCheckService, data);
        }
        // 起始日期无论校验是否成功都需要设置进去
        pageCache.put("startdate", WTCDateUtils.date2Str(vaInfoVo.getStartDate(), "yyyy-MM-dd"));
        pageCache.put("enddate", WTCDateUtils.date2Str(vaInfoVo.getEndDate(), "yyyy-MM-dd"));
        if (billResponse.isSuccess()) {
            model.setValue("unit", data.getUnit());
            model.setValue("vatime", data.getTimeByUnit());
            model.setValue("applytime", data.getDesc());
            // 设置必填项
            List<String> mustInput = vaEntityCheckService.getMustInput();
            // Any non-null special type makes the lactation reason field the target, not only
            // lactation; it becomes mandatory whenever the check service reports must-input
            // fields.
            FieldEdit control =
                    Objects.nonNull(vaTypeEnum) ? view.getControl("lactatreasontext") : view.getControl("reasontext");
            control.setMustInput(!CollectionUtils.isEmpty(mustInput));
            if (!CollectionUtils.isEmpty(billResponse.getMessage())) {
                view.showTipNotification(billResponse.getMessage().get(0));
            }
            // The repeat check needs the concrete VaAutoOperator to learn whether only start or
            // end times are compared.
            VaAutoOperator billAutoOperator = (VaAutoOperator)vaEntityCheckService.getBillAutoOperator();
            billResponse = checkBillRepeat(view, billAutoOperator, vaInfoVo);
            if (!billResponse.isSuccess() && status != OperationStatus.VIEW) {
                view.showTipNotification(billResponse.getMessage().get(0));
            }
            
        } else {
            // A failure with no message is silent, since there is nothing to show.
            if(CollectionUtils.isEmpty(billResponse.getMessage())){
                return;
            }
            if (status != OperationStatus.VIEW){
                view.showTipNotification(billResponse.getMessage().get(0));
            }
        }

    }
    
    /**
     * 不在岗的初始化数据获取
     *
     * @param view       视图模型
     * @param vaInfoVo   分录的Vo模型
     * @param isLactation 是否是哺乳假期
     */
    private static void notLeaveInit(IFormView view, VaInfoVo vaInfoVo, boolean isLactation) {
        // Only the unit is set, so vatime and applytime come from a result with no day or hour
        // values.
        BillApplyTimeResult data = new BillApplyTimeResult();
        data.setUnit(vaInfoVo.getUnit());
        //生成的单据休假时段
        IDataModel model = view.getModel();
        model.setValue("unit", data.getUnit());
        model.setValue("vatime", data.getTimeByUnit());
        model.setValue("applytime", data.getDesc());
        if (isLactation) {
            // The label and lactationtimejson are rebuilt from the stored storage JSON so the
            // not-on-duty entry can still be saved with its lactation data.
            VaLactationTimeStorage lactationTimeStorage =
                    JSON.parseObject(vaInfoVo.getVaLactationTimeStorageJson(), VaLactationTimeStorage.class);
            Label label = view.getControl("lactationdesc");
            label.setText(VaKDStringHelper.lactationDesc(lactationTimeStorage.getFetuses(),
                    lactationTimeStorage.getBornDate(), lactationTimeStorage.getLactationEndDate(),
                    lactationTimeStorage.getOffTimePerDay()));
            // 便于保存
            view.getModel().setValue("lactationtimejson", JSON.toJSONString(lactationTimeStorage));
            // 不在岗时每日申请时长置零
            DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
            if (WTCCollections.isNotEmpty(entryEntity)) {
                // Each detail row's daily applied time is set to 0, so the grid agrees with the
                // reset total duration.
                for (int index = 0; index < entryEntity.size(); index++) {
                    model.setValue("perapplytime", 0, index);
                }
            }
        }
    }

    /**
     * 通用的跳过的情况下填充的参数
     *
     * @param vaInfoVo              公共参数类
     * @param vaEntityCheckService 校验类
     * @param data                  公共校验数据
     */
    private static BillResponse commonFillVaInfoVo(VaInfoVo vaInfoVo, VaEntityCheckService vaEntityCheckService,
            BillApplyTimeResult data) {
        // The check runs on a separate result object; data receives the same day, hour and unit
        // values afterwards whether or not the check passed, so the caller can display them.
        BillApplyTimeResult applyTime = new BillApplyTimeResult();
        applyTime.setValDay(vaInfoVo.getEntryVaTimeDay());
        applyTime.setValHour(vaInfoVo.getEntryVaTimeHour());
        applyTime.setUnit(vaInfoVo.getUnit());
        BillResponse billResponse = vaEntityCheckService.checkApplyTime(applyTime);
        data.setValDay(vaInfoVo.getEntryVaTimeDay());
        data.setValHour(vaInfoVo.getEntryVaTimeHour());
        data.setUnit(vaInfoVo.getUnit());
        return billResponse;
    }

    /**
     * 特殊哺乳假的填充
     *
     * @param model 数据模型
     * @param vaInfoVo   休假信息
     * @param data   申请时间数据
     * @param pageCache 页面缓存
     */
    private static void specialLactationFillVaInfoVo(IDataModel model, VaInfoVo vaInfoVo, BillApplyTimeResult data,
            IPageCache pageCache) {
        // 给出了特殊哺乳假的情况下，可以直接设置进去
        data.setUnit(vaInfoVo.getUnit());
        // Totals start at zero and add each detail's day and hour values. For example, two details
        // of 0.25 day / 2 hours give 0.5 day / 4 hours.
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal hour = BigDecimal.ZERO;
        List<VaDetailPreviewVo> detailPreviewVos = vaInfoVo.getDetailList();
        for (VaDetailPreviewVo detailPreviewVo : detailPreviewVos) {
            day = day.add(detailPreviewVo.getApplyTimeDay());
            hour = hour.add(detailPreviewVo.getApplyTimeHour());
        }
        data.setValHour(hour);
        data.setValDay(day);
        // 缓存明细，自定义方案时同时填充到分录
        pageCache.put("vaLactationApplyTimes", JSON.toJSONString(detailPreviewVos));
        BaseSetTimeBreastDayTypeEnum baseSetTimeBreastDayTypeEnum =
                BaseSetTimeBreastDayTypeEnum.getById(vaInfoVo.getSpecialVaMethod());
        // Only the custom breast-feeding day type copies the details into the entry grid.
        if (Objects.equals(BaseSetTimeBreastDayTypeEnum.CUSTOM, baseSetTimeBreastDayTypeEnum)) {
            fullVaInfoEntry(detailPreviewVos, model);
        }
    }

    /**
     * 根据页面数据构建哺乳假信息
     *
     * @param view             View
     * @param matchBaseSet 匹配的哺乳假方案
     * @return 响应模型
     */
    public static BillResponse updateLactationResponse(IFormView view, DynamicObject matchBaseSet) {
        // A minimal VO is enough for matching: the employee id for looking up birth records, and
        // the stored slot JSON for restoring the user's time slots. With no employee the id is
        // left unset.
        VaInfoVo vaInfoVo = new VaInfoVo();
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject employeeDy = dataEntity.getDynamicObject("employee");
        if (employeeDy != null) {
            vaInfoVo.setEmployeeId(employeeDy.getLong("id"));
        }
        vaInfoVo.setVaLactationTimeStorageJson(dataEntity.getString("lactationtimejson"));
        return updateLactationResponse(vaInfoVo, view, matchBaseSet);
    }

    /**
     * 根据休假方案和休假日期匹配哺乳假信息
     *
     * @param vaInfoVo             休假分录信息
     * @param view             数据模型
     * @param matchBaseSet 基础数据
     * @return 哺乳假方案
     */
    private static BillResponse updateLactationResponse(VaInfoVo vaInfoVo, IFormView view,
        DynamicObject matchBaseSet) {
        // Matching always uses the header start and end dates of the current model.
        Date startDate = view.getModel().getDataEntity().getDate("startdate");
        Date endDate = view.getModel().getDataEntity().getDate("enddate");
        BillResponse lactationResponse =
                buildVaLactationTimeStorageList(vaInfoVo, view, matchBaseSet, startDate, endDate);
        // 设置Json内容
        if (lactationResponse.isSuccess()) {
            // On failure a blank storage is written in place of the match, so slot times from an
            // earlier match are cleared.
            view.getModel().setValue("lactationtimejson", JSON.toJSONString(lactationResponse.getData()));
        } else {
            // 清空哺乳假的状态信息
            view.getModel().setValue("lactationtimejson", JSON.toJSONString(new VaLactationTimeStorage()));
        }
        return lactationResponse;
    }

    /**
     * 获取当前生效的哺乳假信息
     *
     * @param view
     *            视图
     * @param matchBaseSet
     *            休假方案
     * @return 哺乳假信息
     */
    public static VaLactationTimeStorage updateLactationInfo(IFormView view, DynamicObject matchBaseSet) {
        // Works like the public updateLactationResponse but returns the matched storage itself, or
        // a blank one when matching fails.
        VaInfoVo vaInfoVo = new VaInfoVo();
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject employeeDy = dataEntity.getDynamicObject("employee");
        if (employeeDy != null) {
            vaInfoVo.setEmployeeId(employeeDy.getLong("id"));
        }
        vaInfoVo.setVaLactationTimeStorageJson(dataEntity.getString("lactationtimejson"));
        BillResponse lactationResponse = updateLactationResponse(vaInfoVo, view, matchBaseSet);
        if (lactationResponse.isSuccess()) {
            return (VaLactationTimeStorage)lactationResponse.getData();
        }
        return new VaLactationTimeStorage();
    }

    /**
     * 展示哺乳假的情况，详细的参数信息
     *  @param vaInfoVo    休假分录的基础数据
     * @param view        数据模型
     * @param matchBaseSet 哺乳假方案方案
     */
    public static VaLactationTimeStorage buildVaLactationTimeStorageList(VaInfoVo vaInfoVo, IFormView view,
            DynamicObject matchBaseSet) {
        Date startDate = null;
        Date endDate = null;
        // 移动端取选中分录的日期，否则取表头日期
        if (view instanceof MobileBillView) {
            String entry =
                    view.getModel().getDataEntity().getBoolean("ischange") ? "entryentitychange" : "entryentity";
            EntryGrid entryGrid = view.getControl(entry);
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows != null && selectRows.length > 0) {
                DynamicObject entryDy = view.getModel().getDataEntity().
                        getDynamicObjectCollection("entryentity").get(selectRows[0]);
                startDate = entryDy.getDate("entrystartdate");
                endDate = entryDy.getDate("entryenddate");
            }
        } else {
            startDate = view.getModel().getDataEntity().getDate("startdate");
            endDate = view.getModel().getDataEntity().getDate("enddate");
        }
        BillResponse result = buildVaLactationTimeStorageList(vaInfoVo, view, matchBaseSet, startDate, endDate);
        // A failed match gives a blank storage instead of an error, so callers of this overload
        // never see the message.
        return result.isSuccess() ? (VaLactationTimeStorage)result.getData() : new VaLactationTimeStorage();
    }


    /**
     * 获取当前的休假生育信息，如果在哺乳时间范围内的情况下，只有一个范围，如果出现了在多个哺乳时间范围内的情况下，考虑跨多个周期进行计算。
     *
     * @param vaInfoVo   休假分录信息
     * @param view       视图
     * @param matchBaseSet 员工哺乳假基础设置信息
     */
    public static BillResponse buildVaLactationTimeStorageList(VaInfoVo vaInfoVo, IFormView view,
        DynamicObject matchBaseSet, Date startDate, Date endDate) {
        // Records are sorted by born date, newest first. Because the dates are yyyy-MM-dd strings,
        // string order matches date order, and the newest record becomes element 0, which several
        // fallbacks below return.
        List<VaLactationTimeStorage> lactationTimeStorageList =
                VaEntityCheckService.generateLactationInfoList(vaInfoVo.getEmployeeId(), matchBaseSet)
                        .stream()
                        .sorted(Comparator.comparing(VaLactationTimeStorage::getBornDate).reversed())
                        .collect(Collectors.toList());
        // 用户已设置的哺乳时段
        VaLactationTimeStorage timeStorage =
                JSON.parseObject(vaInfoVo.getVaLactationTimeStorageJson(), VaLactationTimeStorage.class);

        // No birth records yields success with a blank storage; the callers'
        // missing-birth-information checks decide what to show.
        if (lactationTimeStorageList.isEmpty()){
            return BillResponse.success(new VaLactationTimeStorage());
        }
        //只展示哺乳名称
        List<String> lactationList = new ArrayList<>(lactationTimeStorageList.size());
        for (VaLactationTimeStorage lactationTimeStorage : lactationTimeStorageList) {
            // Each record's description rounds the daily off time to two decimals with HALF_UP, so
            // 1.005 is shown as 1.01.
            lactationList.add(VaKDStringHelper.lactationDesc(lactationTimeStorage.getFetuses(),
                    lactationTimeStorage.getBornDate(), lactationTimeStorage.getLactationEndDate(),
                    lactationTimeStorage.getOffTimePerDay().setScale(2,RoundingMode.HALF_UP)));
        }
        Label label = view.getControl("lactationdesc");
        // All records are listed in the label, not only the one that matches the dates.
        label.setText(transferVacationInfoToString(lactationList));
        BillResponse lactationResponse =
            matchVaLactationTimeStorage(startDate, endDate, lactationTimeStorageList);
        // 如果设置过哺乳假的时段信息，则回显
        if (lactationResponse.isSuccess() && timeStorage != null) {
            VaLactationTimeStorage lactationTimeStorage = (VaLactationTimeStorage)lactationResponse.getData();
            lactationTimeStorage.setTimeStartOne(timeStorage.getTimeStartOne())
                    .setTimeEndOne(timeStorage.getTimeEndOne())
                    .setTimeStartTwo(timeStorage.getTimeStartTwo())
                    .setTimeEndTwo(timeStorage.getTimeEndTwo())
                    .setTimeStartThree(timeStorage.getTimeStartThree())
                    .setTimeEndThree(timeStorage.getTimeEndThree())
                    .setTimeStartFour(timeStorage.getTimeStartFour())
                    .setTimeEndFour(timeStorage.getTimeEndFour())
                    .setTimeStartFive(timeStorage.getTimeStartFive())
                    .setTimeEndFive(timeStorage.getTimeEndFive());
        }
        return lactationResponse;
    }

    /**
     * 将哺乳假信息的转化为字符串信息(如果多个，带有序号和换行)
     *
     * @param lactationList vacationDetailList
     * @return 字符串信息
     */
    private static String transferVacationInfoToString(List<String> lactationList) {
        // Empty input gives an empty string and a single entry is returned as it is. Two or more
        // are numbered and separated by newlines, for example ["A","B"] becomes "1.A\n2.B".
        if (lactationList == null || lactationList.isEmpty()) {
            return "";
        } else if (lactationList.size() == 1) {
            return lactationList.get(0);
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < lactationList.size(); i++) {
            result.append(i + 1).append(".").append(lactationList.get(i));
            if (i < lactationList.size() - 1) {
                result.append("\n");
            }
        }
        return result.toString();
    }
    /**
     * 在休假时间范围内，匹配的哺乳假区间
     *
     * @param startDate                  开始时间
     * @param endDate                    结束时间
     * @param lactationTimeStorageList 时间模型
     * @return 判断是否
     */
    public static BillResponse matchVaLactationTimeStorage(Date startDate, Date endDate,
        List<VaLactationTimeStorage> lactationTimeStorageList) {
        // A list counts as empty both when it has no elements and when its only element is a
        // placeholder without birth data.
        if (isLactationTimeStorageListEmpty(lactationTimeStorageList)) {
            // 如果为空的情况下，
            return BillResponse.success(new VaLactationTimeStorage());
        }
        // 如果开始时间和结束时间为空的情况下，直接取用第一个
        if (startDate == null || endDate == null) {
            // Without both dates no range can be checked, so the first record, the newest after
            // sorting, is used.
            return BillResponse.success(lactationTimeStorageList.get(0));
        }
        VaLactationTimeStorage startRange = null;
        VaLactationTimeStorage endRange = null;
        String errInfo = null;

        // Each record covers born date through lactation end date, and whether a date lies in it
        // is decided by WTCDateUtils.betweenDate. A record holding both dates wins at once;
        // otherwise the first record holding only the start and the first holding only the end are
        // kept.
        for (VaLactationTimeStorage range : lactationTimeStorageList) {
            Date rangeStart = WTCDateUtils.str2Date(range.getBornDate(), "yyyy-MM-dd");
            Date rangeEnd = WTCDateUtils.str2Date(range.getLactationEndDate(), "yyyy-MM-dd");

            boolean startInRange = WTCDateUtils.betweenDate(startDate, rangeStart, rangeEnd);
            boolean endInRange = WTCDateUtils.betweenDate(endDate, rangeStart, rangeEnd);

            if (startInRange && endInRange) {
                return BillResponse.success(range);
            } else if (startInRange) {
                if (startRange == null) {
                    startRange = range;
                }
            } else if (endInRange) {
                if (endRange == null) {
                    endRange = range;
                }
            }
        }

        // 处理跨范围的情况
        if (startRange != null && endRange != null) {
            Date startRangeEnd = WTCDateUtils.str2Date(startRange.getLactationEndDate(), "yyyy-MM-dd");
            Date endRangeStart = WTCDateUtils.str2Date(endRange.getBornDate(), "yyyy-MM-dd");
            if (startRangeEnd.after(endRangeStart)) {
                // 有交叉的话，设置一下参数（为了可以复用）
                endRange.setBornDate(startRange.getBornDate());
                return BillResponse.success(endRange);
            }
        }

        // Start covered but end not: the error names the gap from the end of the start record to
        // either the leave end or the next record's born date, whichever comes first.
        if (startRange != null && endRange == null) {
            // 找到下一个存在的哺乳假范围
            VaLactationTimeStorage nextRange = findNextRange(lactationTimeStorageList, startRange);
            if (nextRange != null) {
                Date minDate =
                    WTCDateUtils.getMinDate(endDate, WTCDateUtils.str2Date(nextRange.getBornDate(), "yyyy-MM-dd"));
                errInfo = getErrInfo(startRange.getLactationEndDate(),
                    WTCDateUtils.date2Str(minDate, "yyyy-MM-dd"));
            } else {
                errInfo = getErrInfo(startRange.getLactationEndDate(),
                    WTCDateUtils.date2Str(endDate, "yyyy-MM-dd"));
            }
        } else {
            // 从开始时间之后找最近的哺乳假范围
            VaLactationTimeStorage nextRangeFromStart =
                findNextRangeFromTime(lactationTimeStorageList, startDate);
            if (nextRangeFromStart != null) {
                // 返回结束时间和下一个开始时间中的更早时间
                Date minDate = WTCDateUtils.getMinDate(endDate,
                    WTCDateUtils.str2Date(nextRangeFromStart.getBornDate(), "yyyy-MM-dd"));
                errInfo =
                    getErrInfo(WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(minDate, "yyyy-MM-dd"));
                // The gap runs from the leave start to the earlier of the leave end and the next
                // record's born date. The newest record goes with the error as data, but callers
                // act only on the message.
                return BillResponse.error(lactationTimeStorageList.get(0),
                    Collections.singletonList(errInfo));
            }
            // 开始时间之后没有哺乳假范围，整个区间都不存在生育信息
            errInfo =
                getErrInfo(WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(endDate, "yyyy-MM-dd"));

        }
        // Reached when no record begins after the start, or after the start-record branch; the
        // whole requested span, or its uncovered tail, is reported.
        return BillResponse.error(lactationTimeStorageList.get(0),
            Collections.singletonList(errInfo));
    }

    /**
     * 找到下一个休假区间
     *
     * @param ranges       休假区间
     * @param currentRange 当前的区间
     * @return 特殊休假
     */
    private static VaLactationTimeStorage findNextRange(List<VaLactationTimeStorage> ranges,
        VaLactationTimeStorage currentRange) {
        // Of the other records born after the current end, the earliest born is the next one.
        Date currentRangeEnd = WTCDateUtils.str2Date(currentRange.getLactationEndDate(), "yyyy-MM-dd");
        return findNextRangeFromTime(ranges.stream().filter(range -> !range.equals(currentRange))
                .collect(Collectors.toList()), currentRangeEnd);
    }

    /**
     * 找到一个可以用的最近时间范围信息出来
     *
     * @param ranges 时间范围
     * @param time   休假开始时间
     * @return 最近的时间范围信息（时间大于该时间的最小值）
     */
    private static VaLactationTimeStorage findNextRangeFromTime(List<VaLactationTimeStorage> ranges, Date time) {
        // Among records born strictly after the given time, the one with the earliest born date is
        // returned. The Long.MAX_VALUE fallback in the comparator never applies, because the
        // filter has already removed unparseable dates.
        if (ranges == null || time == null) {
            return null;
        }
        return ranges.stream().filter(range -> {
            Date rangeStart = WTCDateUtils.str2Date(range.getBornDate(), "yyyy-MM-dd");
            return rangeStart != null &&  rangeStart.after(time);
        }).min(Comparator.comparing(r -> {
            Date rangeStart = WTCDateUtils.str2Date(r.getBornDate(), "yyyy-MM-dd");
            return rangeStart != null ? rangeStart : new Date(Long.MAX_VALUE);
        })).orElse(null);
    }

    /**
     * 判断哺乳假数据是否为空
     *
     * @param lactationTimeStorageList 哺乳假数据
     * @return 是否为空
     */
    private static boolean isLactationTimeStorageListEmpty(List<VaLactationTimeStorage> lactationTimeStorageList) {
        // Null and empty lists are empty. One record counts as empty when it has zero fetuses, an
        // empty born date or the " ~ " placeholder. Two or more records are never treated as
        // empty, even if all are placeholders.
        if (lactationTimeStorageList == null || lactationTimeStorageList.isEmpty()) {
            return true;
        }
        if (lactationTimeStorageList.size() == 1) {
            VaLactationTimeStorage storage = lactationTimeStorageList.get(0);
            return storage.getFetuses() == 0 || WTCStringUtils.isEmpty(storage.getBornDate())
                || " ~ ".equals(storage.getBornDate());
        }
        return false;
    }

    /**
     * 生成错误信息的展示
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @return 错误信息
     */
    private static String getErrInfo(String startDate, String endDate) {
        // Both arguments are already yyyy-MM-dd strings and fill the {0} and {1} placeholders of
        // the message.
        return ResManager.loadKDString("{0}至{1}之间不存在生育信息，无法申请哺乳假。", "VaInfoService_15",
                "wtc-wtabm-business", startDate, endDate);
    }

    /**
     * 初始化动态表单容器控件
     *
     * @param view View
     * @param timeStorage 哺乳假时段数据
     */
    public static void timeCustomRangeInit(IFormView view, VaLactationTimeStorage timeStorage) {
        // transformVaInfo returns an empty list for a null storage. In that case no slot control
        // is touched, and both cached lists are empty.
        List<VaInfoTimeFiledVo> voList = transformVaInfo(timeStorage);
        List<VaInfoTimeFiledVo> visibleList = new LinkedList<>();
        List<VaInfoTimeFiledVo> unVisibleList = new LinkedList<>();
        List<VaInfoTimeFiledVo> showList = new LinkedList<>();
        for (VaInfoTimeFiledVo vaInfoTimeFiledVo : voList) {
            // Each slot control gets its visibility and start/end values before it is sorted into
            // a list.
            initTimeRangeControl(vaInfoTimeFiledVo, view);
            // 展示区间和存入缓存区域是不同的。
            if (vaInfoTimeFiledVo.isVisible()) {
                visibleList.add(vaInfoTimeFiledVo);
                // Slots flagged visible go into the visible cache list. Only those for which
                // visible() also holds are shown in the entry grid.
                if (vaInfoTimeFiledVo.visible()) {
                    showList.add(vaInfoTimeFiledVo);
                }
            } else {
                unVisibleList.add(vaInfoTimeFiledVo);
            }
        }
        updateVisibleCache(view, visibleList, unVisibleList, timeStorage);
        // 展示区域是可以直接展示出来的，但是需要算上没有传入值的元素
        customerEntryShow(showList, view);
    }
    
    /**
     * 根据参数信息构建一个数据呈现形式出来
     *
     * @param view 模型信息
     * @param visibleList 可见区间
     * @param unVisibleList 不可见区域
     */
    public static void updateVisibleCache(IFormView view, List<VaInfoTimeFiledVo> visibleList, List<VaInfoTimeFiledVo> unVisibleList, VaLactationTimeStorage timeStorage){
        IPageCache pageCache = view.getPageCache();
        // The order of the combined list matters: buildVaLactationTimeStorage fills storage pairs
        // one to five by position, so visible slots come before hidden ones. If slot 3 is hidden
        // and slot 4 visible, slot 4's times go into the third pair.
        List<VaInfoTimeFiledVo> vos = new ArrayList<>(16);
        vos.addAll(visibleList);
        vos.addAll(unVisibleList);
        buildVaLactationTimeStorage(timeStorage, vos);
        Map<String, String> cache = new HashMap<>(16);
        cache.put("UNVISIBLE_LIST", JSON.toJSONString(unVisibleList));
        cache.put("VISIBLE_LIST", JSON.toJSONString(visibleList));
        String timeStorageJson = JSON.toJSONString(timeStorage);
        // The updated storage is written back to lactationtimejson, and both slot lists are
        // cached, so getVaInfoVoFromModel can rebuild the storage from the cache.
        view.getModel().setValue("lactationtimejson", timeStorageJson);
        pageCache.put(cache);
    }

    /**
     * 构建一个哺乳假相关时间信息对象
     *
     * @param timeStorage 被设置的原始变量
     * @param vos 哺乳假时间列表
     */
    private static void buildVaLactationTimeStorage(VaLactationTimeStorage timeStorage,
        List<VaInfoTimeFiledVo> vos) {
        // 这里采取魔术值了，五个时间没有办法自定义的情况下使用这种方式。
        if (vos.size() >= 5) {
            // The five pairs are written only when at least five slots are supplied; with fewer,
            // the storage is left unchanged.
            timeStorage.setTimeStartOne(vos.get(0).getTimeStart()).setTimeEndOne(vos.get(0).getTimeEnd())
                    .setTimeStartTwo(vos.get(1).getTimeStart()).setTimeEndTwo(vos.get(1).getTimeEnd())
                    .setTimeStartThree(vos.get(2).getTimeStart()).setTimeEndThree(vos.get(2).getTimeEnd())
                    .setTimeStartFour(vos.get(3).getTimeStart()).setTimeEndFour(vos.get(3).getTimeEnd())
                    .setTimeStartFive(vos.get(4).getTimeStart()).setTimeEndFive(vos.get(4).getTimeEnd());
        }
    }

    /**
     * 根据参数信息构建一个数据呈现形式出来
     *
     * @param view view
     * @param visibleList 可见区域信息
     * @param unVisibleList 不可见区域信息
     */
    public static void updateVisibleCache(IFormView view, List<VaInfoTimeFiledVo> visibleList,
            List<VaInfoTimeFiledVo> unVisibleList) {
        // Reads the storage from lactationtimejson and refreshes it with the slot lists given.
        VaLactationTimeStorage timeStorage = JSON.parseObject(
                view.getModel().getDataEntity().getString("lactationtimejson"), VaLactationTimeStorage.class);
        updateVisibleCache(view, visibleList, unVisibleList, timeStorage);
    }
    
    
    /**
     * 根据数据对于表单的内容进行初始化
     *
     * @param vaInfoTimeFiledVo 时间类型
     * @param view    数据视图模型
     */
    public static void initTimeRangeControl(VaInfoTimeFiledVo vaInfoTimeFiledVo, IFormView view) {
        IDataModel model = view.getModel();
        VaInfoTimeFieldEnum timeFieldEnum = vaInfoTimeFiledVo.getTimeFieldEnum();
        // The slot enum's controlKey names a TimeRangeEdit, and its start and end field keys
        // receive the slot's stored times.
        TimeRangeEdit edit = view.getControl(timeFieldEnum.controlKey);
        // 设置可见性与起止时间
        view.setVisible(vaInfoTimeFiledVo.isVisible(), timeFieldEnum.controlKey);
        model.setValue(edit.getStartDateFieldKey(), vaInfoTimeFiledVo.getTimeStart());
        model.setValue(edit.getEndDateFieldKey(), vaInfoTimeFiledVo.getTimeEnd());
    }
    
    /**
     * 转换哺乳假时段信息（前两项默认可见）
     *
     * @param timeStorage 时间
     * @return 返回时间
     */
    private static List<VaInfoTimeFiledVo> transformVaInfo(VaLactationTimeStorage timeStorage) {
        if (timeStorage == null) {
            return Collections.emptyList();
        }
        List<VaInfoTimeFiledVo> resList = new ArrayList<>(16);
        // One VO is made for each slot enum in the form's slot list, in that list's order.
        for (VaInfoTimeFieldEnum fieldEnum : WtabmVaInfoConstants.FORM_VIEW_TIME_RANGE_FILED_LIST) {
            resList.add(toTimeFiledVo(fieldEnum, timeStorage));
        }
        return resList;
    }
    
    private static VaInfoTimeFiledVo toTimeFiledVo(VaInfoTimeFieldEnum vaInfoTimeFieldEnum,
                                                 VaLactationTimeStorage timeStorage) {
        VaInfoTimeFiledVo vo = new VaInfoTimeFiledVo();
        vo.setTimeFieldEnum(vaInfoTimeFieldEnum);
        switch (vaInfoTimeFieldEnum) {
            case TIME_FIELD_1:
                // Slots one and two are always visible.
                return vo.setTimeStart(timeStorage.getTimeStartOne())
                        .setTimeEnd(timeStorage.getTimeEndOne())
                        .setVisible(true);
            case TIME_FIELD_2:
                return vo.setTimeStart(timeStorage.getTimeStartTwo())
                        .setTimeEnd(timeStorage.getTimeEndTwo())
                        .setVisible(true);
            case TIME_FIELD_3:
                // For slots three to five, vo.visible() is evaluated after the chained setters
                // have stored the times, so visibility depends on this slot's own start and end
                // values.
                return vo.setTimeStart(timeStorage.getTimeStartThree())
                        .setTimeEnd(timeStorage.getTimeEndThree())
                        .setVisible(vo.visible());
            case TIME_FIELD_4:
                return vo.setTimeStart(timeStorage.getTimeStartFour())
                        .setTimeEnd(timeStorage.getTimeEndFour())
                        .setVisible(vo.visible());
            case TIME_FIELD_5:
                return vo.setTimeStart(timeStorage.getTimeStartFive())
                        .setTimeEnd(timeStorage.getTimeEndFive())
                        .setVisible(vo.visible());
            // Any enum value outside the five slots gives null.
            default:
                return null;
        }
    }
    
    /**
     * 分录中内容呈现
     *
     * @param showCol 需要显示的内容
     * @param view    单据数据模型
     */
    public static void customerEntryShow(List<VaInfoTimeFiledVo> showCol, IFormView view) {
        Set<Integer> showIndexes = new HashSet<>(5);
        for (VaInfoTimeFiledVo vaInfoTimeFiledVo : showCol) {
            // The position of each shown slot in the form slot list is used as a position in the
            // entry column list, so the two constant lists must line up. If the shown slots sit at
            // positions 0 and 2, entry columns 0 and 2 become visible and the others are hidden.
            showIndexes.add(WtabmVaInfoConstants.FORM_VIEW_TIME_RANGE_FILED_LIST.indexOf(vaInfoTimeFiledVo.getTimeFieldEnum()));
        }
        // 分录仅需要展示出来即可
        for (int i = 0; i < WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.size(); i++) {
            VaInfoTimeFieldEnum vaInfoTimeFieldEnum = WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.get(i);
            // 对于不需要展示的直接进行隐藏就OK
            // With nothing to show, the first two entry columns are made visible.
            view.setVisible(showIndexes.contains(i) || showCol.isEmpty() && i < 2, vaInfoTimeFieldEnum.controlKey);
        }
    }
    
    /**
     * 当前的数据是否会重复校验
     *
     * @param view           模型视图
     * @param vaAutoOperator 公共基础校验
     * @param vo             传参辅助类
     * @return 是否校验成功，不成功是重复的
     */
    public static BillResponse checkBillRepeat(IFormView view, VaAutoOperator vaAutoOperator, VaInfoVo vo) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // Without the parent bill there is nothing to compare against, so the reload tip is
        // returned as an error.
        IFormView parentView = view.getViewNoPlugin(formShowParameter.getParentPageId());
        if (parentView == null) {
            String errorMsg = ResManager.loadKDString("页面加载异常，请重新打开页面。", "VaInfoService_3",
                    "wtc-wtabm-business", new Object[0]);
            return BillResponse.error("", Collections.singletonList(errorMsg));
        }
        // 单据中所有的子集
        DynamicObject billDyn = parentView.getModel().getDataEntity(true);
        String actionId = null;
        if(formShowParameter.getCloseCallBack()!=null){
            actionId =  formShowParameter.getCloseCallBack().getActionId();
        }
        // A close callback with action id newentry means this entry is new and is appended;
        // otherwise the row at rowIndex is replaced.
        OperationStatus status = OperationStatus.EDIT;
        if (StringUtils.equalsAny(actionId, "newentry")) {
            status = OperationStatus.ADDNEW;
        }
        // The check runs on a copy of the parent bill that holds the edited entry, so the parent's
        // data is not changed.
        DynamicObject bill = generateVaApplyBill(billDyn, vo, status, null);
        ArrayList<DynamicObject> dyList = Lists.newArrayList(bill);
        VaBillRepeatService repeatService = new VaBillRepeatService();
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        unifyBillApplyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(view, true));
        unifyBillApplyAttr.setOpKey("save");
        VaRepeatExtensionParam vaRepeatParam = new VaRepeatExtensionParam(dyList, unifyBillApplyAttr);
        // The edit index tells the repeat service which row of the copied bill is the one being
        // edited.
        vaRepeatParam.setUseStartOrEnd(vaAutoOperator.isUseStartOrEnd());
        vaRepeatParam.setEditIndex(vo.getRowIndex());
        String billStyle = parentView.getModel().getDataEntity().getString("billstyle");
        BillFailInfo billFailInfo = new BillFailInfo(WTCCollections.modifiableEmptyMap());
        // Bills opened in the single-page style skip the staging repeat check and go straight to
        // the history check.
        if (!WTCStringUtils.equals(billStyle, BillOpenStyleEnum.SINGLE.getCode())){
            billFailInfo = repeatService.checkStagingBillRepeat(vaRepeatParam);
        }
        // The history check runs only after the staging check finds nothing, and its message is
        // looked up by the bill id.
        if (billFailInfo.getErrorInfos().isEmpty()) {
            billFailInfo = repeatService.checkHisBillRepeat(vaRepeatParam);
            if (billFailInfo.getErrorInfos().isEmpty()) {
                return BillResponse.success();
            } else {
                return BillResponse.error(null,
                    Collections.singletonList(billFailInfo.getErrorInfos().get(billDyn.getLong("id"))));
            }
        }
        // A staging conflict is reported through its top error message.
        return BillResponse.emptyIsSuccess(billFailInfo.getBillValidationResult().getTopErrorMsg());
    }
    
    /**
     * 复制目前的单据，并写入当前编辑的休假分录
     *
     * @param billDyn   需要处理的单据
     * @param vaInfoVo  单据参数
     * @param status 休假单状态
     * @param matchRule 匹配规则
     * @return 需要处理的单据
     */
    public static DynamicObject generateVaApplyBill(DynamicObject billDyn, VaInfoVo vaInfoVo, OperationStatus status,
                                                    DynamicObject matchRule) {
        
        // A fresh instance of the same type gets all bill values, but keeps the original id, so
        // services that look the bill up by id see the same bill.
        DynamicObject copiedBill = new DynamicObject(billDyn.getDynamicObjectType());
        HRDynamicObjectUtils.copy(billDyn, copiedBill);
        // 保持主键ID一致
        copiedBill.set("id", billDyn.getLong("id"));
        DynamicObjectCollection billEntries = copiedBill.getDynamicObjectCollection("entryentity");
        // 清空默认的条目
        billEntries.clear();
        // 插入真实的休假数据
        DynamicObjectCollection billEntryList = billDyn.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : billEntryList) {
            DynamicObject copiedEntry = billEntries.addNew();
            HRDynamicObjectUtils.copy(entry, copiedEntry);
            copiedEntry.set("id", entry.getLong("id"));
        }
        // 分录生成的内容信息
        DynamicObject entry;
        // Single-page bills keep one entry: one is added if none exists, otherwise the row at
        // rowIndex is reused. Other styles append a row for ADDNEW and replace the row at rowIndex
        // otherwise.
        if (WTCStringUtils.equals(BillOpenStyleEnum.SINGLE.getCode(), vaInfoVo.getBillStyle())){
            // 单页的情况下仅允许一个entry进行填充
            if (WTCCollections.isEmpty(billEntries)) {
                entry = billEntries.addNew();
            } else {
                entry = billEntries.get(vaInfoVo.getRowIndex());
            }
        } else if (status == OperationStatus.ADDNEW) {
            // 新增状态下是添加一个新的分录进入
            entry = billEntries.addNew();
        } else {
            // 编辑状态下，更新其中的某一个分录
            entry = billEntries.get(vaInfoVo.getRowIndex());
        }
        // genEntryEntities writes the VO's fields into the chosen entry; the header range is then
        // widened to cover it.
        VaApplyService.genEntryEntities(vaInfoVo, entry);
        Date entryStart = entry.getDate("entrystartdate");
        Date entryEnd = entry.getDate("entryenddate");
        // The header start only moves earlier and the end only later. A header running day 10 to
        // day 12 with an entry from day 8 to day 11 becomes day 8 to day 12.
        if (copiedBill.getDate("startdate") == null
            || (entryStart != null && copiedBill.getDate("startdate").after(entryStart))) {
            copiedBill.set("startdate", entryStart);
        }
        if (copiedBill.getDate("enddate") == null
            || (entryEnd != null && copiedBill.getDate("enddate").before(entryEnd))) {
            copiedBill.set("enddate", entryEnd);
        }
        // 保持分录主键ID一致
        entry.set("id", vaInfoVo.getId());
        if (matchRule != null) {
            entry.set("isdisposable", matchRule.getBoolean("isdisposable"));
        }
        // 明细数据，首先将原有数据据进行删除
        DynamicObjectCollection dateSplitEntries = copiedBill.getDynamicObjectCollection("datesplitentry");
        // Split rows are rebuilt for this entry only: its old rows are removed by vaentryid, and
        // rows of other entries are kept.
        List<DynamicObject> filteredResult = dateSplitEntries.stream()
            .filter(dateSplitEntry -> dateSplitEntry.getLong("vaentryid")
                != vaInfoVo.getId())
            .collect(Collectors.toList());
        dateSplitEntries.clear();
        dateSplitEntries.addAll(filteredResult);
        // 注入明细
        BillApplyTimeResult timeResult = vaInfoVo.getTimeResult();
        // One split row is added per daily detail of the time result; without a time result or
        // details the entry has no split rows.
        if (timeResult != null && WTCCollections.isNotEmpty(timeResult.getDayTimeDetails())) {
            for (BillApplyDayTime dayTimeDetail : timeResult.getDayTimeDetails()) {
                DynamicObject dateSplitEntry = dateSplitEntries.addNew();
                dateSplitEntry.set("vaentryid", vaInfoVo.getId());
                dateSplitEntry.set("splitdate", dayTimeDetail.getRosterDate());
                dateSplitEntry.set("splittimehour", dayTimeDetail.getValHour());
                dateSplitEntry.set("splittimeday", dayTimeDetail.getValDay());
            }
        }
        return copiedBill;
    }
    
    /**
     * 试冻结扣减数据
     *
     * @param billDyn 需要处理的单据
     * @param index   当前的下标
     * @return 扣除结果，对于一页面的情况下仅需要获取第一条即可
     */
    public FrozenResult tryFrozen(VaEntityCheckService checkService, DynamicObject billDyn, int index) {
        LOG.info("【PC休假申请分录编辑页】调用试扣减校验定额定额假接口开始.");
        // The trial runs on a copy. When index is in range only that entry is kept; otherwise
        // every entry is frozen.
        DynamicObject newBillDyn = this.copyAndNewDynamicObject(billDyn);
        DynamicObjectCollection newBillCollDyns = newBillDyn.getDynamicObjectCollection("entryentity");
        if (newBillCollDyns.size() > index) {
            DynamicObject dynamicObject = newBillCollDyns.get(index);
            newBillCollDyns.clear();
            newBillCollDyns.add(dynamicObject);
        }
        WtcAbstractUnityBillAutoOperator billAutoOperator = checkService.getBillAutoOperator();
        // The freeze runs with the TRYFROZEN mode, using the operator obtained from the check
        // service.
        return VaBaseService.getInstance()
                .freezeVAQuota(newBillDyn, "TRYFROZEN", (VaAutoOperator)billAutoOperator);
    }
    
    /**
     * 拷贝单据对象生成新的单据对象
     *
     * @param billDyn 源单据对象
     * @return 新单据对象
     */
    private DynamicObject copyAndNewDynamicObject(DynamicObject billDyn) {
        // The new bill keeps the source id. Its entry collection is cleared and then given the
        // source's entry rows, so later changes to the collection itself do not affect the source
        // bill's collection.
        DynamicObject newBillDyn = (DynamicObject) billDyn.getDynamicObjectType().createInstance();
        HRDynamicObjectUtils.copy(billDyn, newBillDyn);
        newBillDyn.set("id", billDyn.getLong("id"));
        DynamicObjectCollection billCollDyns = billDyn.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection newBillCollDyns = newBillDyn.getDynamicObjectCollection("entryentity");
        // 清理并添加源单据的分录
        newBillCollDyns.clear();
        newBillCollDyns.addAll(billCollDyns);
        return newBillDyn;
    }

    /**
     * 将SHOWPARAM中的内容全部转换
     *
     * @param view 单据视图
     * @return 除休假时间外所需要的参数信息
     */
    public static VaInfoVo getVaInfoVoFromShowParam(IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // VA_INFO_VO is a Base64 Java-serialized VaInfoVo; a missing or empty value returns a new
        // empty VO.
        String vaInfoVoStr = (String)customParams.get("VA_INFO_VO");
        if (WTCStringUtils.isEmpty(vaInfoVoStr)) {
            return new VaInfoVo();
        }
        return (VaInfoVo) SerializationUtils.deSerializeFromBase64(vaInfoVoStr);
    }

    /**
     * 从页面模型中构建休假分录信息
     *
     * @param view       单据视图
     * @param timeResult 申请时长结果
     * @return 休假分录信息
     */
    public static VaInfoVo getVaInfoVoFromModel(IFormView view, BillApplyTimeResult timeResult) {
        // 主要是用于代理一部分的信息。
        VaInfoVo originalVaInfo = getVaInfoVoFromShowParam(view);
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setBillStyle(originalVaInfo.getBillStyle());
        vaInfoVo.setId(dataEntity.getLong("id"));
        // 由于进行了明细生成，对于原有的可用时长这里就不进行赋值了。
        vaInfoVo.setEntryValidTimeDay(BigDecimal.ZERO);
        vaInfoVo.setEntryValidTimeHour(BigDecimal.ZERO);
        vaInfoVo.setAttFileBoid(dataEntity.getLong("attfileboid"));
        vaInfoVo.setRowIndex(dataEntity.getInt("rowindex"));
        vaInfoVo.setEmployeeId(dataEntity.getLong("employee.id"));
        vaInfoVo.setEndDate(dataEntity.getDate("enddate"));
        vaInfoVo.setStartDate(dataEntity.getDate("startdate"));
        vaInfoVo.setVacationType(dataEntity.getLong("vacationtype.id"));
        vaInfoVo.setVacationName(dataEntity.getString("vacationtype.name"));
        // The duration starts from the timeResult passed in; cached lactation details below may
        // replace it.
        vaInfoVo.setEntryVaTimeDay(timeResult.getValDay());
        vaInfoVo.setEntryVaTimeHour(timeResult.getValHour());
        vaInfoVo.setUnit(timeResult.getUnit());
        vaInfoVo.setApplyTime(timeResult.getTimeByUnit());
        vaInfoVo.setTimeResult(timeResult);
        vaInfoVo.setEntryReason(dataEntity.getString("reasontext"));
        vaInfoVo.setEndMethod(dataEntity.getString("endmethod"));
        vaInfoVo.setStartMethod(dataEntity.getString("startmethod"));
        vaInfoVo.setOwnDate(dataEntity.getDate("owndate"));
        vaInfoVo.setParentBillId(dataEntity.getLong("parentid"));
        vaInfoVo.setEntryParentId(dataEntity.getLong("entryparentid"));
        // 从页面缓存中获取VaNonQtApplyCache信息
        WTCPageCache pageCache = new WTCPageCache(view.getPageCache());
        String nonQtApplyCache = pageCache.get("WTABM_CACHENONAPPLY");
        if (StringUtils.isNotEmpty(nonQtApplyCache)) {
            List<VaNonQtApplyCache> caches = (List<VaNonQtApplyCache>) SerializationUtils.deSerializeFromBase64(nonQtApplyCache);
            vaInfoVo.setNonQtApplyCaches(caches);
        }
        List<VaInfoTimeFiledVo> vos = new ArrayList<>(16);
        // 基础的时间数据
        String visibleList = pageCache.get("VISIBLE_LIST");
        String unVisibleList = pageCache.get("UNVISIBLE_LIST");
        // Slot VOs are rebuilt only when both cached lists are present, and always in
        // visible-then-hidden order, matching updateVisibleCache.
        if (WTCStringUtils.isNotEmpty(visibleList) && WTCStringUtils.isNotEmpty(unVisibleList)) {
            vos.addAll(JSON.parseArray(visibleList, VaInfoTimeFiledVo.class));
            vos.addAll(JSON.parseArray(unVisibleList, VaInfoTimeFiledVo.class));
        }
        // 哺乳假时段信息
        VaLactationTimeStorage timeStorage =
            JSON.parseObject(view.getModel().getDataEntity().getString("lactationtimejson"), VaLactationTimeStorage.class);
        // A storage whose daily off time is non-zero is treated as lactation: the lactation reason
        // replaces the general reason, and the slot pairs are refreshed from the cached lists.
        if (timeStorage != null && BigDecimal.ZERO.compareTo(timeStorage.getOffTimePerDay()) != 0) {
            vaInfoVo.setEntryReason(dataEntity.getString("lactatreasontext"));
            buildVaLactationTimeStorage(timeStorage, vos);
        }
        // The storage is serialized even when it could not be parsed, so the VO always carries
        // this value.
        vaInfoVo.setVaLactationTimeStorageJson(JSON.toJSONString(timeStorage));
        vaInfoVo.setSpecialVaType(dataEntity.getString("spvacationtype"));
        DynamicObject vaLactationType = dataEntity.getDynamicObject("valactattype");
        if (Objects.nonNull(vaLactationType)) {
            vaInfoVo.setSpecialVaMethod(vaLactationType.getLong("id"));
        }
        String applyTimes = pageCache.get("vaLactationApplyTimes");
        // Cached details win over the totals passed in, and the caller's timeResult is changed
        // too. For example, three details of 0.5 day / 4 hours set it to 1.5 days / 12 hours.
        if (applyTimes != null) {
            vaInfoVo.setDetailList(JSON.parseArray(applyTimes, VaDetailPreviewVo.class));
            if (vaInfoVo.getDetailList() != null) {
                BigDecimal day = BigDecimal.ZERO;
                BigDecimal hour = BigDecimal.ZERO;
                for (VaDetailPreviewVo detailPreviewVo : vaInfoVo.getDetailList()) {
                    day = day.add(detailPreviewVo.getApplyTimeDay());
                    hour = hour.add(detailPreviewVo.getApplyTimeHour());
                }
                timeResult.setValDay(day);
                timeResult.setValHour(hour);
                vaInfoVo.setEntryVaTimeDay(day);
                vaInfoVo.setEntryVaTimeHour(hour);
                vaInfoVo.setApplyTime(timeResult.getTimeByUnit());
            }
        }
        return vaInfoVo;
    }
    
    /**
     * 当日期发生改变的情况下，触发生成最新的休假明细数据
     *
     * @param startdate 开始时间
     * @param enddate   结束时间
     */
    public static void calculateVaInfoDetail(IFormView view, Date startdate, Date enddate, VaEntityCheckService vaEntityCheckService) {
        IPageCache pageCache = view.getPageCache();
        IDataModel model = view.getModel();
        BillApplyTimeResult result = new BillApplyTimeResult();
        // Reading the VO from the model refreshes the slot pairs from the page cache. Writing that
        // JSON back first lets updateLactationResponse restore the latest slots onto the matched
        // record.
        VaInfoVo voFromModel = getVaInfoVoFromModel(view, result);
        // 传入的参数信息，添加上
        model.setValue("lactationtimejson", voFromModel.getVaLactationTimeStorageJson());
        // 固定的参数信息
        BillValidationResult baseSetResult = vaEntityCheckService.getBaseSetResult();
        // Without a valid base set, no birth records or units can be looked up, so an error is
        // shown and nothing is recalculated.
        if (!baseSetResult.isSuccess()) {
            view.showErrorNotification(baseSetResult.getTopErrorMsg());
            return;
        }
        DynamicObject baseSetDy = (DynamicObject) baseSetResult.getCustomData();
        BillResponse lactationResponse = updateLactationResponse(view, baseSetDy);
        if (!lactationResponse.isSuccess()) {
            view.showErrorNotification(lactationResponse.getMessage().get(0));
            return;
        }
        VaLactationTimeStorage timeStorage = (VaLactationTimeStorage)lactationResponse.getData();
        // Same missing-birth-information rule as in initPageForEdit, applied here in every status:
        // the slot panel is hidden and the details are not regenerated.
        if (timeStorage.getFetuses() == 0 || StringUtils.isEmpty(timeStorage.getBornDate())
            || " ~ ".equals(timeStorage.getBornDate())) {
            view.showTipNotification(
                ResManager.loadKDString("核心人力云>人员信息>人员列表下，未找到员工的生育信息，请检查人事的生育信息。", "VaInfoService_14",
                    "wtc-wtabm-business", new Object[0]));
            view.setVisible(false, new String[]{"flexpanelap11"});
            return;
        }
        // 生育信息校验通过后，再设置时长时段信息
        view.setVisible(true, new String[]{"flexpanelap11"});
        // 数据合法性检查
        Date lactationEnd = WTCDateUtils.str2Date(timeStorage.getLactationEndDate(), "yyyy-MM-dd");
        Date bornDate = WTCDateUtils.str2Date(timeStorage.getBornDate(), "yyyy-MM-dd");
        // Checks the new leave dates against the matched record's born date and lactation end date
        // before any details are generated.
        BillResponse response = VaEntityCheckService.getDateRangeTips(startdate, enddate, lactationEnd, bornDate);
        if (!response.isSuccess()) {
            view.showTipNotification(response.getMessage().get(0));
            return;
        }
        // The unit comes from the base set, so the totals shown below use the base set's unit.
        result.setUnit(baseSetDy.getString("unit"));
        // 生成休假明细
        response = vaEntityCheckService.genVaSubEntity(true, new DynamicObjectCollection());
        if (!response.isSuccess()) {
            view.showTipNotification(response.getMessage().get(0));
            return;
        }
        List<VaDetailPreviewVo> detailPreviewVos = (List<VaDetailPreviewVo>)response.getData();
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal hour = BigDecimal.ZERO;
        for (VaDetailPreviewVo detailPreviewVo : detailPreviewVos) {
            day = day.add(detailPreviewVo.getApplyTimeDay());
            hour = hour.add(detailPreviewVo.getApplyTimeHour());
        }
        // 补充判断所有的明细的情况
        BillResponse billResponse = VaBillCheckService.checkSpecialTimes(timeStorage.getOffTimePerDay(), detailPreviewVos);
        if (billResponse.isSuccess()) {
            result.setValDay(day);
            result.setValHour(hour);
            model.setValue("vatime", result.getTimeByUnit());
            model.setValue("unit", result.getUnit());
            model.setValue("applytime", result.getDesc());
            fullVaInfoEntry(detailPreviewVos, model);
            if (PreDataVaBaseSet.PD_CUSTOM.equals(voFromModel.getSpecialVaMethod())) {
                EntryGrid entryGrid = view.getControl("entryentity");
                // 跳转到明细页面
                entryGrid.setPageIndex(1);
            }
            // The new details replace the cached ones, so the next getVaInfoVoFromModel sums
            // these.
            pageCache.put("vaLactationApplyTimes", JSON.toJSONString(detailPreviewVos));
        } else {
            view.showTipNotification(billResponse.getMessage().get(0));
        }
    }

    /**
     * 根据休假类型的不同构建内容
     *
     * @param vaInfoVo
     *            分录信息
     * @param rangeTypeEnum
     *            控件类型
     * @return 对应的时间类型
     */
    public static WtcTimeRangeModel initWtcTimeRangeModel(VaInfoVo vaInfoVo, WtcTimeRangeTypeEnum rangeTypeEnum) {
        // A null VO is refused with a business exception instead of producing an empty control.
        if (vaInfoVo == null) {
            throw new KDBizException(ResManager.loadKDString("分录信息不可为空。", "VaInfoService_12",
                "wtc-wtabm-business", new Object[0]));
        }
        WtcTimeRangeModel wtcTimeRangeModel = new WtcTimeRangeModel();
        WtcTimeRangeArgsModel args = new WtcTimeRangeArgsModel();
        // 控件状态
        args.setType(rangeTypeEnum.value);
        List<String> dates = new ArrayList<>();
        // The button type and both methods are codes looked up from the VO's method values.
        args.setBtnType(WtcTimeRangeBtnTypeEnum.getCodeByValue(vaInfoVo.getStartMethod()));
        args.setStartMethod(WtcTimeRangeBtnTypeEnum.getCodeByValue(vaInfoVo.getStartMethod()));
        args.setEndMethod(WtcTimeRangeBtnTypeEnum.getCodeByValue(vaInfoVo.getEndMethod()));
        wtcTimeRangeModel.setEvent(WtcTimeRangeEventEnum.INIT.value);
        wtcTimeRangeModel.setArgs(args);
        wtcTimeRangeModel.setTimestamp(new Date().getTime());
        args.setDate(dates);
        // With neither date set, the control receives two null dates, but the apply-time type
        // settings are still loaded.
        if (vaInfoVo.getStartDate() == null && vaInfoVo.getEndDate() == null) {
            dates.add(null);
            dates.add(null);
            // 初始化休假时间类型
            handleApplyTimeType(vaInfoVo, args);
            return wtcTimeRangeModel;
        }
        String startDateStr = null;
        String endDateStr = null;
        // Day and half-day methods send dates as yyyy-MM-dd. Other methods send yyyy-MM-dd HH:mm,
        // so a time-based start keeps its minutes.
        if (StringUtils.equalsAny(vaInfoVo.getStartMethod(), WtcTimeRangeBtnTypeEnum.DAY.value,
            WtcTimeRangeBtnTypeEnum.HALF_UP.value, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
            if (vaInfoVo.getStartDate() != null) {
                startDateStr = WTCDateUtils.date2Str(vaInfoVo.getStartDate(), "yyyy-MM-dd");
            }
            if (vaInfoVo.getEndDate() != null) {
                endDateStr = WTCDateUtils.date2Str(vaInfoVo.getEndDate(), "yyyy-MM-dd");
            }
        } else {
            if (vaInfoVo.getStartDate() != null) {
                startDateStr = WTCDateUtils.date2Str(vaInfoVo.getStartDate(), "yyyy-MM-dd HH:mm");
            }
            if (vaInfoVo.getEndDate() != null) {
                endDateStr = WTCDateUtils.date2Str(vaInfoVo.getEndDate(), "yyyy-MM-dd HH:mm");
            }
        }
        dates.add(startDateStr);
        dates.add(endDateStr);
        // 初始化休假时间类型
        handleApplyTimeType(vaInfoVo, args);
        return wtcTimeRangeModel;
    }

    /**
     * 初始化休假时间类型
     *
     * @param vaInfoVo 分录信息
     * @param args     初始化参数
     */
    private static void handleApplyTimeType(VaInfoVo vaInfoVo, WtcTimeRangeArgsModel args) {
        WtcTimeRangeControlService controlService = WtcTimeRangeControlService.getInstance();
        ApplyTimeTypeParam applyTimeTypeParam = new ApplyTimeTypeParam();
        // The apply-time type and jump step are read from the vacation type's applytimetype and
        // jumpstep fields for this type and attendance file.
        applyTimeTypeParam.setEntity("wtbd_vacationtype");
        applyTimeTypeParam.setApplyTimeTypeField("applytimetype");
        applyTimeTypeParam.setJumpStepField("jumpstep");
        applyTimeTypeParam.setTypeId(vaInfoVo.getVacationType());
        applyTimeTypeParam.setAttFileBoId(vaInfoVo.getAttFileBoid());
        applyTimeTypeParam.setOriStartTime(vaInfoVo.getStartDate());
        applyTimeTypeParam.setOriEndTime(vaInfoVo.getEndDate());
        applyTimeTypeParam.setOriStartBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(vaInfoVo.getStartMethod()));
        applyTimeTypeParam.setOriEndBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(vaInfoVo.getEndMethod()));
        // The original times and button types are passed so the service can set the control's data
        // from them, together with the vacation bill's disable tip.
        applyTimeTypeParam.setDisableTip(controlService.getDisableTip(BillTypeEnum.VACATIONBILL.getBillName()));
        controlService.setApplyTimeTypeData(applyTimeTypeParam, args);
    }

    /**
     * 将数据重新的展示到哺乳假的分录中。
     *
     * @param detailPreviewVos 展示
     * @param dataModel        原始的数据模型
     */
    public static void fullVaInfoEntry(List<VaDetailPreviewVo> detailPreviewVos, IDataModel dataModel) {
        // 去除原有的数据
        dataModel.deleteEntryData("entryentity");
        AbstractFormDataModel model = (AbstractFormDataModel)dataModel;
        TableValueSetter tvs = new TableValueSetter();
        // Values are collected in a TableValueSetter between beginInit and endInit and added in
        // one batchCreateNewEntryRow call; this needs the model to be an AbstractFormDataModel.
        model.beginInit();
        for (int index = 0; index < detailPreviewVos.size(); index++) {
            VaDetailPreviewVo vaDetailPreviewVo = detailPreviewVos.get(index);
            tvs.set("vaperdate", vaDetailPreviewVo.getDate(), index);
            List<VaDetailItemPreviewVo> itemVos = vaDetailPreviewVo.getItemVos();
            // Entry slot enums are keyed by their index in a TreeMap; the first enum wins when two
            // share an index. The map is rebuilt for every detail.
            TreeMap<Integer, VaInfoTimeFieldEnum> fieldEnumMap =
                    WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.stream()
                            .collect(Collectors.toMap(ele -> ele.index, element -> element, (element1, element2) -> element1, TreeMap::new));
            for (VaDetailItemPreviewVo itemVo : itemVos) {
                // Times are stored as seconds since midnight, so 08:30 becomes 30600.
                int start = WTCDateUtils.getSecondsOfDay(itemVo.getStartTime());
                int end = WTCDateUtils.getSecondsOfDay(itemVo.getEndTime());
                // An item whose row sequence has no matching slot goes into TIME_FIELD_6.
                VaInfoTimeFieldEnum timeFieldEnum =
                        fieldEnumMap.getOrDefault(itemVo.getRowSeq(), VaInfoTimeFieldEnum.TIME_FIELD_6);
                if (timeFieldEnum != null) {
                    tvs.set(timeFieldEnum.startKey, start, index);
                    tvs.set(timeFieldEnum.endKey, end, index);
                    tvs.set(timeFieldEnum.applyTime, itemVo.getApplyTimeHour(), index);
                    tvs.set(timeFieldEnum.applyDay, itemVo.getApplyTimeDay(), index);
                }
            }
            // perapplytime takes the day's total hours, whatever the unit.
            tvs.set("perapplytime", vaDetailPreviewVo.getApplyTimeHour(), index);
            tvs.set("perunit", vaDetailPreviewVo.getUnit(), index);
        }
        model.endInit();
        model.batchCreateNewEntryRow("entryentity", tvs);
    }

    /**
     * 计算单日的休假数据
     *
     * @param checkHelper         入参
     * @param ownDate            日期
     * @param startDateTime       休假开始时间
     * @param endDateTime         休假结束时间
     * @param dutyShiftsRanges    班次时间
     * @return 查询明细
     */
    public static BillApplyTimeResult genVaDetail(VaEntityCheckService checkHelper, Date ownDate, Date startDateTime,
                                                    Date endDateTime, List<Tuple<DutyShift, Shift>> dutyShiftsRanges) {
        // The dto carries the requested start and end as LocalDateTime values for the extension
        // plugin.
        SpecialVaTimeDto specialVaTimeDto = new SpecialVaTimeDto(WTCDateUtils.toLocalDateTime(startDateTime), WTCDateUtils.toLocalDateTime(endDateTime));
        BillValidationResult baseSetResult = checkHelper.getBaseSetResult();
        // Without a matched base set nothing is calculated and null is returned, so callers must
        // handle null.
        if (baseSetResult.isSuccess()) {
            DynamicObject baseSetDy = (DynamicObject) baseSetResult.getCustomData();
            BillApplyTimeResult standardTimeResult = checkHelper
                    .calcCustomVaApplyTime(baseSetDy, dutyShiftsRanges, startDateTime, endDateTime, ownDate);
            // The standard result is calculated first and passed to the plugin; it is used
            // whenever the plugin gives null.
            BillApplyTimeResult billApplyTimeResult = onVaCalTimesExt(checkHelper.getAttfileBo(), checkHelper.getDyObject(), baseSetDy,
                    dutyShiftsRanges, specialVaTimeDto, standardTimeResult);
            if (billApplyTimeResult == null) {
                billApplyTimeResult = standardTimeResult;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("手动修改休假明细， date:{}, startDateTime:{}, endDateTime：{}, res：{}", ownDate, startDateTime,
                    endDateTime, billApplyTimeResult);
            }
            return billApplyTimeResult;
        }
        return null;
    }

    /**
     * 二开埋点插件，计算休假时长明细
     * @param attFileBoId 考勤档案BOID
     * @param dyObject 休假申请单内容
     * @param baseSetDyn 基础信息
     * @param dutyShiftsRange 班次日期范围
     * @param specialVaTimeDto 特殊休假信息
     * @param standardTimeResult 标品计算出来的结果
     * @return 最终休假查询结果
     */
    public static BillApplyTimeResult onVaCalTimesExt(long attFileBoId, DynamicObject dyObject, DynamicObject baseSetDyn,
                                    List<Tuple<DutyShift, Shift>> dutyShiftsRange,
                                    SpecialVaTimeDto specialVaTimeDto, BillApplyTimeResult standardTimeResult){
        WTCPluginProxy<VaApplyTimeCalExtPlugin> vaTimeCalProxy =
                WTCPluginProxyFactory.create(VaApplyTimeCalExtPlugin.class, VaApplyTimeCalExtPlugin.class.getName());
        // Without a plugin, or when the plugin cancels, null is returned and genVaDetail keeps the
        // standard result.
        if (vaTimeCalProxy.hasPlugin()) {
            if(LOG.isDebugEnabled()){
                LOG.debug("【休假申请时长计算】调用二开埋点插件计算申请时长.");
            }
            OnCalVaApplyTimeEventArgs onCalVaApplyTimeEventArgs = new OnCalVaApplyTimeEventArgsExtImpl(attFileBoId, dyObject,
                    baseSetDyn, dutyShiftsRange, specialVaTimeDto, standardTimeResult);
            vaTimeCalProxy.invokeReplace(plugin -> plugin.onCalVaApplyTimes(onCalVaApplyTimeEventArgs));
            // 如果取消了计算申请时长，则按标品的计算方式处理。
            if(!onCalVaApplyTimeEventArgs.isCancel()){
                VaTimeResult vaTimeResult = onCalVaApplyTimeEventArgs.getVaTimeResult();
                // If a plugin does not cancel but supplies no result, null is returned, which also
                // leads back to the standard result.
                if(vaTimeResult==null){
                    return null;
                }
                // 二开计算的时长
                String unit = baseSetDyn.getString("unit");
                BillApplyTimeResult calResult = new BillApplyTimeResult();
                if(vaTimeResult.getValHour()!=null){
                    calResult.setValHour(vaTimeResult.getValHour());
                }
                if(vaTimeResult.getValDay()!=null){
                    calResult.setValDay(vaTimeResult.getValDay());
                }
                if(vaTimeResult.getValSec()!=null){
                    calResult.setValSec(vaTimeResult.getValSec());
                }
                calResult.setUnit(unit);
                BigDecimal sumDay = BigDecimal.ZERO, sumHour = BigDecimal.ZERO;
                // 时段明细
                List<BillApplyDayTime> details = WTCCollections.modifiableListWithCap(vaTimeResult.getDayTimeDetails().size());
                // Each plugin daily detail becomes a BillApplyDayTime marked as within the date
                // range, while the day and hour sums are added up.
                for(DayTimeDetail res : vaTimeResult.getDayTimeDetails()){
                    sumDay = sumDay.add(res.getValDay());
                    sumHour = sumHour.add(res.getValHour());
                    BillApplyDayTime detail = new BillApplyDayTime();
                    detail.setValDay(res.getValDay());
                    detail.setValHour(res.getValHour());
                    detail.setRosterDate(res.getRosterDate());
                    detail.setSatisfyDateRange(true);
                    details.add(detail);
                }
                // When daily details exist, their sums must equal the totals; compareTo ignores
                // scale, so 1.0 equals 1.00. Totals of 1 day / 8 hours with details 0.5+0.5 day
                // and 4+4 hours pass, while 0.5+0.25 day throws.
                if(WTCCollections.isNotEmpty(details) && (vaTimeResult.getValDay().compareTo(sumDay)!=0 || vaTimeResult.getValHour().compareTo(sumHour)!=0)){
                    throw new KDBizException(ResManager.loadKDString("休假每日拆分明细时长不等于总时长，请检查每日申请明细信息。", "VaBaseService_13",
                        "wtc-wtabm-business", new Object[0]));
                }

                calResult.setDayTimeDetails(details);
                if(LOG.isDebugEnabled()){
                    LOG.debug("VaInfoService.onVaCalTimesExt Customer calResult:{}", JSON.toJSONString(calResult));
                }
                return calResult;
            }else{
                if(LOG.isDebugEnabled()){
                    LOG.debug("【休假申请时长计算】调用二开埋点插件取消了计算申请时长，使用标品时长逻辑.");
                }
            }
        }
        if(LOG.isDebugEnabled()){
            LOG.debug("【休假申请时长计算】无二开埋点插件，使用标品时长逻辑.");
        }
        return null;
    }
    
    /**
     * 逻辑检查，返回每个时间维度检查结果，并返回相关的值
     *
     * @param visibleTimeFileVos 可见的时间维度
     * @return 返回数据校验响应
     */
    public static BillResponse checkSpecialTimes(List<VaInfoTimeFiledVo> visibleTimeFileVos) {
        // -1 marks an unset start or end. The first visible slot must be fully set; later slots
        // that are not fully set are ignored.
        if (visibleTimeFileVos.isEmpty()) {
            return BillResponse.success();
        }
        BillResponse response = new BillResponse();
        response.setSuccess(true);
        List<VaInfoTimeFiledVo> generateList = new ArrayList<>(4);
        // 第一个时间范围必须已维护
        VaInfoTimeFiledVo first = visibleTimeFileVos.get(0);
        if (first.getTimeStart() !=-1  && first.getTimeEnd() != -1 ) {
            generateList.add(first);
            for (int i = 1; i < visibleTimeFileVos.size(); i++) {
                VaInfoTimeFiledVo timeFiledVo = visibleTimeFileVos.get(i);
                if (timeFiledVo.getTimeStart() != -1 && timeFiledVo.getTimeEnd() != -1) {
                    generateList.add(timeFiledVo);
                }
            }
            // Every kept slot must end after it starts; equal start and end is rejected as well.
            for (VaInfoTimeFiledVo curCheck : generateList) {
                if (curCheck.getTimeEnd() <= curCheck.getTimeStart()) {
                    response.setSuccess(false);
                    response.setMessage(Collections.singletonList(ResManager
                        .loadKDString("结束时间不能小于等于开始时间。", "VaInfoTimeFieldEdit_02", "wtc-wtabm-business", new Object[0])));
                    return response;
                }
            }
            for (VaInfoTimeFiledVo curCheck : generateList) {
                for (VaInfoTimeFiledVo needCheck : generateList) {
                    // 不需要和自己进行校验
                    if (curCheck != needCheck) {
                        if (curCheck.getTimeEnd() <= curCheck.getTimeStart()) {
                            response.setSuccess(false);
                            response.setMessage(Collections.singletonList(ResManager.loadKDString("结束时间不能小于等于开始时间。",
                                "VaInfoTimeFieldEdit_02", "wtc-wtabm-business", new Object[0])));
                            return response;
                        } else if (curCheck.getTimeEnd() > needCheck.getTimeStart()
                                && curCheck.getTimeStart() < needCheck.getTimeEnd()) {
                            response.setSuccess(false);
                            // The message gives the 1-based position in the form slot list of the
                            // slot being checked when the overlap is found.
                            int index =
                                    WtabmVaInfoConstants.FORM_VIEW_TIME_RANGE_FILED_LIST.indexOf(curCheck.getTimeFieldEnum());
                            response.setMessage(Collections
                                    .singletonList(ResManager.loadKDString("时间范围之间存在重叠，请调整。", "VaInfoService_2",
                                        "wtc-wtabm-business", index + 1)));
                            return response;
                        }
                        
                    }
                }
            }
            // On success the data holds the fully set slots in input order.
            response.setData(generateList);
            return response;
        }
        response.setSuccess(false);
        response.setMessage(Collections
            .singletonList(ResManager.loadKDString("请先维护时间范围，再生成休假明细。", "VaInfoService_1", "wtc-wtabm-business", new Object[0])));
        return response;
    }

    /**
     * 日期发生变更时候的校验规则
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @param view      视图
     * @return 存在的不是一个合理化的符合规则的时间
     */
    public static boolean dateRangeCheck(Date startDate, Date endDate, IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        // Returns true, meaning stop, when a date is missing or the entry is self-added. The tip
        // is shown, and the control is asked for its current data through a GET_DATA event stamped
        // with the current time.
        boolean selfAdd = dataEntity.getBoolean("selfadd");
        if (startDate == null || endDate == null || selfAdd) {
            showTipNotification(view,
                    ResManager.loadKDString("请按要求填写“休假开始时间~结束时间”。", "VaInfoService_4", "wtc-wtabm-business", new Object[0]));
            WtcTimeRangeModel wtcTimeRangeModel = new WtcTimeRangeModel();
            wtcTimeRangeModel.setEvent(WtcTimeRangeEventEnum.GET_DATA.value);
            wtcTimeRangeModel.setTimestamp(System.currentTimeMillis());
            CustomControl customControl = view.getControl("wtctimerange");
            customControl.setData(wtcTimeRangeModel);
            return true;
        }
        return false;
    }

    /**
     * 根据不同的单据类型展示不同的提示信息
     * 
     * @param iFormView
     *            分录视图
     * @param message
     *            提示信息
     */
    private static void showTipNotification(IFormView iFormView, String message) {
        VaInfoVo vaInfoVo = getVaInfoVoFromShowParam(iFormView);
        String billStyle = vaInfoVo.getBillStyle();
        IFormView view = iFormView;
        // Single-page bills show the tip on the parent view; other styles show it on the entry
        // page itself.
        if (BillOpenStyleEnum.SINGLE.getCode().equals(billStyle)) {
            view = iFormView.getParentView();
        }
        view.showTipNotification(message);
    }

    /**
     * 初始化哺乳假信息，根据标品是否展示，相关内容的展示内容
     *  @param view                数据模型
     * @param billCommonCheckHelper 休假校验相关类型
     * @param isLactation          是否展示哺乳假内容
     */
    public static void lactationControlInit(IFormView view, BillEntityCheckService billCommonCheckHelper,
        boolean isLactation) {
        lactationControlInit(view, billCommonCheckHelper, isLactation, false);
    }

    /**
     * 初始化哺乳假信息，根据标品是否展示，相关内容的展示内容
     *
     * @param view                数据模型
     * @param billCommonCheckHelper 休假校验相关类型
     * @param isLactation          是否展示哺乳假内容
     * @param selfAdd              是否自定义添加
     */
    public static void lactationControlInit(IFormView view, BillEntityCheckService billCommonCheckHelper,boolean isLactation, boolean selfAdd) {
        FieldEdit control = view.getControl("lactatreasontext");
        List<String> mustInput = billCommonCheckHelper.getMustInput();
        // The lactation reason is mandatory only for lactation when the check service reports
        // must-input fields; the scheme and date range are mandatory for every lactation entry.
        control.setMustInput(!CollectionUtils.isEmpty(mustInput) && isLactation);
        control = view.getControl("valactattype");
        control.setMustInput(isLactation);
        DateRangeEdit dateRangeEdit = view.getControl("lactatdaterange");
        dateRangeEdit.setMustInput(isLactation);
        // 默认将开始时间和结束时间设置成查询得来的开始时间和结束时间，
        Date startDate = view.getModel().getDataEntity().getDate("startdate");
        Date endDate = view.getModel().getDataEntity().getDate("enddate");
        // Lactation dates are cut to midnight, so a 09:30 start becomes 00:00 of the same day. The
        // lactation range fields are overwritten only when the entry was not added by the user.
        if (startDate != null && endDate != null && isLactation) {
            // 取日期零点
            startDate = WTCDateUtils.getZeroDate(startDate);
            endDate = WTCDateUtils.getZeroDate(endDate);
            if (!selfAdd) {
                view.getModel().setValue("lactatstart", startDate);
                view.getModel().setValue("lactatend", endDate);
            }
            view.getModel().setValue("startdate", startDate);
            view.getModel().setValue("enddate", endDate);
        }
    }

    /**
     * 校验申请人、人员权限
     *
     * @param view 视图模型
     * @return 是否需要进行校验
     */
    public static boolean isNeedCheckAttFileAuth(IFormView view) {
        boolean needCheckAttFileAuth = true;
        IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        if (parentView != null) {
            // The attendance-file permission check is skipped only when the parent's
            // applytyperadio is "0"; with no parent view it always applies.
            String applyTypeRadio = parentView.getModel().getDataEntity().getString("applytyperadio");
            if (StringUtils.equals(applyTypeRadio, "0")) {
                needCheckAttFileAuth = false;
            }
        }
        return needCheckAttFileAuth;
    }

    /**
     * 缓存所选哺乳假方案下的日期类型
     *
     * @param pageCache 缓存
     * @param vaBaseSet 休假方案
     */
    public static void cacheBreastDateTypes(IPageCache pageCache, DynamicObject vaBaseSet) {
        DynamicObjectCollection breastDayTypeData = vaBaseSet.getDynamicObjectCollection("breastdaytypedata");
        // The day type ids of the base set are joined with commas, so ids 11 and 12 become
        // "11,12"; an empty collection caches an empty string.
        String breastDataTypeIds = breastDayTypeData.stream().map(dyn -> dyn.getString("fbasedataid_id"))
            .collect(Collectors.joining(","));
        pageCache.put("breastdaytypedata", breastDataTypeIds);
    }
}
