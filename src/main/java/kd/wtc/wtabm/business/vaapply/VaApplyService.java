/*
 * Supports the leave application bill forms. It opens child pages with a VaInfoVo serialized to
 * Base64 under 'VA_INFO_VO': the entry editor modal, the embedded single-entry page, the detail
 * preview, the quota view and the change bill. When those pages return a VaInfoVo, it is written
 * back into the 'entryentity' rows and their 'vadetailentry' sub-rows. The class also derives
 * display text and totals from the rows, narrows the leave types a change bill may use, and sets
 * per-row button visibility. Its checks return VaBillValidateErrorInfo lists keyed by entry index.
 * State is shared through the page cache: 'WTABM_CACHENONAPPLY' feeds every VaInfoVo, and
 * 'entryapplytimeN' holds per-row durations that refreshEntryApplyTime reads before recomputing.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.helper.validate.VaBillValidateErrorInfo;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.business.validation.core.VaUnityBillAutoOperator;
import kd.wtc.wtabm.common.entity.VaSDKCheckParams;
import kd.wtc.wtabm.common.entity.vaapply.EndTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.StartTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.SummaryVaTypeVo;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaNonQtApplyCache;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtabm.common.params.VaProjectParamsUtils;
import kd.wtc.wtbs.business.archctrl.split.VaTpArchiveControlCommonService;
import kd.wtc.wtbs.business.bill.BillChangeDetailService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.enums.ApplyBillBaseSetEnum;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.BusinessTypeEnum;
import kd.wtc.wtbs.common.enums.HisDataStatus;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * The class has no instance fields. Its instance methods are stateless, so handleVisForQuota and
 * openQuotaInfoDetailForBillView simply create a throwaway instance to call them.
 */
@SuppressWarnings({"unused","unchecked"})
public class VaApplyService {

    // Custom parameter key under which openQuotaInfoDetail passes the flattened list of usable
    // quota records, as JSON text, to the 'wtabm_vaquotainfo' form.
    public static final String QUOTA_INFO = "QUOTA_INFO";

    // Shared helper used by loadAttPolicy to load attendance policy records by id in one batch
    // before their content is rendered.
    private static final HRBaseServiceHelper ATTPOLICY_SERVICE = new HRBaseServiceHelper("wtbd_attpolicy");

    // Resource project passed to the ResManager.loadKDString calls in this class. The one
    // exception is the end-method message in checkVaApplyTimeDateFormat, which names its own
    // project.
    private static final String SYSTEM_TYPE = "wtc-wtabm-business";

    private static final Log LOG = LogFactory.getLog(VaApplyService.class);

    /**
     * 跳转新增单分录
     *
     * @param view
     * @param formPlugin
     */
    public static void showAddNewPage(IFormView view, IFormPlugin formPlugin) {
        // Opens the entry editor modal in ADDNEW state for a new row. The entries are read from
        // the full data entity, and their count is the index the new row will take. For example,
        // two existing rows give index 2. The VO carries the header's employee, attendance file
        // and parent bill ids so the modal can work without reading the bill.
        DynamicObjectCollection dynamicObjectCollection = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        int rowIndex = dynamicObjectCollection.size();
        long parentBillId = view.getModel().getDataEntity().getLong("parentid");

        Map<String, Object> params = new HashMap<>(16);
        final VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setEmployeeId(view.getModel().getDataEntity().getLong("employee.id"));
        vaInfoVo.setRowIndex(view.getModel().getEntryEntity("entryentity").size());
        vaInfoVo.setAttFileBoid(view.getModel().getDataEntity().getLong("attfile.boid"));
        vaInfoVo.setParentBillId(parentBillId);
        // This call replaces the index set a few lines above with the count taken from the full
        // data entity, so the count read at the start is the value that travels.
        vaInfoVo.setRowIndex(rowIndex);
        // Cached data of non-whole-bill applications goes along with the VO. getFromCache returns
        // an empty list when nothing is cached, so the setter never receives null from here.
        vaInfoVo.setNonQtApplyCaches(VaApplyService.getFromCache(view));

        // The modal must read the VO back from the 'VA_INFO_VO' key and deserialize it from
        // Base64. 'billstatus' is passed as plain text next to it.
        params.put("VA_INFO_VO", SerializationUtils.serializeToBase64(vaInfoVo));
        params.put("billstatus", view.getModel().getDataEntity().getString("billstatus"));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_vainfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.setCustomParams(params);
        //返回回调
        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "newentry"));
        formShowParameter.setCaption(ResManager.loadKDString("休假信息", "VaApplyPlugin_12", SYSTEM_TYPE));
        view.showForm(formShowParameter);
    }


    // Embeds 'wtabm_vainfosingle' into the 'single_flex' container, only for bills whose
    // application radio is '0'. The target status starts as ADDNEW and becomes EDIT for
    // HRAIC-sourced bills, change bills or bills in EDIT state. It is then forced to VIEW for
    // wholly not-leave bills or a viewed page. The VIEW check runs last, so it wins over EDIT. The
    // first entry row, when present, is copied into the VO so the embedded page edits it in place.
    public static void showSinglePageInContainer(IFormView view) {
        String applyRadio = view.getModel().getDataEntity(true).getString("applytyperadio");
        if (!HRStringUtils.equals("0", applyRadio)) {
            //只有员工假申请单，才需要显示
            return;
        }

        //处理申请类型
        BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
        BillOperationStatus billStatus = billShowParameter.getBillStatus();
        OperationStatus pageStatus = billShowParameter.getStatus();
        //默认SingleInfo页，以新增状态打开
        OperationStatus targetStatus = OperationStatus.ADDNEW;
        DynamicObject dataEntity = view.getModel().getDataEntity();
        final FormShowParameter fsp = view.getFormShowParameter();
        final Map<String, Object> customParams = fsp.getCustomParams();
        // The custom parameters come from the same show parameter that was cast to
        // BillShowParameter above. A missing 'sourceKey' gives null, which is not equal to
        // "HRAIC", so the bill is treated as not AI-sourced.
        String gptSource = (String) customParams.get("sourceKey");
        boolean isGptSource = "HRAIC".equals(gptSource);
        boolean isChange = dataEntity.getBoolean("ischange");

        boolean isNotLeave = dataEntity.getBoolean("isnotleave");
        //HRAIC产品申请、变更单、编辑态单据:编辑态
        if (isGptSource || isChange
                || BillOperationStatus.EDIT == billStatus) {
            targetStatus = OperationStatus.EDIT;
        }
        //已整单失效单据以及查看态页面:查看态
        if (isNotLeave || OperationStatus.VIEW == pageStatus) {
            // Example: a change bill opened in view state first gets EDIT from the check above and
            // then VIEW here, because this check comes second.
            targetStatus = OperationStatus.VIEW;
        }

        // The single-entry layout always targets row 0, matching the first entry copied below and
        // the row addOrModifySingleEntryRow writes back to.
        int rowIndex = 0;
        long parentBillId = dataEntity.getLong("parentid");

        Map<String, Object> params = new HashMap<>(16);
        final VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setEmployeeId(dataEntity.getLong("employee.id"));
        vaInfoVo.setAttFileBoid(dataEntity.getLong("attfile.boid"));
        vaInfoVo.setParentBillId(parentBillId);
        vaInfoVo.setBillStyle(BillOpenStyleEnum.SINGLE.getCode());
        vaInfoVo.setRowIndex(rowIndex);
        vaInfoVo.setNonQtApplyCaches(VaApplyService.getFromCache(view));

        //复用单据的分录信息
        DynamicObject billObj = view.getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = billObj.getDynamicObjectCollection("entryentity");
        // With no entry rows, the VO keeps only header data. The embedded page then starts without
        // an existing leave period, and on return addOrModifySingleEntryRow creates the row.
        if (WTCCollections.isNotEmpty(dynamicObjectCollection)) {
            DynamicObject row = dynamicObjectCollection.get(0);

            vaInfoVo.setId(row.getLong("id"));
            vaInfoVo.setEndDate(row.getDate("entryenddate"));
            vaInfoVo.setStartDate(row.getDate("entrystartdate"));
            vaInfoVo.setVacationType(row.getLong("entryvacationtype.id"));
            vaInfoVo.setStartMethod(row.getString("entrystartmethod"));
            vaInfoVo.setEndMethod(row.getString("entryendmethod"));
            vaInfoVo.setEntryReason(row.getString("entryreason"));
            vaInfoVo.setEntryVaTimeDay(row.getBigDecimal("entryvatimeday"));
            vaInfoVo.setEntryVaTimeHour(row.getBigDecimal("entryvatimehour"));
            vaInfoVo.setUnit(row.getString("entryunit"));
            vaInfoVo.setEntryParentId(row.getLong("entryparentid"));
            vaInfoVo.setOwnDate(row.getDate("owndate"));
            vaInfoVo.setSpecialVaType(row.getString("specialvatype"));
            long specialVaMethodId = row.getLong("specialvamethod.id");
            vaInfoVo.setSpecialVaMethod(specialVaMethodId);
            vaInfoVo.setVaLactationTimeStorageJson(row.getString("specialextjson"));

            DynamicObjectCollection subRowObjs = row.getDynamicObjectCollection("vadetailentry");
            // Sub-rows are turned into the per-day preview shape. specialVaMethodId decides in
            // transformDetailList whether rows are grouped by leave date or by start time.
            vaInfoVo.setDetailList(transformDetailList(subRowObjs, specialVaMethodId));

            // The not-leave flag goes into the VO only when a row exists. Otherwise the VO keeps
            // its default value.
            vaInfoVo.setNotLeave(isNotLeave);
        }


        //透传入参
        params.putAll(billShowParameter.getCustomParams());
        // These keys are put after the pass-through parameters, so the VO and bill status replace
        // any same-named keys received from the caller.
        params.put("VA_INFO_VO", SerializationUtils.serializeToBase64(vaInfoVo));
        params.put("billstatus", dataEntity.getString("billstatus"));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_vainfosingle");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("single_flex");
        formShowParameter.setStatus(targetStatus);
        formShowParameter.setCustomParams(params);
        view.showForm(formShowParameter);
        // Saving the child page id under 'singlePageId' lets later code on this page locate the
        // embedded page.
        view.getPageCache().put("singlePageId", formShowParameter.getPageId());
    }

    /**
     * 修改单分录
     *
     * @param view
     * @param formPlugin
     */
    public static void showEditPage(IFormView view, IFormPlugin formPlugin) {
        IDataModel model = view.getModel();
        Map<String, Object> params = new HashMap<>(16);
        // Opens the entry editor modal in EDIT state for the focused row. If no row entity can be
        // resolved for the current index, the method returns without opening anything.
        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        DynamicObject row = model.getEntryRowEntity("entryentity", rowIndex);
        if (row == null) {
            return;
        }
        long parentBillId = model.getDataEntity().getLong("parentid");
        final VaInfoVo vaInfoVo = new VaInfoVo();

        // The VO mirrors the focused row's current values. Its id preserves the link to this row
        // when the edited VO comes back.
        vaInfoVo.setId(row.getLong("id"));
        vaInfoVo.setEndDate(row.getDate("entryenddate"));
        vaInfoVo.setStartDate(row.getDate("entrystartdate"));

        vaInfoVo.setVacationType(row.getLong("entryvacationtype.id"));
        vaInfoVo.setStartMethod(row.getString("entrystartmethod"));
        vaInfoVo.setEndMethod(row.getString("entryendmethod"));
        vaInfoVo.setAttFileBoid(model.getDataEntity().getLong("attfile.boid"));
        vaInfoVo.setEmployeeId(model.getDataEntity().getLong("employee.id"));
        vaInfoVo.setEntryReason(row.getString("entryreason"));
        vaInfoVo.setEntryVaTimeDay(row.getBigDecimal("entryvatimeday"));
        vaInfoVo.setEntryVaTimeHour(row.getBigDecimal("entryvatimehour"));
        vaInfoVo.setUnit(row.getString("entryunit"));

        // modifyEntryRow writes the returned VO back to the index stored here, not to the row with
        // this id. Rows therefore keep their positions while the modal is open.
        vaInfoVo.setRowIndex(rowIndex);
        vaInfoVo.setParentBillId(parentBillId);

        vaInfoVo.setEntryParentId(row.getLong("entryparentid"));
        vaInfoVo.setOwnDate(row.getDate("owndate"));
        vaInfoVo.setSpecialVaType(row.getString("specialvatype"));
        long specialVaMethodId = row.getLong("specialvamethod.id");
        vaInfoVo.setSpecialVaMethod(specialVaMethodId);
        vaInfoVo.setVaLactationTimeStorageJson(row.getString("specialextjson"));

        vaInfoVo.setNonQtApplyCaches(VaApplyService.getFromCache(view));

        //取当前单分录行的内容，不是从数据库重新取出
        DynamicObject billObj = model.getDataEntity(true);
        DynamicObjectCollection parentRowObjs = billObj.getDynamicObjectCollection("entryentity");
        // The index comes from the model's focused row and is applied to the full data entity's
        // collection, so both refer to the same position.
        DynamicObject parentRowObj = parentRowObjs.get(rowIndex);
        DynamicObjectCollection subRowObjs = parentRowObj.getDynamicObjectCollection("vadetailentry");
        vaInfoVo.setDetailList(transformDetailList(subRowObjs, specialVaMethodId));

        params.put("billstatus", model.getDataEntity().getString("billstatus"));
        params.put("VA_INFO_VO", SerializationUtils.serializeToBase64(vaInfoVo));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_vainfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setCustomParams(params);
        //返回回调
        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "editrow"));
        formShowParameter.setCaption(ResManager.loadKDString("休假信息", "VaApplyPlugin_12", SYSTEM_TYPE));
        view.showForm(formShowParameter);
    }

    /**
     * 从页面缓存取非整单申请的缓存信息
     *
     * @param view
     * @return
     */
    private static List<VaNonQtApplyCache> getFromCache(IFormView view) {
        // Returns an empty mutable list rather than null when the cache key is absent, so callers
        // can set the result on the VO without a null check.
        List<VaNonQtApplyCache> caches = Lists.newArrayListWithCapacity(10);
        String nonQtApplyCacheBase64 = view.getPageCache().get("WTABM_CACHENONAPPLY");
        if (StringUtils.isNotEmpty(nonQtApplyCacheBase64)) {
            // The cached value is a Base64 serialized list written elsewhere under
            // 'WTABM_CACHENONAPPLY'. The raw cast works only if that writer stored
            // VaNonQtApplyCache items.
            caches = (List) SerializationUtils.deSerializeFromBase64(nonQtApplyCacheBase64);
        }
        return caches;
    }

    /**
     * 子单据体DyObj集合->详情预览VO集合
     *
     * @return
     */
    private static List<VaDetailPreviewVo> transformDetailList(DynamicObjectCollection subRowObjs, long specialVaMethodId) {
        // A null collection gives an immutable empty list. An empty collection gives an empty
        // mutable list, because the grouping below yields nothing.
        if (Objects.isNull(subRowObjs)) {
            return Collections.emptyList();
        }
        List<VaDetailPreviewVo> detailPreviewVos = new ArrayList<>(subRowObjs.size());
        // For the CUSTOM breastfeeding day type, sub-rows are grouped by the day of their start
        // time; for all other types, by their leave date. Example: CUSTOM rows starting at 09:00
        // and 16:00 on the same day fall into one group.
        String dateField = BaseSetTimeBreastDayTypeEnum.CUSTOM.id.longValue() == specialVaMethodId ?
                "vaentrystarttime" : "vaentrydate";

        // getDayBegin truncates each date so rows of one calendar day share a key. HashMap
        // iteration order is arbitrary, which is why the list is sorted at the end.
        Map<Date, List<DynamicObject>> rowObjDateMap = subRowObjs.stream()
                .collect(Collectors.groupingBy(subRowObj -> WTCDateUtils.getDayBegin(subRowObj.getDate(dateField))));

        // Scale and rounding mode come from VaScaleUtils, so per-day totals use the same precision
        // as the other leave duration figures in this class.
        int scale = VaScaleUtils.getScale();
        RoundingMode roundingMode = VaScaleUtils.getRoundingMode();

        rowObjDateMap.forEach((date, rowObjs) -> {
            List<VaDetailItemPreviewVo> itemVos = new ArrayList<>(10);
            // 汇总属性用于前端展示
            long dateTypeId = 0L;
            BigDecimal applyTimeDay = BigDecimal.ZERO;
            BigDecimal applyTimeHour = BigDecimal.ZERO;
            String unit = null;

            // Day and hour values are summed over the day's rows, while date type and unit keep
            // the last row's value. Example: two rows of 0.5 day / 4 hours each give 1 day / 8
            // hours for that date.
            for (DynamicObject rowObj : rowObjs) {
                VaDetailItemPreviewVo itemVo = parseSubObjToItemVO(rowObj);
                itemVos.add(itemVo);

                dateTypeId = itemVo.getDateTypeId();
                applyTimeDay = applyTimeDay.add(itemVo.getApplyTimeDay());
                applyTimeHour = applyTimeHour.add(itemVo.getApplyTimeHour());
                unit = itemVo.getUnit();
            }

            // Rounding happens once on the sums, not on each row. Per-row rounding differences
            // therefore do not accumulate.
            VaDetailPreviewVo vo = new VaDetailPreviewVo().setDate(date)
                    .setApplyTimeDay(applyTimeDay.setScale(scale, roundingMode))
                    .setApplyTimeHour(applyTimeHour.setScale(scale, roundingMode))
                    .setDateType(dateTypeId)
                    .setUnit(unit)
                    .setItemVos(itemVos);

            detailPreviewVos.add(vo);
        });

        // Sorting by date restores the chronological order lost in the grouping map, which the
        // preview pages rely on for display.
        detailPreviewVos.sort(Comparator.comparing(VaDetailPreviewVo::getDate));
        return detailPreviewVos;
    }

    /**
     * 子单据体行DyObj->详情预览VO子项
     *
     * @return
     */
    private static VaDetailItemPreviewVo parseSubObjToItemVO(DynamicObject subRowObj) {
        // Copies one 'vadetailentry' sub-row into the item VO field by field. fillSubEntry does
        // the reverse mapping, so a field name change must be made in both places.
        VaDetailItemPreviewVo itemVo = new VaDetailItemPreviewVo();
        itemVo.setDate(subRowObj.getDate("vaentrydate"))
                .setStartTime(subRowObj.getDate("vaentrystarttime"))
                .setEndTime(subRowObj.getDate("vaentryendtime"))
                .setDateTypeId(subRowObj.getLong("vaentrydatetype.id"))
                .setApplyTimeHour(subRowObj.getBigDecimal("vaentryapplytimehour"))
                .setApplyTimeDay(subRowObj.getBigDecimal("vaentryapplytimeday"))
                .setUnit(subRowObj.getString("vaentryunit"))
                .setRowSeq(subRowObj.getInt("vaentryseq"));

        return itemVo;
    }

    /**
     * 打开当前分录的休假明细页
     *
     * @param view
     */
    public static void showVaDetailPage(IFormView view) {
        // Opens the read-only detail form for the focused row. Only the row index travels, under
        // 'ROWINDEX'; no entry data is serialized, so the detail form reads the row itself.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_vainfodetail");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);
        Map<String, Object> params = new HashMap<>(16);
        int rowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
        params.put("ROWINDEX", rowIndex);
        formShowParameter.setCustomParams(params);
        view.showForm(formShowParameter);
    }


    // Renders the attendance policy text of the bill's leave types into 'richtexteditorap'. When
    // there is no attendance file, no entry or no policy, it shows the 'lackpageflex' placeholder
    // instead. Policies are found by matching each leave type on the bill to the VaTypeSelectVo
    // list that getVaTypes builds from the file's rules. Those policy records are then loaded in
    // one call.
    public static void loadAttPolicy(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
        long fileBoId = model.getDataEntity().getLong("attfile.id");
        // A zero 'attfile.id' means no file is chosen. The placeholder is shown and no rule lookup
        // is made.
        if (0 == fileBoId || CollectionUtils.isEmpty(entryEntity)) {
            view.setVisible(Boolean.FALSE, "richtexteditorap");
            view.setVisible(Boolean.TRUE, "lackpageflex");
            return;
        }

        // The form's auth app id and entity id drive the rule lookup, and opKey 'save' is the
        // operation context handed to it.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view), view.getEntityId());
        applyAttr.setEntityNumber(view.getEntityId());
        applyAttr.setOpKey("save");
        Collection<VaTypeSelectVo> vaTypeSelectVos = VaApplyService.getVaTypes(fileBoId, applyAttr);

        view.setVisible(Boolean.TRUE, "attachmentpanel");
        //取系统参数
        boolean systemDesc = HRStringUtils.equalsIgnoreCase(SystemParamQueryUtil.getBillSystemParam().getSystemdes(), "1");
        // A set of row objects collapses only identical objects. The toMap below also merges by
        // type id, keeping the first object for each id.
        Set<DynamicObject> vaTypeList = new HashSet<>(16);

        if (!systemDesc) {
            vaTypeList.add(entryEntity.get(entryEntity.size() - 1).getDynamicObject("entryvacationtype"));
        } else {
            vaTypeList.addAll(entryEntity.stream().map(entity -> entity.getDynamicObject("entryvacationtype")).collect(Collectors.toList()));
        }

        // Keys are leave type ids. The merge function keeps the first object if the set still
        // holds two distinct objects for one id.
        Map<Long, DynamicObject> vaTypeMap = vaTypeList.stream().collect(Collectors
                .toMap(vaTypeDyn -> vaTypeDyn.getLong("id"),
                        vaTypeDyn -> vaTypeDyn, (v1, v2) -> v1));
        // 获取假期对象中的考勤政策集合
        Map<Long, Long> vaTypePolicyMaps = vaTypeSelectVos.stream().filter(vaTypeSelectVo -> vaTypeMap.containsKey(vaTypeSelectVo.getVaTypeId())).collect(Collectors
                .toMap(VaTypeSelectVo::getVaTypeId, VaTypeSelectVo::getAttpolicyId, (vo1, vo2) -> vo1));
        // Only types present on the bill are kept, each mapped to its policy id. The id is 0 when
        // the matching rules were not effective now, so it may match no loaded record.
        DynamicObject[] attPolicyArr = ATTPOLICY_SERVICE.loadDynamicObjectArray(vaTypePolicyMaps.values().toArray(new Long[0]));
        Map<Long, DynamicObject> policyMap = Arrays.stream(attPolicyArr).collect(Collectors
                .toMap(policy -> policy.getLong("id"),
                        policy -> policy, (p1, p2) -> p1));

        // The panel is expanded first and collapsed again only when no policy record came back.
        // Each call therefore leaves it in a definite state.
        Container attPolicyFlex = view.getControl("attpolicyflex");
        attPolicyFlex.setCollapse(false);
        if (MapUtils.isEmpty(policyMap)) {
            attPolicyFlex.setCollapse(true);
            view.setVisible(Boolean.FALSE, "richtexteditorap");
            view.setVisible(Boolean.TRUE, "lackpageflex");
            return;
        }
        view.setVisible(Boolean.TRUE, "richtexteditorap");
        view.setVisible(Boolean.FALSE, "lackpageflex");

        StringBuilder builder = new StringBuilder();
        // Section order follows the HashSet's iteration order, not the order of the entry rows.
        for (DynamicObject vaType : vaTypeList) {
            String vaTypeName = vaType.getLocaleString("name").getLocaleValue();
            // A type with no rule mapping returns null from the first lookup, and a HashMap lookup
            // with null also gives null. Such types are skipped without output.
            DynamicObject policyDyn = policyMap.get(vaTypePolicyMaps.get(vaType.getLong("id")));
            if (policyDyn == null) {
                continue;
            }
            String content = policyDyn.getString("content");
            // 首行无需追加分隔符
            if (builder.length() > 0) {
                builder.append("<hr style=\"border-style: dashed;\">");
            }
            builder.append("<b style=\"line-height:40px;font-size:14px;color:#212121\">");
            builder.append(vaTypeName);
            builder.append(":</b>");
            // Only bare "<p>" tags get the inline style that renders the policy text small and
            // grey under the bold type name. Paragraph tags that already carry attributes are not
            // matched.
            content = content.replace("<p>", "<p style=\"line-height:20px;font-size:12px;color:#666666\">");
            builder.append(content);
        }

        RichTextEditor richTextEditor = view.getControl("richtexteditorap");
        richTextEditor.setText(builder.toString());
    }


    /**
     * 新建分录
     *
     * @param view
     * @param vaInfoVo
     */
    public static void addEntryRow(final IFormView view, VaInfoVo vaInfoVo) {

        // The row is created first so setValue has an index to write to. The generated id goes
        // onto the VO before setValue because dealDateSplitEntry tags split rows with the VO's id.
        // The same id is then set on the row itself.
        int rowIndex = view.getModel().createNewEntryRow("entryentity");
        long entryId = DB.genGlobalLongId();
        vaInfoVo.setId(entryId);
        VaApplyService.setValue(view, vaInfoVo, rowIndex);
        final DynamicObject dynamicObject = view.getModel().getEntryEntity("entryentity").get(rowIndex);
        dynamicObject.set("id", entryId);

    }

    /**
     * 修改分录
     *
     * @param view
     * @param vaInfoVo
     */
    public static void modifyEntryRow(IFormView view, VaInfoVo vaInfoVo) {
        // Writes to the index the VO carried out of showEditPage. No row is created here, so that
        // index must still exist in the entry.
        int rowIndex = vaInfoVo.getRowIndex();
        VaApplyService.setValue(view, vaInfoVo, rowIndex);
    }

    /***
     * 修改单分录信息
     * */
    public static void addOrModifySingleEntryRow(IFormView view, VaInfoVo vaInfoVo) {
        // On the single page the VO's index is 0. When the bill has no rows yet, a row is created
        // first with a fresh global id, and its index is used for the write.
        int rowIndex = vaInfoVo.getRowIndex();
        //如果当前分录信息为空，dataModel必须先创建该行
        DynamicObjectCollection dynamicObjectCollection = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        if (WTCCollections.isEmpty(dynamicObjectCollection)) {
            rowIndex = view.getModel().createNewEntryRow("entryentity");
            DynamicObject dynamicObject = view.getModel().getEntryEntity("entryentity").get(rowIndex);
            dynamicObject.set("id", DB.genGlobalLongId());
        }
        setValue(view, vaInfoVo, rowIndex);
    }

    /**
     * 将休假信息写入指定分录行
     *
     * @param view
     * @param vaInfoVo
     * @param rowIndex
     */
    private static void setValue(IFormView view, VaInfoVo vaInfoVo, int rowIndex) {
        // Writes every field of the VO into entry row rowIndex through the model. It then rebuilds
        // the row's 'vadetailentry' sub-rows and its date-split rows, merges child page data, and
        // updates the model cache. Order matters: sub-rows are rebuilt from the full data entity
        // after the field writes, and the child page object is merged after that, so its values
        // override the ones written here.
        LOG.info("设置休假信息开始，vaInfoVo:{}", vaInfoVo);
        view.getModel().setValue("entryvacationtype", vaInfoVo.getVacationType(), rowIndex);
        view.getModel().setValue("entryunit", vaInfoVo.getUnit(), rowIndex);
        // 'entryapplytime' shows the day value when the unit is the DATE code and the hour value
        // for any other unit. Example: 1.5 days / 12 hours with the DATE unit shows 1.5.
        if (HRStringUtils.equals(vaInfoVo.getUnit(), BaseSetTimeUnitEnum.DATE.code)) {
            view.getModel().setValue("entryapplytime", vaInfoVo.getEntryVaTimeDay(), rowIndex);
        } else {
            view.getModel().setValue("entryapplytime", vaInfoVo.getEntryVaTimeHour(), rowIndex);
        }
        view.getModel().setValue("entryreason", vaInfoVo.getEntryReason(), rowIndex);
        // String.valueOf turns a null method into the text "null" rather than leaving the field
        // empty.
        view.getModel().setValue("entrystartmethod", String.valueOf(vaInfoVo.getStartMethod()), rowIndex);//定位到具体某行具体某列，进行赋值
        view.getModel().setValue("entryendmethod", String.valueOf(vaInfoVo.getEndMethod()), rowIndex);
        view.getModel().setValue("entryvatimeday", vaInfoVo.getEntryVaTimeDay(), rowIndex);
        view.getModel().setValue("entryvatimehour", vaInfoVo.getEntryVaTimeHour(), rowIndex);
        view.getModel().setValue("entryvalidtimehour", vaInfoVo.getEntryValidTimeHour(), rowIndex);
        view.getModel().setValue("entryvalidtimeday", vaInfoVo.getEntryValidTimeDay(), rowIndex);

        view.getModel().setValue("entrystartdate", vaInfoVo.getStartDate(), rowIndex);
        view.getModel().setValue("entryenddate", vaInfoVo.getEndDate(), rowIndex);
        view.getModel().setValue("entryunit", vaInfoVo.getUnit(), rowIndex);
        view.getModel().setValue("owndate", vaInfoVo.getOwnDate(), rowIndex);
        view.getModel().setValue("entryparentid", vaInfoVo.getEntryParentId(), rowIndex);
        view.getModel().setValue("isdisposable", vaInfoVo.getDisposable(), rowIndex);

        // Display text depends on the start method. '2' shows dates only and '3' shows dates with
        // time. Any other value appends a half-day label, chosen separately for the start (from
        // the start method) and the end (from the end method).
        String startStr, endStr;
        if (StringUtils.equals(vaInfoVo.getStartMethod(), "2")) {
            startStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getStartDate());
            endStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getEndDate());

        } else if (StringUtils.equals(vaInfoVo.getStartMethod(), "3")) {
            startStr = WTCInteDateUtil.formatBySysTzAndUserFmt(vaInfoVo.getStartDate());
            endStr = WTCInteDateUtil.formatBySysTzAndUserFmt(vaInfoVo.getEndDate());
        } else {
            // Example: start method '0' with end method '1' puts the upper-half label after the
            // start date and the lower-half label after the end date. Any value other than '0'
            // counts as the lower half.
            if (StringUtils.equals(vaInfoVo.getStartMethod(), "0")) {
                startStr = String.format(ResManager.loadKDString("%1$s上半天", "VaInfoEdit_05", SYSTEM_TYPE),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getStartDate()));
            } else {
                startStr = String.format(ResManager.loadKDString("%1$s下半天", "VaInfoEdit_06", SYSTEM_TYPE),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getStartDate()));
            }
            if (StringUtils.equals(vaInfoVo.getEndMethod(), "0")) {
                endStr = String.format(ResManager.loadKDString("%1$s上半天", "VaInfoEdit_05", SYSTEM_TYPE),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getEndDate()));
            } else {
                endStr = String.format(ResManager.loadKDString("%1$s下半天", "VaInfoEdit_06", SYSTEM_TYPE),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getEndDate()));
            }
        }
        view.getModel().setValue("entrystarttimetext", startStr, rowIndex);
        view.getModel().setValue("entryendtimetext", endStr, rowIndex);


        view.getModel().setValue("specialvatype", vaInfoVo.getSpecialVaType(), rowIndex);

        // A zero method id clears the base data field instead of pointing it at id 0.
        if (vaInfoVo.getSpecialVaMethod() == 0L) {
            view.getModel().setValue("specialvamethod", null, rowIndex);
        } else {
            view.getModel().setValue("specialvamethod", vaInfoVo.getSpecialVaMethod(), rowIndex);
        }

        view.getModel().setValue("specialextjson", vaInfoVo.getVaLactationTimeStorageJson(), rowIndex);

        //关于详情的相关处理
        DynamicObjectCollection entryEntities = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // The row is taken from the full data entity, so generateVaDetails rebuilds the sub-rows
        // of the very row just written.
        DynamicObject row = entryEntities.get(rowIndex);
        generateVaDetails(vaInfoVo, row);

        //子页面数据写回分录
        if (StringUtils.isNoneEmpty(vaInfoVo.getDynamicObjectBase64())) {
            // Deserialized only when the VO carries a non-empty Base64 string. Its values are
            // written into the row at the VO's own index and can replace fields set above.
            DynamicObject childPageDynamicObj = (DynamicObject) SerializationUtils.deSerializeFromBase64(vaInfoVo.getDynamicObjectBase64());
            if (childPageDynamicObj != null) {
                BillCommonService.writeInfo2Model(childPageDynamicObj, view.getModel().getEntryRowEntity("entryentity", vaInfoVo.getRowIndex()));
            }
        }

        // Runs after the sub-rows and the child page merge, so the date-split entry reflects the
        // same VO that filled the row.
        dealDateSplitEntry(view, vaInfoVo);

        // Stores the model changes in the page cache so the next request on this page sees the
        // updated rows.
        view.getModel().updateCache();
    }

    // Replaces this entry's rows in the header-level 'datesplitentry' with the per-day values of
    // the VO's time result. Rows of other entries are kept: the collection is filtered by
    // 'vaentryid', cleared and refilled, then one row per day detail is appended. With a null
    // result or no day details, the entry is left with no split rows. Example: an entry with three
    // split rows whose result now lists two days ends with two rows.
    private static void dealDateSplitEntry(IFormView billView, VaInfoVo vaInfoVo) {
        DynamicObject dataEntity = billView.getModel().getDataEntity(true);
        DynamicObjectCollection dateSplitEntry = dataEntity.getDynamicObjectCollection("datesplitentry");
        List<DynamicObject> filteredList = dateSplitEntry.stream().filter(dy -> {
            return dy.getLong("vaentryid") != vaInfoVo.getId();
        }).collect(Collectors.toList());
        // Clearing and re-adding keeps the same collection object attached to the data entity
        // instead of replacing it.
        dateSplitEntry.clear();
        dateSplitEntry.addAll(filteredList);

        BillApplyTimeResult timeResult = vaInfoVo.getTimeResult();
        if (timeResult == null || WTCCollections.isEmpty(timeResult.getDayTimeDetails())) {
            return;
        }
        for (BillApplyDayTime dayTimeDetail : timeResult.getDayTimeDetails()) {
            DynamicObject dayTimeEntry = dateSplitEntry.addNew();
            dayTimeEntry.set("vaentryid", vaInfoVo.getId());
            dayTimeEntry.set("splitdate", dayTimeDetail.getRosterDate());
            dayTimeEntry.set("splittimehour", dayTimeDetail.getValHour());
            dayTimeEntry.set("splittimeday", dayTimeDetail.getValDay());
        }
    }

    /**
     * 转化时间字符串
     *
     * @param dateTime
     * @param vaMethod
     * @return
     */
    public String getEntryDateStr(Date dateTime, String vaMethod) {
        // Formats a date for display according to vaMethod. '2' gives the date only and '3' the
        // date and minutes. '0' gives the date with the upper-half label, and any other value the
        // date with the lower-half label. New formatters are created on each call, so no formatter
        // is shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateStr;
        if (StringUtils.equals(vaMethod, "2")) {
            dateStr = simpleDateFormat.format(dateTime);
        } else if (StringUtils.equals(vaMethod, "3")) {
            dateStr = simpleDateFormat2.format(dateTime);
        } else if (StringUtils.equals(vaMethod, "0")) {
            dateStr = String.format(ResManager.loadKDString("%1$s上半天", "VaInfoEdit_05", SYSTEM_TYPE), simpleDateFormat.format(dateTime));
        } else {
            dateStr = String.format(ResManager.loadKDString("%1$s下半天", "VaInfoEdit_06", SYSTEM_TYPE), simpleDateFormat.format(dateTime));
        }
        return dateStr;
    }

    /**
     * 根据选项窗信息生成下层明细
     *
     * @param vaInfoVo
     * @param entryRow
     */
    public static void generateVaDetails(VaInfoVo vaInfoVo, DynamicObject entryRow) {
        // Rebuilds the 'vadetailentry' sub-rows of the given entry from the VO's preview list,
        // with every item of every day becoming one sub-row. Because the collection is cleared
        // first, a VO with a null or empty list leaves the entry with no sub-rows. Date types are
        // loaded through getDateType with a map local to this call, so each distinct id is read
        // once per call.
        DynamicObjectCollection dynamicObjectCollection = entryRow.getDynamicObjectCollection("vadetailentry");
        //每次根据选项窗信息生成下层明细前先清空下层明细
        dynamicObjectCollection.clear();
        List<VaDetailPreviewVo> detailList = vaInfoVo.getDetailList();

        Map<Long, DynamicObject> dateTypeMap = new HashMap<>(16);
        if (!CollectionUtils.isEmpty(detailList)) {
            for (VaDetailPreviewVo previewVo : detailList) {
                List<VaDetailItemPreviewVo> items = previewVo.getItemVos();
                for (VaDetailItemPreviewVo itemVo : items) {
                    DynamicObject dateType = getDateType(dateTypeMap, itemVo.getDateTypeId());
                    fillSubEntry(dynamicObjectCollection, itemVo, dateType);
                }
            }
        }
    }

    /**
     * 加缓存取缓存中的日期类型，减小DB查询压力
     *
     * @param dyMap
     * @param dateTypeId
     * @return
     */
    private static DynamicObject getDateType(Map<Long, DynamicObject> dyMap, long dateTypeId) {
        // Loads a date type record once per id and reuses it from the given map afterwards. A
        // missing record is stored as null too, because containsKey is true after the put. With a
        // null map the lookup still works, but the cache lasts only for this call.
        if (dyMap == null) {
            dyMap = new HashMap<>(16);
        }
        if (!dyMap.containsKey(dateTypeId)) {
            HRBaseServiceHelper dateTypeService = new HRBaseServiceHelper("wtbd_datetype");
            dyMap.put(dateTypeId, dateTypeService.loadSingle(dateTypeId));
        }
        return dyMap.get(dateTypeId);
    }

    /**
     * 按明细子项新增一行下层明细
     *
     * @param dynamicObjectCollection
     * @param itemVo
     * @param dateType
     */
    public static void fillSubEntry(DynamicObjectCollection dynamicObjectCollection,
                                    VaDetailItemPreviewVo itemVo, DynamicObject dateType) {
        // Appends one sub-row with the date type stored as a loaded object, not an id. The field
        // mapping is the reverse of parseSubObjToItemVO.
        DynamicObject dynamicObject = dynamicObjectCollection.addNew();
        dynamicObject.set("vaentrydate", itemVo.getDate());
        dynamicObject.set("vaentrystarttime", itemVo.getStartTime());
        dynamicObject.set("vaentryendtime", itemVo.getEndTime());
        dynamicObject.set("vaentrydatetype", dateType);
        dynamicObject.set("vaentryapplytimeday", itemVo.getApplyTimeDay());
        dynamicObject.set("vaentryapplytimehour", itemVo.getApplyTimeHour());
        dynamicObject.set("vaentryunit", itemVo.getUnit());
        dynamicObject.set("vaentryseq", itemVo.getRowSeq());
    }

    /**
     * 将单据头开始/结束时间的JSON转换为显示字符串
     *
     * @param row
     * @param isStartDate
     */
    public static void setDateStr(DynamicObject row, boolean isStartDate) {
        // Reads the header's 'startdatestr' or 'enddatestr', which syncEntryTimeToMain fills with
        // StartTimeVo or EndTimeVo JSON, and replaces it in place with display text. A blank field
        // is left untouched. After the call the field holds text, not JSON.
        String json = row.getString(isStartDate ? "startdatestr" : "enddatestr");
        if (StringUtils.isBlank(json)) {
            return;
        }

        // Both VOs are parsed from the same JSON, and only the one chosen by isStartDate supplies
        // the method and date.
        StartTimeVo startTimeVo = JSON.parseObject(json, StartTimeVo.class);
        EndTimeVo endTimeVo = JSON.parseObject(json, EndTimeVo.class);

        String vaMethod = isStartDate ? startTimeVo.getStartVaMethod() : endTimeVo.getEndVaMethod();
        Date date = isStartDate ? startTimeVo.getMinStartDateTime() : endTimeVo.getMaxEndDateTime();

        String dateStr;
        // DAY shows the date and CUSTOM shows date and time. Any other method shows the date plus
        // a half-day label: HALF_UP gives the upper-half label, everything else the lower-half
        // one.
        if (HRStringUtils.equalsIgnoreCase(vaMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(date);
        } else if (HRStringUtils.equalsIgnoreCase(vaMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            Date actualDate = isStartDate ? startTimeVo.getMinStartDateTime() : endTimeVo.getMaxEndDateTime();
            dateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(actualDate);
        } else {
            String vaMethodStr = HRStringUtils.equalsIgnoreCase(vaMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ?
                    ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) : ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
            dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(date) + " " + vaMethodStr;
        }
        row.set(isStartDate ? "startdatestr" : "enddatestr", dateStr);
    }

    /**
     * 处理分录实体字段数据
     */
    public void setEntryEntity(IFormView view) {
        // Runs only for saved bills: a null or zero primary key returns without changes, so a new
        // bill's rows keep whatever they hold.
        IDataModel model = view.getModel();
        DynamicObject dynamicObject = model.getDataEntity(true);
        DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entryentity");
        if (dynamicObject.getPkValue() == null || (long) dynamicObject.getPkValue() == 0L) {
            return;
        }

        displayEntryEntityFieldInfo(collection);
    }

    /**
     * 计算用于页面显示的分录实体字段数据
     *
     * @param collection 分录实体集合
     */
    private static void displayEntryEntityFieldInfo(DynamicObjectCollection collection) {
        // For each row, sets the start and end display text and the applied and valid time fields.
        // The start method alone picks the format for both ends. The end method only chooses the
        // end's half-day label.
        for (DynamicObject row : collection) {
            // 处理开始结束时间
            Date entryStartDate = row.getDate("entrystartdate");
            Date entryEndDate = row.getDate("entryenddate");
            String startDateStr;
            String endDateStr;
            if (HRStringUtils.equalsIgnoreCase(row.getString("entrystartmethod"), WtcTimeRangeBtnTypeEnum.DAY.value)) {
                startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryStartDate);
                endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryEndDate);
            } else if (HRStringUtils.equalsIgnoreCase(row.getString("entrystartmethod"), WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
                startDateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(entryStartDate);
                endDateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(entryEndDate);
            } else {
                String startMethodStr = HRStringUtils.equalsIgnoreCase(row.getString("entrystartmethod"), WtcTimeRangeBtnTypeEnum.HALF_UP.value) ?
                        ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) : ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
                String endMethodStr = HRStringUtils.equalsIgnoreCase(row.getString("entryendmethod"), WtcTimeRangeBtnTypeEnum.HALF_UP.value) ?
                        ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) : ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
                startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryStartDate) + " " + startMethodStr;
                endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryEndDate) + " " + endMethodStr;
            }
            row.set("entrystarttimetext", startDateStr);
            row.set("entryendtimetext", endDateStr);
            // 申请时间
            String entryUnit = row.getString("entryunit");
            // Live rows copy the applied time into 'entryapplytime' and the valid time into
            // 'entryvatime', in the row's unit. Cancelled rows have all four duration fields
            // zeroed and the two display fields untouched here. Example: DATE unit, 2 applied days
            // and 1.5 valid days give 2 and 1.5.
            if (!row.getBoolean("cancelstatus")) {
                row.set("entryapplytime",
                        StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, entryUnit) ? row.get("entryvatimeday") : row.get("entryvatimehour"));
                row.set("entryvatime",
                        StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, entryUnit) ? row.get("entryvalidtimeday") : row.get("entryvalidtimehour"));
            } else {
                row.set("entryvatimeday", BigDecimal.ZERO);
                row.set("entryvatimehour", BigDecimal.ZERO);
                row.set("entryvalidtimeday", BigDecimal.ZERO);
                row.set("entryvalidtimehour", BigDecimal.ZERO);
            }
        }
    }

    // Returns the display text of one end of an entry row, using the same rules as
    // displayEntryEntityFieldInfo. The start method chooses date-only (DAY) or date-time (CUSTOM)
    // for both ends. Otherwise each end gets the half-day label of its own method.
    public static String getDateStr(final DynamicObject row, boolean isStartDate) {
        final String entryStartVaMethod = row.getString("entrystartmethod");
        final String entryEndVaMethod = row.getString("entryendmethod");
        final Date entryStartDate = row.getDate("entrystartdate");
        final Date entryEndDate = row.getDate("entryenddate");
        String dateStr;
        if (HRStringUtils.equalsIgnoreCase(entryStartVaMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(isStartDate ? entryStartDate : entryEndDate);
        } else if (HRStringUtils.equalsIgnoreCase(entryStartVaMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            dateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(isStartDate ? entryStartDate : entryEndDate);
        } else {
            final String vaStartMethodStr = HRStringUtils.equalsIgnoreCase(entryStartVaMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE)
                    : ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
            final String vaEndMethodStr = HRStringUtils.equalsIgnoreCase(entryEndVaMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE)
                    : ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
            final String startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryStartDate) + " " + vaStartMethodStr;
            final String endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryEndDate) + " " + vaEndMethodStr;
            dateStr = isStartDate ? startDateStr : endDateStr;
        }
        return dateStr;
    }


    /**
     * 页面汇总休假类型所选时间
     *
     * @param view
     */
    public static void summaryVaTypeTime(IFormView view) {
        // Groups entry rows by leave type id and writes one summary part per type into the
        // 'sumstr' label. An empty entry clears the label. buildSumStr decides for each group
        // whether days or hours are shown.
        IDataModel model = view.getModel();
        DynamicObjectCollection collection = model.getEntryEntity("entryentity");

        if (CollectionUtils.isEmpty(collection)) {
            Label label = view.getControl("sumstr");
            label.setText(null);
            return;
        }

        Map<Long, List<SummaryVaTypeVo>> map = new HashMap<>(16);

        for (DynamicObject row : collection) {
            long vaTypeId = row.getLong("entryvacationtype.id");
            String vaTypeName = row.getString("entryvacationtype.name");

            List<SummaryVaTypeVo> summaryVaTypeVos = map.get(vaTypeId);
            if (Objects.nonNull(summaryVaTypeVos)) {
                summaryVaTypeVos.add(setSummaryVaTypeVo(vaTypeName, row));
                continue;
            }

            summaryVaTypeVos = new ArrayList<>(10);
            summaryVaTypeVos.add(setSummaryVaTypeVo(vaTypeName, row));

            map.put(vaTypeId, summaryVaTypeVos);
        }

        // Group order in the text follows HashMap iteration over type ids, not the order of the
        // rows.
        String text = buildSumStr(map.values());

        Label label = view.getControl("sumstr");
        label.setText(text);
    }

    private static SummaryVaTypeVo setSummaryVaTypeVo(String vaTypeName, DynamicObject row) {
        // Keeps name, unit and both the day and hour values of the row, so buildSumStr can choose
        // the unit only after it has seen every row of the type.
        SummaryVaTypeVo summaryVaTypeVo = new SummaryVaTypeVo();
        summaryVaTypeVo.setVaTypeName(vaTypeName);
        final String unit = row.getString("entryunit");
        summaryVaTypeVo.setUnit(unit);
        summaryVaTypeVo.setDay(row.getBigDecimal("entryvatimeday"));
        summaryVaTypeVo.setHour(row.getBigDecimal("entryvatimehour"));
        return summaryVaTypeVo;
    }

    /**
     * 格式化字符串
     *
     * @param values
     * @return
     */
    public static String buildSumStr(Collection<List<SummaryVaTypeVo>> values) {
        // Produces one part per leave type, such as '<name> days: 1.75', with each total rounded
        // by VaScaleUtils and parts joined by the common symbol. A group is shown in days if any
        // of its rows uses the DATE unit; otherwise the unit of its first row decides.
        int scale = VaScaleUtils.getScale();
        RoundingMode roundingMode = VaScaleUtils.getRoundingMode();

        StringBuilder builder = new StringBuilder();

        for (List<SummaryVaTypeVo> value : values) {
            BigDecimal totalHour = BigDecimal.ZERO;
            BigDecimal totalDay = BigDecimal.ZERO;
            String maxUnit = null;
            // maxUnit takes the first row's unit and is later replaced only by the DATE code.
            // Example: rows in hours, days, hours give DATE and show the day total; rows in hours,
            // hours show the hour total.
            for (SummaryVaTypeVo summaryVaTypeVo : value) {
                totalHour = totalHour.add(summaryVaTypeVo.getHour());
                totalDay = totalDay.add(summaryVaTypeVo.getDay());
                if (!HRStringUtils.isEmpty(maxUnit) && !BaseSetTimeUnitEnum.DATE.code.equalsIgnoreCase(summaryVaTypeVo.getUnit())) {
                    continue;
                }
                maxUnit = summaryVaTypeVo.getUnit();
            }
            // summaryVaTypeTime never creates an empty group, so this check only matters for other
            // callers passing empty lists.
            if (value == null || value.size() <= 0) {
                continue;
            }
            builder.append(value.get(0).getVaTypeName());
            if (BaseSetTimeUnitEnum.DATE.code.equalsIgnoreCase(maxUnit)) {
                //以天为单位
                builder.append(ResManager.loadKDString("天数：", "VaApplyService_13", SYSTEM_TYPE));
                builder.append(totalDay.setScale(scale, roundingMode));
            } else {
                builder.append(ResManager.loadKDString("小时数：", "VaApplyService_14", SYSTEM_TYPE));
                builder.append(totalHour.setScale(scale, roundingMode));
            }
            // Each part ends with the common symbol and a space. The last symbol is removed below,
            // so the trailing space stays. Example: "A…: 2, B…: 3, " becomes "A…: 2, B…: 3 ".
            builder.append(WTCSymbolMultiLanguageUtil.getCommonSymbol()).append(' ');
        }
        builder.deleteCharAt(builder.lastIndexOf(WTCSymbolMultiLanguageUtil.getCommonSymbol()));
        return builder.toString();
    }


    /**
     * 校验单据是否可变更
     *
     * @param dynamicObject
     * @param entityId
     * @param appId
     * @return
     */
    public static BillResponse couldChange(DynamicObject dynamicObject, String entityId, String appId) {
        // Decides whether a change bill may be created from this bill. Bills that already have a
        // change, or are wholly not-leave, are rejected. Otherwise each entry row's matched rule
        // is checked, and the first row whose rule carries a 'vachangesetid' makes the bill
        // changeable. If no row qualifies, the reported error is the one set by the last row
        // examined: either no matching rule or a rule without a change setting.
        LOG.info("可变更校验开始， pk:{}, entityNumber:{}", dynamicObject.getPkValue(), entityId);
        if (dynamicObject.getBoolean("ishavechange")) {
            return BillResponse.error("", Lists.newArrayList(BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.VACATIONBILL.getBillName())));
        }
        final boolean isNotLeave = dynamicObject.getBoolean("isnotleave");
        String errorMsg = ResManager.loadKDString("已整单失效的单据不能变更。", "VaApplyService_01", SYSTEM_TYPE);

        if (isNotLeave) {
            LOG.info("已整单失效的单据不能变更.");
            return BillResponse.error(null, Collections.singletonList(errorMsg));
        }
        long attFileBoId = dynamicObject.getLong("attfile.id");

        // A single-bill context is built once, and the same VaUnityBillAutoOperator is handed to
        // every row's check service.
        List<DynamicObject> dyList = Lists.newArrayList(dynamicObject);
        List<UnifyBillApplyInitInfo> initInfos = BillCheckService.createUnifyBillApplyInfo(dyList, ApplyBillCheckEnum.VACATION);

        final UnifyBillApplyAttr attr = new UnifyBillApplyAttr(appId, entityId);
        attr.setBillDys(dyList);

        UnifyBillInfoContext billInfoContext = new UnifyBillInfoContext(Lists.newArrayList(initInfos), attr);
        VaAutoOperator vaAutoOperator = new VaUnityBillAutoOperator(billInfoContext);

        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
        boolean couldChange = false;
        // Attendance file authorisation is checked only for bills whose application radio is '1'.
        boolean needCheckAttFileAuth = HRStringUtils.equals("1", dynamicObject.getString("applytyperadio"));
        for (int rowIndex = 0; rowIndex < entryEntity.size(); rowIndex++) {
            DynamicObject entryRow = entryEntity.get(rowIndex);
            if (LOG.isDebugEnabled()) {
                LOG.debug("entryRow:{}", SerializationUtils.toJsonString(entryRow));
            }
            // The entity check context is replaced before each row so the check service sees the
            // current row and its index.
            attr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(dynamicObject, entryRow, rowIndex, "entryentity"));
            BillEntityCheckService billEntityCommonCheckService = VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATION, entryRow, needCheckAttFileAuth, vaAutoOperator, attr);
            BillValidationResult matchRuleResult = billEntityCommonCheckService.getMatchRuleResult();
            String matchRuleErrorMsg = matchRuleResult.getTopErrorMsg();

            DynamicObject matchRule = (DynamicObject) matchRuleResult.getCustomData();
            if (matchRule == null) {
                // Without a matched rule, the service's own top error is used when present, else a
                // generic no-rule message for the leave bill type.
                errorMsg = WTCStringUtils.isEmpty(matchRuleErrorMsg) ? VaKDStringHelper.notFindRuleCantChange(UnifyBillEnum.VA.getDescriptionStr()) : matchRuleErrorMsg;
            } else if (matchRule.getDynamicObject("vachangesetid") == null) {
                errorMsg = VaKDStringHelper.canNotChange(UnifyBillEnum.VA.getDescriptionStr());
            } else if (matchRule.getDynamicObject("vachangesetid") != null) {
                // Example: rows 1 and 2 without a change setting and row 3 with one end in success
                // at row 3. The messages of rows 1 and 2 are discarded.
                LOG.info("检测到分录可变更：{}，matchRule vachangesetid:{}", entryRow.getPkValue(), matchRule.getLong("vachangesetid.id"));
                couldChange = true;
                break;
            }
        }
        if (!couldChange) {
            return BillResponse.error(null, Collections.singletonList(errorMsg));
        }
        return BillResponse.success();
    }

    /**
     * - 休假类型枚举
     *
     * @param attFileBoid 考勤档案ID
     * @return
     */
    private static List<VaTypeSelectVo> getVaTypes(long attFileBoid, UnifyBillApplyAttr applyAttr) {
        // Builds the list of leave types usable under the attendance file. Each type from
        // getAllType is a candidate and is kept only if some rule outside the non-effective
        // statuses has an entry for it. The VO takes base set id, unit and minimum apply time from
        // the first such entry. Its attendance policy id comes from currently effective rules,
        // with a later non-zero id replacing an earlier one. Types with no rule entry are dropped.
        UnifyBillEnum vaUnifyBillEnum = UnifyBillEnum.VA;
        Map<Long, VaTypeSelectVo> typeRuleCollection = new HashMap<>(10);
        // Bill id 0 and an empty list describe a lookup not bound to a saved bill. The first bill
        // object of applyAttr, if any, is attached as context.
        UnifyBillApplyInitInfo info = new UnifyBillApplyInitInfo(0L, attFileBoid, Collections.emptyList());
        if (WTCCollections.isNotEmpty(applyAttr.getBillDys())) {
            info.setBillDy(applyAttr.getBillDys().get(0));
        }
        UnifyBillInfoContext billInfoContext = new UnifyBillInfoContext(Lists.newArrayList(info), applyAttr);
        VaAutoOperator vaAutoOperator = new VaUnityBillAutoOperator(billInfoContext);

        List<DynamicObject> allRule = vaAutoOperator.getAllRule(attFileBoid);
        List<DynamicObject> allType = vaAutoOperator.getAllType(attFileBoid);

        for (DynamicObject typeDyn : allType) {
            long vaTypeId = typeDyn.getLong("id");
            VaTypeSelectVo vaTypeSelectVo = new VaTypeSelectVo();
            vaTypeSelectVo.setVaTypeId(vaTypeId);
            vaTypeSelectVo.setVaTypeNumber(typeDyn.getString("number"));
            typeRuleCollection.put(vaTypeId, vaTypeSelectVo);
        }

        Map<Long, VaTypeSelectVo> typeRuleMap = new HashMap<>(typeRuleCollection.size());

        for (DynamicObject rule : allRule) {
            String dataStatus = rule.getString("datastatus");
            // The non-effective status list is fetched for each rule and UNKNOWN is added to it,
            // so rules in UNKNOWN status are skipped as well.
            List<String> notEffectedDataStatus = WTCCommonHisService.getNotEffectedDataStatus();
            notEffectedDataStatus.add(HisDataStatus.UNKNOWN.code);
            if (notEffectedDataStatus.contains(dataStatus)) {
                continue;
            }
            for (DynamicObject ruleEntry : rule.getDynamicObjectCollection("entryentity")) {
                long vaTypeId = ruleEntry.getLong("vatype.id");
                String vaTypeNumber = ruleEntry.getString("vatype.number");
                VaTypeSelectVo oldVaTypeSelectVo = typeRuleCollection.get(vaTypeId);
                // Rule entries whose type was not returned by getAllType are ignored, so the rules
                // can never add a type.
                if (oldVaTypeSelectVo == null) {
                    continue;
                }
                long attPolicyId = 0L;
                // The policy id is read only from rules that are effective now. For other rules it
                // stays 0 and, by the check below, never overwrites a policy id found earlier.
                if (WTCCommonHisService.isEffectingDy(rule)) {
                    attPolicyId = ruleEntry.getLong(vaUnifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getAttPolicy() + "." + "id");
                }

                DynamicObject vaBaseSet = ruleEntry.getDynamicObject(vaUnifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getBaseSet());
                // The base set must be present on every kept rule entry, because its primary key
                // is unboxed from Long here.
                long vaBaseSetId = (Long) vaBaseSet.getPkValue();

                String unit = vaBaseSet.getString(ApplyBillBaseSetEnum.VACATION.getUnit());
                BigDecimal minApplyTime = vaBaseSet.getBigDecimal(ApplyBillBaseSetEnum.VACATION.getMinApplyTime());

                long finalAttPolicyId = attPolicyId;
                // computeIfAbsent keeps the first entry's base set, unit and minimum time for a
                // type. Example: rule R1 (not effective now, base set S1) and then R2 (effective,
                // policy P2) for the same type give S1 with P2.
                VaTypeSelectVo vaTypeSelectVo = typeRuleMap.computeIfAbsent(vaTypeId, typeId -> new VaTypeSelectVo(vaTypeId, vaTypeNumber, finalAttPolicyId, vaBaseSetId, unit, minApplyTime));
                if (attPolicyId != 0L) {
                    vaTypeSelectVo.setAttpolicyId(attPolicyId);
                }
                typeRuleMap.put(vaTypeSelectVo.getVaTypeId(), vaTypeSelectVo);
            }
        }

        return new ArrayList<>(typeRuleMap.values());
    }


    /**
     * - 休假类型枚举
     *
     * @param attFileBoid      考勤档案boId
     * @param parentBillDyn    父假申请单DyObj
     * @param parentEntryId    父假申请单分录行ID
     * @param attFileF7AuthEntity 考勤档案授权标识，可传null
     * @param appId            应用标识，可传null
     * @return
     */
    public static List<VaTypeSelectVo> getVaTypes(long attFileBoid, DynamicObject parentBillDyn, long parentEntryId, String attFileF7AuthEntity, String appId) {
        // Wraps app id and auth entity in a UnifyBillApplyAttr with an empty modifiable bill list
        // and delegates to the overload below.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, attFileF7AuthEntity);
        applyAttr.setBillDys(WTCCollections.modifiableList(new DynamicObject[0]));
        return getVaTypes(attFileBoid, parentBillDyn, parentEntryId, applyAttr);
    }


    /**
     * - 休假类型枚举
     *
     * @param attFileBoid      考勤档案boId
     * @param parentBillDyn    父假申请单DyObj
     * @param parentEntryId    父假申请单分录行ID
     * @param applyAttr        单据属性
     * @return
     */
    public static List<VaTypeSelectVo> getVaTypes(long attFileBoid, DynamicObject parentBillDyn, long parentEntryId, UnifyBillApplyAttr applyAttr) {
        // Narrows the usable types for a change bill. Without a parent bill or parent entry id,
        // the full list sorted by type number is returned. Otherwise the parent entry's matched
        // change setting decides. No setting keeps only the parent's type. A setting with
        // 'iscloudchangetype' keeps the parent's type plus its listed types, limited to usable
        // ones. A setting without that flag keeps every usable type.
        List<VaTypeSelectVo> vaTypes = getVaTypes(attFileBoid, applyAttr);
        // The first VO wins for duplicate ids. The id set is a copy, so retainAll below leaves the
        // map intact for the lookups that follow.
        Map<Long, VaTypeSelectVo> vaTypeMap = vaTypes.stream().collect(Collectors.toMap(VaTypeSelectVo::getVaTypeId, vaTypeSelectVo -> vaTypeSelectVo, (vo1, vo2) -> vo1));
        Set<Long> enumTypeIdSet = new HashSet<>(vaTypeMap.keySet());

        if (parentBillDyn != null && parentEntryId != 0L) {
            boolean needCheckAttFileAuth = HRStringUtils.equals("1", parentBillDyn.getString("applytyperadio"));
            DynamicObjectCollection dynamicObjectCollection = parentBillDyn.getDynamicObjectCollection("entryentity");
            // Entry rows are matched by primary key, which must be a Long. A missing row raises a
            // business exception instead of returning a partial list.
            Optional<DynamicObject> firstOpt = dynamicObjectCollection.stream().filter(dataEntity -> ((Long) dataEntity.getPkValue()).longValue() == parentEntryId).findFirst();
            DynamicObject entryRow = null;
            if (firstOpt.isPresent()) {
                entryRow = firstOpt.get();
            }

            if (entryRow == null) {
                LOG.warn("根据parentEntryId没获取到相关信息：parentBillDynId:{}.parentEntryId:{}", parentBillDyn.getPkValue(), parentEntryId);
                throw new KDBizException(VaKDStringHelper.queryVaTypeFail());
            }
            long parentEntryVaType = entryRow.getLong("entryvacationtype.id");

            //获取父单据关联的变更设置
            BillEntityCheckService billEntityCheckService = VaEntityCheckService.createService(attFileBoid, ApplyBillCheckEnum.VACATION, entryRow, needCheckAttFileAuth, applyAttr);
            DynamicObject matchChangeSet = billEntityCheckService.getMatchChangeSet();
            VaTypeSelectVo vaTypeSelectVo = vaTypeMap.get(parentEntryVaType);
            if (matchChangeSet == null) {
                //1、无变更设置时仅保留父单据的假期类型
                vaTypes.clear();
                // If the parent's type is no longer usable, the list ends up empty.
                if (vaTypeSelectVo != null) {
                    vaTypes.add(vaTypeMap.get(parentEntryVaType));
                }
            } else {
                //2、判断是否限制可变更假别
                boolean limit = matchChangeSet.getBoolean("iscloudchangetype");
                if (limit) {
                    vaTypes.clear();
                    DynamicObjectCollection vaChangeTypes = matchChangeSet.getDynamicObjectCollection("entryentity");
                    Set<Long> changeTypeIds = new HashSet<>();
                    if (!CollectionUtils.isEmpty(vaChangeTypes)) {
                        changeTypeIds = vaChangeTypes.stream().map(changeType -> changeType.getLong("votypenumber.id")).collect(Collectors.toSet());
                    }
                    //父假单据的假别默认就可变更
                    changeTypeIds.add(parentEntryVaType);
                    // Example: usable {A, B, C}, setting lists {B, D}, parent type A gives {A, B}.
                    // D is dropped because it is not usable under the file.
                    enumTypeIdSet.retainAll(changeTypeIds);
                    for (Long vaTypeId : enumTypeIdSet) {
                        vaTypes.add(vaTypeMap.get(vaTypeId));
                    }
                }
            }
        }

        // Null entries are removed before the list is sorted by type number, so the returned order
        // is stable for the caller's dropdown.
        return vaTypes.stream().filter(Objects::nonNull).
                sorted(Comparator.comparing(VaTypeSelectVo::getVaTypeNumber)).collect(Collectors.toList());
    }


    /**
     * 移动端vaapply 支撑方法
     *
     * @param parentBillDyn
     * @return
     */
    public static List<ComboItem> createComboItems(DynamicObject parentBillDyn) {
        // Builds one combo item per leave type on the parent bill. Each item is labelled with the
        // type name plus a fixed suffix and carries the entry id as text.
        DynamicObjectCollection billEntries = parentBillDyn.getDynamicObjectCollection("entryentity");
        //同一假别有多个分录时，保留开始日期较晚的分录
        Map<Long, DynamicObject> entryMap = billEntries.stream().collect(Collectors.toMap(entry -> entry.getLong("entryvacationtype.id"),
                entry -> entry, (e1, e2) -> {
                    // Example: two rows of one type starting on the 1st and the 10th keep the
                    // 10th; equal dates keep the later row (e2). Every row needs a start date,
                    // since after() is called on it.
                    Date startDate1 = e1.getDate("entrystartdate");
                    Date startDate2 = e2.getDate("entrystartdate");
                    return startDate1.after(startDate2) ? e1 : e2;
                }));

        // Item order follows the map's iteration order, not the bill's row order.
        Collection<DynamicObject> entries = entryMap.values();
        List<ComboItem> comboItems = new ArrayList<>(entries.size());
        entries.forEach(entry -> {
            String nameStr = entry.getLocaleString("entryvacationtype.name").getLocaleValue();
            String suffix = ResManager.loadKDString("变更校验", "VaApplyMobileService_0", SYSTEM_TYPE);
            LocaleString name = new LocaleString(nameStr + suffix);
            String value = String.valueOf(entry.getLong("id"));
            comboItems.add(new ComboItem(name, value));
        });

        return comboItems;
    }


    /**
     * 显示变更单
     *
     * @param pk
     * @param view
     */
    public static void showUpdateForm(Long pk, IFormView view) {
        // Opens the change form without a close callback.
        VaApplyService.showUpdateForm(pk, view, null);
    }


    /**
     * 显示变更单
     *
     * @param pk
     * @param view
     */
    private static void showUpdateForm(Long pk, IFormView view, final CloseCallBack closeCallBack) {
        // Loads the bill through the VaApplyServiceHelper bean and opens its change form with the
        // given callback.
        VaApplyServiceHelper vaApplyServiceHelper = WTCAppContextHelper.getBean(VaApplyServiceHelper.class);
        final DynamicObject billDyn = vaApplyServiceHelper.loadSingle(pk);
       showUpdateForm(billDyn,view,closeCallBack);
    }


    /**
     * 显示变更单
     * @param billDyn
     * @param view
     * @param closeCallBack
     */
    public static void showUpdateForm(final DynamicObject billDyn, final IFormView view, final CloseCallBack closeCallBack) {

        // Opens a new change bill in a new main tab. Application radio '0' opens the self-service
        // form and any other value the HR form. When the current user's employee id is missing or
        // differs from the bill's employee, the radio is forced to '1' so the HR form opens.
        long employeeId = billDyn.getLong("employee.id");
        String applyTypeRadio = billDyn.getString("applytyperadio");
        Long userId = BillUnifyService.getEmployeeBoId();
        // Example: a user whose employee id differs from the bill's, opening a self-service bill
        // with radio '0', gets radio '1' and 'wtabm_vaupdate'.
        if (userId == null || userId != employeeId) {
            applyTypeRadio = "1";
        }


        BillShowParameter billShowParameter = new BillShowParameter();
        //员工假单 变更单打开
        //0.员工假申请  1.HR假申请

        if (HRStringUtils.equals("0", applyTypeRadio)) {

            billShowParameter.setFormId("wtabm_vaupdateself");
        } else {
            billShowParameter.setFormId("wtabm_vaupdate");
        }


        //控制变更单打开形式
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.ADDNEW);
        DynamicObject attFileF7 = billDyn.getDynamicObject("attfilebasef7");
        if (Objects.nonNull(attFileF7)) {
            billShowParameter.setCustomParam("attfilebasef7", attFileF7.getPkValue());
        }

        // The bill's own radio value is put first. It is then replaced below under the same key by
        // the possibly forced value, which is the one the form receives.
        billShowParameter.setCustomParam("applytyperadio", billDyn.get("applytyperadio"));
        billShowParameter.setCustomParam("parentid", billDyn.getLong("id"));

        billShowParameter.setCustomParam("employee", employeeId);
        billShowParameter.setCustomParam("applytyperadio", applyTypeRadio);
        billShowParameter.setCustomParam("billopenfrom", view.getFormShowParameter().getCustomParam("billopenfrom"));

        if (closeCallBack != null) {
            billShowParameter.setCloseCallBack(closeCallBack);
        }
        view.showForm(billShowParameter);
    }


    // Maps two flags to one of four form ids. Radio '0' picks the self-service pair and any other
    // radio value the HR pair; 'ischange' picks the update form within the pair.
    public String getFormId(DynamicObject billDyn) {
        //布尔标识isChange、和申请类型
        boolean isChange = billDyn.getBoolean("ischange");
        String applyTypeRadio = billDyn.getString("applytyperadio");
        //人力假勤-申请管理-员工假单申请  wtabm_vaapplyself
        //人力假勤-申请管理-HR假单申请    wtabm_vaapply
        String formId = null;
        if (StringUtils.equals(applyTypeRadio, "0")) {
            formId = isChange ? "wtabm_vaupdateself" : "wtabm_vaapplyself";
        } else {
            formId = isChange ? "wtabm_vaupdate" : "wtabm_vaapply";
        }

        return formId;
    }

    /**
     * 生成休假申请分录
     *
     * @param vaInfoVo
     * @param entry
     * @return
     */
    public static void genEntryEntities(VaInfoVo vaInfoVo, DynamicObject entry) {

        // Fills an entry object directly, without the model, from the VO. Leave type and special
        // method are loaded as base data objects only when their ids are non-zero; otherwise those
        // fields keep their current value. The sub-rows are rebuilt last from the VO's preview
        // list.
        long vacationTypeId = vaInfoVo.getVacationType();
        if (vacationTypeId != 0L) {
            HRBaseServiceHelper vaTypeHelper = new HRBaseServiceHelper("wtbd_vacationtype");
            entry.set("entryvacationtype", vaTypeHelper.loadSingle(vacationTypeId));
        }
        entry.set("id", vaInfoVo.getId());
        entry.set("entryunit", vaInfoVo.getUnit());
        entry.set("entryreason", vaInfoVo.getEntryReason());
        entry.set("entrystartmethod", String.valueOf(vaInfoVo.getStartMethod()));//定位到具体某行具体某列，进行赋值
        entry.set("entryendmethod", String.valueOf(vaInfoVo.getEndMethod()));
        entry.set("entryvatimeday", vaInfoVo.getEntryVaTimeDay());
        entry.set("entryvatimehour", vaInfoVo.getEntryVaTimeHour());
        entry.set("entryvalidtimehour", vaInfoVo.getEntryValidTimeHour());
        entry.set("entryvalidtimeday", vaInfoVo.getEntryValidTimeDay());
        entry.set("entrystartdate", vaInfoVo.getStartDate());
        entry.set("entryenddate", vaInfoVo.getEndDate());
        entry.set("entryunit", vaInfoVo.getUnit());
        entry.set("owndate", vaInfoVo.getOwnDate());
        entry.set("entryparentid", vaInfoVo.getEntryParentId());
        entry.set("specialvatype", vaInfoVo.getSpecialVaType());
        entry.set("isdisposable", vaInfoVo.getDisposable());
        if (vaInfoVo.getSpecialVaMethod() != 0L) {
            HRBaseServiceHelper breastTypeHelper = new HRBaseServiceHelper("wtbd_breastdaytype");
            entry.set("specialvamethod", breastTypeHelper.loadSingle(vaInfoVo.getSpecialVaMethod()));
        }

        entry.set("specialextjson", vaInfoVo.getVaLactationTimeStorageJson());

        //将日历上选项信息生成子单据体明细
        VaApplyService.generateVaDetails(vaInfoVo, entry);
    }


    /**
     * 更改休假类型的一次性假处理
     *
     * @param billDys
     * @param vaAutoOperator
     */
    public void resetBillEntryDisposable(List<DynamicObject> billDys, VaAutoOperator vaAutoOperator) {
        // For every entry with a leave type, finds the rule calculation object in force on the
        // entry's use version date. 'isdisposable' is set true only when that rule is both
        // quota-based and disposable. Rows with no type, or no rule for that date, keep their
        // flag. Example: isquota true with isdisposable false gives false.
        for (DynamicObject billDy : billDys) {
            long attFileBoId = billDy.getLong("attfile.boid");
            DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject dyObject : entryEntities) {
                Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, ApplyBillCheckEnum.VACATION);
                final long vaTypeId = dyObject.getLong("entryvacationtype.id");
                if (vaTypeId == 0L) {
                    continue;
                }
                Map<Date, DynamicObject> ruleCalDyMap = vaAutoOperator.getRuleCalDy(attFileBoId, dyObject.getDate("entrystartdate"), dyObject.getDate("entryenddate"), vaTypeId);
                DynamicObject ruleCalDy = ruleCalDyMap.get(useVersionDate);
                if (ruleCalDy == null) {
                    continue;
                }
                boolean isQuota = ruleCalDy.getBoolean("isquota");
                boolean disposable = ruleCalDy.getBoolean("isdisposable");
                dyObject.set("isdisposable",isQuota && disposable);
            }
        }
    }


    public void dealBreastfeedingLeave(IFormView view) {
        // Shows the special method and per-day off time columns only when at least one row is a
        // lactation leave. For those rows, the off time is parsed from the row's JSON extension
        // and written to the row, unless the bill is wholly not-leave.
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
        boolean haveBreastfeedingLeave = false;
        for (int index = 0; index < entryEntity.size(); index++) {
            DynamicObject dynamicObject = entryEntity.get(index);
            String specialVaType = dynamicObject.getString("specialvatype");
            if (WTCStringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
                String specialExtJsonStr = dynamicObject.getString("specialextjson");
                VaLactationTimeStorage timeStorage = JSON.parseObject(specialExtJsonStr, VaLactationTimeStorage.class);
                BigDecimal offTimePerDay = timeStorage.getOffTimePerDay();
                // The header flag is the same for all rows and is read again for each lactation
                // row.
                boolean isNotLeave = (boolean) view.getModel().getValue("isnotleave");
                if (!isNotLeave) {
                    view.getModel().setValue("offtimeperday", offTimePerDay, index);
                }
                haveBreastfeedingLeave = true;
            }
        }

        view.setVisible(haveBreastfeedingLeave, "specialvamethod", "offtimeperday");
    }

    /**
     * 假申请单单据体的定额信息展示
     *
     * @param formView
     */
    public void openQuotaInfoDetailForBillView(IFormView formView) {
        //非空判定
        if (formView == null) {
            return;
        }
        // Works on a deep copy whose own dates were recalculated by updateOwnDateByNewDy, then
        // shows the quota of the focused row from that copy. The copy keeps the row order, so the
        // model's current index applies to it.
        IDataModel model = formView.getModel();
        DynamicObject billDyn = model.getDataEntity(true);
        final UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView), formView.getEntityId());
        applyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(formView, false));
        applyAttr.setOpKey("save");

        //调整owndate为实际值
        DynamicObject newDy = updateOwnDateByNewDy(billDyn, applyAttr);


        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        DynamicObject entryDy = newDy.getDynamicObjectCollection("entryentity").get(rowIndex);
        VaApplyService service = new VaApplyService();
        service.openQuotaInfoDetail(newDy, entryDy, applyAttr, formView, ApplyBillCheckEnum.VACATION);
    }

    /**
     * 假申请单 定额信息查看
     *
     * @param billDyn
     * @param entryEntity
     * @param applyAttr
     * @param formView
     * @param checkEnum
     */
    public void openQuotaInfoDetail(DynamicObject billDyn, DynamicObject entryEntity, final UnifyBillApplyAttr applyAttr, IFormView formView, ApplyBillCheckEnum checkEnum) {
        // Finds the deduction rule version for the entry's leave type and queries usable quota for
        // it over the entry's date range. All usable quota records, flattened across results, are
        // shown as JSON in 'wtabm_vaquotainfo'. When there is no rule or the response is empty, a
        // tip is shown instead.
        if (entryEntity == null) {
            return;
        }
        if (formView == null) {
            return;
        }
        // 获取定额信息并在视图页面展示
        long vaTypeId = WTCDynamicObjectUtils.getBaseDataId(entryEntity, checkEnum.getType());
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDyn, "attfile");
        Map<Long, Long> deductRuleVidMap = VaBaseService.getInstance().getDeductRuleVids(attFileBoId, entryEntity, vaTypeId, applyAttr, checkEnum);
        Long deductRuleVid = deductRuleVidMap.get(vaTypeId);
        LOG.info("deductRuleVid查询结果：{}, vaTypeId:{}", deductRuleVid, vaTypeId);
        if (deductRuleVid != null) {
            UsableQuotaQueryReq queryReq = new UsableQuotaQueryReq();
            queryReq.setBillType(BusinessTypeEnum.VACATION.getCode());
            queryReq.setAttFileBoId(attFileBoId);
            queryReq.setAttFileVId(billDyn.getLong("attfilebasef7.id"));
            queryReq.setId(billDyn.getLong("id"));
            queryReq.setParentId(billDyn.getLong("parentid"));
            queryReq.setEmployeeId(billDyn.getLong("employee.id"));
            queryReq.setDeductionRuleIds(Lists.newArrayList(deductRuleVid));
            queryReq.setStartDate(entryEntity.getDate(checkEnum.getStartDate()));
            queryReq.setEndDate(entryEntity.getDate(checkEnum.getEndDate()));
            List<UsableQuotaQueryResp> vaQuotaInfos = VaBaseService.getInstance().getVAQuotaInfos(Lists.newArrayList(queryReq));
            if (CollectionUtils.isNotEmpty(vaQuotaInfos)) {
                // One request was sent, so only the first response is read.
                UsableQuotaQueryResp usableQuotaQueryResp = vaQuotaInfos.get(0);
                List<UsableQuotaQueryResult> result = usableQuotaQueryResp.getResult();
                List<UsableQuotaInfo> quotaInfos = Lists.newArrayListWithExpectedSize(10);
                // Results without usable quota records add nothing. An empty total still opens the
                // form with an empty JSON array.
                for (UsableQuotaQueryResult usableQuotaQueryResult : result) {
                    List<UsableQuotaInfo> usableQuotaInfos = usableQuotaQueryResult.getUseableQuotaInfos();
                    if (CollectionUtils.isNotEmpty(usableQuotaInfos)) {
                        quotaInfos.addAll(usableQuotaInfos);
                    }
                }
                String quotaInfoStr = JSON.toJSONString(quotaInfos);
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("wtabm_vaquotainfo");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setStatus(OperationStatus.VIEW);
                formShowParameter.setCustomParam(QUOTA_INFO, quotaInfoStr);
                formView.showForm(formShowParameter);
            } else {
                LOG.warn("未查询到定额结果.");
                formView.showTipNotification(ResManager.loadKDString("未查询到定额信息。", "VaApplyService_0", SYSTEM_TYPE));
            }
        } else {
            formView.showTipNotification(ResManager.loadKDString("未查询到定额信息。", "VaApplyService_1", SYSTEM_TYPE));
        }
    }


    /**
     * 计算定额按钮展示与否
     *
     * @param vaBillDy
     * @param formView
     * @return
     */
    private Map<Integer, Boolean> showQuotaInfoDetail(DynamicObject vaBillDy, IFormView formView) {
        // Returns, per entry index, whether the quota button shows. It is true when the entry's
        // leave type has quota info and its number is not in the project's not-show list. Null
        // inputs or no entries give an empty map, which handleVisForQuota treats as hidden for
        // every row.
        if (vaBillDy != null && formView != null) {
            DynamicObjectCollection entryColl = vaBillDy.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isEmpty(entryColl)) {
                return Collections.emptyMap();
            }
            Map<Integer, Boolean> result = new HashMap<>(16);
            ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
            final UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView), formView.getEntityId());
            applyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(formView, false));
            applyAttr.setOpKey("save");

            //调整owndate为实际值
            DynamicObject newDy = updateOwnDateByNewDy(vaBillDy, applyAttr);
            DynamicObjectCollection entryCollNew = newDy.getDynamicObjectCollection("entryentity");

            Set<String> notShowQuotaVaTypeNumbers = VaProjectParamsUtils.getNotShowQuotaVaTypeIdList();
            for (int index = 0; index < entryCollNew.size(); index++) {
                boolean quotaInfoBtnVisible = Boolean.FALSE;
                DynamicObject entryDy = entryCollNew.get(index);
                DynamicObject vaTypeDy = entryDy.getDynamicObject(checkEnum.getType());

                if (vaTypeDy != null) {
                    Map<Long, VaQuotaResInfo> vaQuotasMap = getQuotaInfo(entryDy, false, applyAttr, ApplyBillCheckEnum.VACATION, vaBillDy);
                    long vaTypeId = vaTypeDy.getLong("id");
                    VaQuotaResInfo vaQuotaResInfo = vaQuotasMap.get(vaTypeId);
                    if (vaQuotaResInfo != null && !notShowQuotaVaTypeNumbers.contains(vaTypeDy.getString("number"))) {
                        quotaInfoBtnVisible = Boolean.TRUE;
                    }
                }
                result.put(index, quotaInfoBtnVisible);
            }
            return result;
        }
        return Collections.emptyMap();
    }

    // Creates a fresh instance of the bill's main entity type, copies the bill into it and runs
    // the roster check on the copy. The original object is left untouched and the adjusted copy is
    // returned.
    public DynamicObject updateOwnDateByNewDy(DynamicObject vaBillDy, final UnifyBillApplyAttr applyAttr) {
        MainEntityType dyType = EntityMetadataCache.getDataEntityType(vaBillDy.getDataEntityType().getName());
        DynamicObject instance = (DynamicObject) dyType.createInstance();
        //深拷贝整个对象
        HRDynamicObjectUtils.copy(vaBillDy, instance);
        VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION
                , UnifyBillEnum.VA, Collections.singletonList(instance), applyAttr);
        vaBillCheckService.checkRoster();
        return instance;
    }

    /**
     * 定额检测逻辑
     *
     * @param isAll
     * @param applyAttr
     * @param checkEnum
     * @return
     */
    public Map<Long, VaQuotaResInfo> getQuotaInfo(DynamicObject entryDy, boolean isAll, final UnifyBillApplyAttr applyAttr, ApplyBillCheckEnum checkEnum, DynamicObject billDy) {
        // Builds a quota query for one entry and returns quota info keyed by leave type id. isAll
        // true sets the type filter to 0 instead of the entry's type. A null bill gives an empty
        // map without a query.
        if (billDy == null) {
            return Collections.emptyMap();
        }
        VaQuotaInfoVo vaQuotaInfoVo = new VaQuotaInfoVo()
                .setBillId(billDy.getLong("id"))
                .setParentBillId(billDy.getLong("parentid"))
                .setUseDate(VaBaseService.getInstance().getUseVersionDate(entryDy, checkEnum))
                .setEmployeeId(billDy.getLong("employee.id"))
                .setVacationType(isAll ? 0L : WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType()))
                .setAttFileVid(billDy.getLong("attfilebasef7.id"))
                .setApplyAttr(applyAttr);
        vaQuotaInfoVo.setAttFileBoid(billDy.getLong("attfile.id"));
        vaQuotaInfoVo.setStartDate(entryDy.getDate(checkEnum.getStartDate()));
        vaQuotaInfoVo.setEndDate(entryDy.getDate(checkEnum.getEndDate()));
        return VaBaseService.getInstance().getVaTypeQuotaInfo(vaQuotaInfoVo);
    }

    /**
     * 处理定额按钮的展示
     *
     * @param view
     */
    public void handleVisForQuota(IFormView view) {
        // Quota buttons are computed only in VIEW status. In every other status the button is
        // hidden on each row in both operation columns.
        BillShowParameter showParameter = (BillShowParameter) view.getFormShowParameter();
        OperationStatus status = showParameter.getStatus();
        // 查看态处理定额的展示
        // 需要在界面上进行直接调用计算获取定额结果
        if (OperationStatus.VIEW == status) {
            final VaApplyService service = new VaApplyService();
            Map<Integer, Boolean> indexAndVis = service.showQuotaInfoDetail(view.getModel().getDataEntity(true), view);
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            EntryGrid entryGrid = view.getControl("entryentity");
            if (WTCCollections.isNotEmpty(entryEntity)) {
                for (int index = 0; index < entryEntity.size(); index++) {
                    // Indexes missing from the map count as hidden.
                    boolean vis = indexAndVis.get(index) != null ? indexAndVis.get(index) : false;
                    if (!vis) {
                        //关于静态分录的操作按钮，不出现查看定额按钮
                        entryGrid.hideOperateItems("operationcolumnap1", index, Lists.newArrayList("quotainfodetail"));
                        entryGrid.hideOperateItems("operationcolumnap2", index, Lists.newArrayList("quotainfodetail"));
                    }
                }
            }
        } else {
            //隐藏所有定额按钮
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            EntryGrid entryGrid = view.getControl("entryentity");
            if (WTCCollections.isNotEmpty(entryEntity)) {
                for (int index = 0; index < entryEntity.size(); index++) {
                    entryGrid.hideOperateItems("operationcolumnap1", index, Lists.newArrayList("quotainfodetail"));
                    entryGrid.hideOperateItems("operationcolumnap2", index, Lists.newArrayList("quotainfodetail"));
                }
            }
        }
    }


    /**
     * 变更单的entry行操作按钮展示设置
     *
     * @param model
     * @param view
     * @return
     */
    public void setOpLineVisable(IDataModel model, IFormView view) {
        // 获取原假申请
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaupdate");
        // Applies to change bills only; with no parent id nothing happens. The rows are compared
        // with the parent bill's rows to find changed fields. Live rows then show delete and edit,
        // plus the changed-detail button when that row has changes; cancelled rows show only
        // revoke-cancel. The view is refreshed once at the end.
        if (model.getDataEntity().getLong("parentid") == 0L) {
            return;
        }

        DynamicObjectCollection preEntryEntity = serviceHelper.loadSingle(model.getDataEntity().getLong("parentid")).getDynamicObjectCollection("entryentity");
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        //变更详情中，缓存entry主键和变更项
        List<String> extFields = BillCommonService.getInstance().getExtFields(view);

        // Change details are keyed by entry id, and the view's extension fields are compared as
        // well.
        Map<Long, List<BillEntryChgDetailVo>> changeDetails = BillChangeDetailService.getVaBillEntryChgDetailVos(preEntryEntity, entryEntity, extFields);
        EntryGrid entryGrid = view.getControl("entryentity");
        for (int index = 0; index < entryEntity.size(); index++) {
            DynamicObject entry = entryEntity.get(index);
            BillUnifyService.setBillEntryStatus(view, "entryentity", "isnotleave", index);
            // 未作废状态
            if (!entry.getBoolean("cancelstatus")) {
                entryGrid.showOperateItems("operationcolumnap1", index, Lists.newArrayList("deleterow", "editrow"));
                entryGrid.hideOperateItems("operationcolumnap1", index, Lists.newArrayList("revokecancel"));
                if (changeDetails.get(entry.getLong("id")) != null && !changeDetails.get(entry.getLong("id")).isEmpty()) {
                     // 变更详情
                    entryGrid.showOperateItems("operationcolumnap1", index, Lists.newArrayList("changeddetail"));
                } else {
                    entryGrid.hideOperateItems("operationcolumnap1", index, Lists.newArrayList("changeddetail"));
                }
            } else {
                entryGrid.hideOperateItems("operationcolumnap1", index, Lists.newArrayList("deleterow", "editrow"));
                entryGrid.showOperateItems("operationcolumnap1", index, Lists.newArrayList("revokecancel"));
            }
        }
        view.updateView("entryentity");
    }


    /**
     * 移动端单据变更页面分录操作按钮设置
     *
     * @param model
     * @param view
     * @return
     */
    public void setMobOpLineVisable(IDataModel model, IFormView view) {
        // 获取原假申请
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaupdate");
        // Mobile counterpart working on the 'entryentitychange' card entry. Live rows get the edit
        // button only when both display texts are set, hide revoke-cancel, show changed-detail
        // when the row changed, and have their panels enabled. Cancelled rows show revoke-cancel
        // only and have their panels disabled.
        if (model.getDataEntity().getLong("parentid") == 0L) {
            return;
        }

        DynamicObjectCollection preEntryEntity = serviceHelper.loadSingle(model.getDataEntity().getLong("parentid")).getDynamicObjectCollection("entryentity");
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        //变更详情中，缓存entry主键和变更项
        List<String> extFields = BillCommonService.getInstance().getExtFields(view);

        Map<Long, List<BillEntryChgDetailVo>> changeDetails = BillChangeDetailService.getVaBillEntryChgDetailVos(preEntryEntity, entryEntity, extFields);
        CardEntry cardEntry = view.getControl("entryentitychange");

        for (int index = 0; index < entryEntity.size(); index++) {
            DynamicObject entry = entryEntity.get(index);
            // 未作废状态
            if (!entry.getBoolean("cancelstatus")) {
                if (HRStringUtils.isNotEmpty(entry.getString("entrystarttimetext")) && HRStringUtils.isNotEmpty(entry.getString("entryendtimetext"))) {
                    //按钮可见
                    cardEntry.setChildVisible(true, index, "buttonap");
                } else {
                    //按钮不可见
                    cardEntry.setChildVisible(false, index, "buttonap");
                }
                //取消作废不可见
                cardEntry.setChildVisible(false, index, "revokecancel");
                //变更详情控制可见
                if (changeDetails.get(entry.getLong("id")) != null && !changeDetails.get(entry.getLong("id")).isEmpty()
                        && !entry.getBoolean("cancelstatus")) {
                    cardEntry.setChildVisible(true, index, "changeddetail");
                } else {
                    cardEntry.setChildVisible(false, index, "changeddetail");
                }
                // 分录和明细的面板可编辑
                cardEntry.setChildEnable(true, index, "cardentryflexpanelap71", "cardentryflexpanelap31", "flexentryspemeth", "cardentryflexpanelap17");
                cardEntry.setChildEnable(true, index, "cardentryflexpanelap51", "cardentryflexpanelap53", "flexentryspemeth", "cardentryflexpanelap54");
            } else {
                cardEntry.setChildVisible(true, index, "revokecancel");
                //按钮不可见
                cardEntry.setChildVisible(false, index, "buttonap");
                //变更详情
                cardEntry.setChildVisible(false, index, "changeddetail");
                //分录和明细的面板不可编辑
                cardEntry.setChildEnable(false, index, "cardentryflexpanelap71", "cardentryflexpanelap31", "flexentryspemeth", "cardentryflexpanelap17");
                cardEntry.setChildEnable(false, index, "cardentryflexpanelap51", "cardentryflexpanelap53", "flexentryspemeth", "cardentryflexpanelap54");
            }
        }
        view.updateView("entryentity");
    }



    /**
     *   单据头以及分录信息必填校验
     * @param vaBillDy
     * @return
     */
    public List<VaBillValidateErrorInfo> checkBillBaseMustInput(DynamicObject vaBillDy){
        // Checks required values in stages and returns at the first stage with errors: header
        // fields, then a change bill's parent id, then entries. A change bill that is also
        // not-leave skips the entry checks. Header errors carry -1, entry errors their index.
        List<VaBillValidateErrorInfo> errInfos = Lists.newArrayList();

        // 单据头
        List<String> mustInputBillProps = Lists.newArrayList("attfile", "applytyperadio",
                "ischange", "isnotleave");

        for (String billProp : mustInputBillProps) {
            Object valObj = vaBillDy.get(billProp);
            // isEmptyOrNull treats only null, empty strings and Long 0 as empty. A false boolean
            // therefore passes, and only a missing 'ischange' or 'isnotleave' value fails.
            if(isEmptyOrNull(valObj)){
                errInfos.add(new VaBillValidateErrorInfo(-1L, String.valueOf(BillValidFailEnum.BILL_MUST), getMustDisplayName(vaBillDy,billProp)));
            }
        }
        if(WTCCollections.isNotEmpty(errInfos)){
            return errInfos;
        }

        // Null-guarded because a missing boolean field is already reported above and has returned
        // by now.
        boolean isChange = vaBillDy.get("ischange") != null && vaBillDy.getBoolean("ischange");
        boolean isCancel = vaBillDy.get("isnotleave") != null && vaBillDy.getBoolean("isnotleave");

        // 申请单变更 父申请单
        if(isChange){
            String parentKey = WTCBillChangeEnum.VACATION.getPARENT();
            if(isEmptyOrNull(vaBillDy.get(parentKey)) || vaBillDy.getLong(parentKey) == 0L){
                errInfos.add(new VaBillValidateErrorInfo(-1L,  String.valueOf(BillValidFailEnum.BILL_MUST), getMustDisplayName(vaBillDy, WTCBillChangeEnum.VACATION.getPARENT())));
            }
        }

        if(WTCCollections.isNotEmpty(errInfos)){
            return errInfos;
        }

        // 不请假变更 无需校验单据分录信息是否填充
        if(isChange && isCancel){
            return errInfos;
        }

        // 单据分录
        DynamicObjectCollection entryEntity = vaBillDy.getDynamicObjectCollection("entryentity");
        // An empty entry list adds an error but checking continues, and the loop below then does
        // nothing.
        if (CollectionUtils.isEmpty(entryEntity)) {
            errInfos.add(new VaBillValidateErrorInfo(-1L,  String.valueOf(BillValidFailEnum.ENTRY_MUST), VaKDStringHelper.entryMust()));
        }

        List<String> mustInputEntryProps = Lists.newArrayList("entrystartdate", "entryenddate",
                "entrystartmethod", "entryendmethod", "entryvacationtype");

        List<String> mustInputEntrySpecialVaProps = Lists.newArrayList("specialvamethod");

        List<String> mustInputVaDetailEntryProps = Lists.newArrayList("vaentryseq",
                "vaentrydate", "vaentrystarttime",
                "vaentryendtime", "vaentrydatetype",
                "vaentryapplytimehour", "vaentryapplytimeday", "vaentryunit");

        for (int entryIndex = 0; entryIndex < entryEntity.size(); entryIndex++) {
            DynamicObject billEntry = entryEntity.get(entryIndex);
            // 申请单变更分录对应原分录必填
            if(isChange && (isEmptyOrNull(billEntry.get("entryparentid")) || billEntry.getLong("entryparentid") == 0L)){
                errInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_MUST), getMustDisplayName(billEntry, "entryparentid")));
            }

            // 单据分录基本项
            for (String entryProp : mustInputEntryProps) {
                Object valObj = billEntry.get(entryProp);
                if (isEmptyOrNull(valObj)) {
                    errInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_MUST), getMustDisplayName(billEntry, entryProp)));
                }
            }

            // 特殊类型项
            if (HRStringUtils.equals(billEntry.getString("specialvatype"), SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
                for (String mustInputEntrySpecialVaProp : mustInputEntrySpecialVaProps) {
                    Object valObj =  billEntry.get(mustInputEntrySpecialVaProp);
                    if (isEmptyOrNull(valObj)) {
                        errInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_MUST), getMustDisplayName(billEntry, mustInputEntrySpecialVaProp)));
                    }
                }

                // The COME_LATE and GO_EARLY day types need no detail rows. Every other non-zero
                // type needs at least one fully filled detail row.
                Long specialTypeId = WTCDynamicObjectUtils.getBaseDataId(billEntry, "specialvamethod");
                // 特殊类型详情项
                if (specialTypeId != 0L && !BaseSetTimeBreastDayTypeEnum.COME_LATE.id.equals(specialTypeId)
                        && !BaseSetTimeBreastDayTypeEnum.GO_EARLY.id.equals(specialTypeId)) {

                    DynamicObjectCollection vaDetailEntry = billEntry.getDynamicObjectCollection("vadetailentry");
                    if (CollectionUtils.isEmpty(vaDetailEntry)) {
                        errInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.DETAIL_ENTRY_MUST), VaKDStringHelper.detailMust()));
                        // continue moves to the next entry; the detail check is the last check for
                        // this entry anyway.
                        continue;
                    }

                    // Only the first missing field of the first incomplete detail row is reported,
                    // and checking this entry's details stops there. Example: two detail rows both
                    // missing 'vaentryunit' give one error.
                    overDetails: for (DynamicObject vaDetailDy : vaDetailEntry) {
                        boolean passDetailMust = true;
                        for (String detailProp : mustInputVaDetailEntryProps) {
                                Object valObj = vaDetailDy.get(detailProp);
                            if(isEmptyOrNull(valObj)){
                                errInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.DETAIL_ENTRY_MUST), getMustDisplayName(vaDetailDy, detailProp)));
                                passDetailMust = false;
                                break;
                            }
                        }
                        if(!passDetailMust){
                            break overDetails;
                        }
                    }
                }
            }
        }
        return errInfos;
    }


    /**
     * 判断是否为空或null
     * @param object 待校验对象
     * @return
     */
    private boolean isEmptyOrNull(Object object){
        // Other types, such as Boolean, Date, BigDecimal, Integer or loaded base data, count as
        // filled whenever they are non-null.
        if(object == null){
            return true;
        } else if(object instanceof String){
            return HRStringUtils.isEmpty((String) object);
        } else if(object instanceof Long){
            return (Long)object == 0L;
        }
        return false;
    }

    /**
     * 获取必填文案
     * @param dynamicObject
     * @param prop
     * @return
     */
    @SuppressWarnings("all")
    private String getMustDisplayName(DynamicObject dynamicObject, String prop){
        // Falls back to the default must-input text when the type, the property or its display
        // name is missing. Otherwise the property's localized name goes into the message.
        String defaultMustTip = VaKDStringHelper.mustDefaultInput();
        boolean nullCheck = ((dynamicObject.getDynamicObjectType() == null || dynamicObject.getDynamicObjectType().getProperty(prop) == null) || dynamicObject.getDynamicObjectType().getProperty(prop).getDisplayName() == null);
        if(!nullCheck){
            defaultMustTip = VaKDStringHelper.mustInput(dynamicObject.getDynamicObjectType().getProperty(prop).getDisplayName().getLocaleValue());
        }
        return defaultMustTip;
    }


    /**
     * 获取每条休假分录占用的日期集合
     * @param vaBillDy
     * @return
     */
    public Map<Integer, Set<Date>> getIndexAndDutyByVaDy(DynamicObject vaBillDy){
        // Maps each entry index to the calendar days it occupies. Missing dates or an empty range
        // give an empty set. Lactation entries occupy every day of their range, CUSTOM entries
        // only their own date, and the rest every day. Example: a full-day entry from the 1st to
        // the 3rd gives three days, while a CUSTOM entry from 23:00 on the 1st to 02:00 on the 2nd
        // with own date the 1st gives just the 1st.
        DynamicObjectCollection dyColl = vaBillDy.getDynamicObjectCollection("entryentity");
        Map<Integer, Set<Date>> entityInfo = new HashMap<>(16);
        for (int index = 0; index < dyColl.size(); index++) {
            DynamicObject entryDy = dyColl.get(index);
            Date entryStartDate = entryDy.getDate("entrystartdate");
            Date entryEndDate = entryDy.getDate("entryenddate");
            if(entryStartDate == null || entryEndDate == null) {
                entityInfo.put(index, Collections.emptySet());
                continue;
            }
            List<Date> dateRange = WTCDateUtils.getDateRange(entryStartDate, entryEndDate);
            if(WTCCollections.isEmpty(dateRange)){
                entityInfo.put(index, Collections.emptySet());
                continue;
            }

            Set<Date> dateSet = dateRange.stream().map(WTCDateUtils::getDayStart).collect(Collectors.toSet());
            // 哺乳情况下可以跨天
            if(HRStringUtils.equals(entryDy.getString("specialvatype"), SpecialVaTypeEnum.LACTATION_TYPE.vaType)){
                entityInfo.put(index, dateSet);
            } else {
                String method = entryDy.getString("entrystartmethod");
                // 自定义方式休假时 不可以跨天
                if(HRStringUtils.equals(method, WtcTimeRangeBtnTypeEnum.CUSTOM.value)){
                    entityInfo.put(index, Sets.newHashSet(entryDy.getDate("owndate")));
                } else {
                    entityInfo.put(index, dateSet);
                }
            }
        }
        return entityInfo;
    }


    public void syncEntryTimeToMain(DynamicObject dynamicObject) {
        // Writes the header start and end from the entries. The first row after reSort supplies
        // start date and method, and the last row after reSort supplies end date and method. Both
        // are stored as JSON in 'startdatestr' and 'enddatestr', later turned into text by
        // setDateStr, and as plain dates. An empty entry leaves the header unchanged.
        DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }
        List<DynamicObject> dynamicObjects = reSort(collection);
        DynamicObject startEntry = dynamicObjects.get(0);
        DynamicObject endEntry = dynamicObjects.get(collection.size() - 1);
        StartTimeVo startTimeVo = new StartTimeVo(startEntry.getDate("entrystartdate"), startEntry.getString("entrystartmethod"));
        EndTimeVo endTimeVo = new EndTimeVo(endEntry.getDate("entryenddate"), endEntry.getString("entryendmethod"));
        dynamicObject.set("startdatestr", JSON.toJSONString(startTimeVo));
        dynamicObject.set("enddatestr", JSON.toJSONString(endTimeVo));
        dynamicObject.set("startdate", startTimeVo.getMinStartDateTime());
        dynamicObject.set("enddate", endTimeVo.getMaxEndDateTime());
    }

    /**
     * 重新排序给定的动态对象列表，按照开始日期排序。
     *
     * @param dynamicObjectList 需要重新排序的动态对象列表。
     * @return 重新排序后的动态对象列表。
     */
    private List<DynamicObject> reSort(List<DynamicObject> dynamicObjectList) {
        // Sorts a copy by start: CUSTOM rows by own date, other rows by start date. On the same
        // day a HALF_UP row on either side goes first and HALF_DOWN goes after; otherwise the
        // later start time sorts later. A missing own date becomes the start minus one day on
        // either side. Rows without a start date compare as equal.
        List<DynamicObject> collection = new ArrayList<>(dynamicObjectList.size());
        collection.addAll(dynamicObjectList);
        collection.sort((row1, row2) -> {
            String entryStartMethod1 = row1.getString("entrystartmethod");
            String entryStartMethod2 = row2.getString("entrystartmethod");
            Date entryStartDateTime1 = row1.getDate("entrystartdate");
            Date entryStartDateTime2 = row2.getDate("entrystartdate");
            if (entryStartDateTime1 != null && entryStartDateTime2 != null) {
                Date startOwnDate1 = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entryStartMethod1) ? row1.getDate("owndate") : entryStartDateTime1;
                Date startOwnDate2 = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entryStartMethod2) ? row2.getDate("owndate") : entryStartDateTime2;
                if (startOwnDate1 == null) {
                    startOwnDate1 = HRDateTimeUtils.addDay(entryStartDateTime1, -1L);
                    LOG.warn("VaApplyService_reSort startOwnDate1 use default -1");
                }
                if (startOwnDate2 == null) {
                    startOwnDate2 = HRDateTimeUtils.addDay(entryStartDateTime2, -1L);
                    LOG.warn("VaApplyService_reSort startOwnDate2 use default -1");
                }
                // Example: two rows on the 5th with HALF_DOWN and HALF_UP compare so that the
                // HALF_UP row comes first, whichever side it is on.
                if (DateUtils.isSameDay(startOwnDate1, startOwnDate2)) {
                    if (StringUtils.equals(entryStartMethod1, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                        return -1;
                    }
                    if (StringUtils.equals(entryStartMethod1, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
                        return 1;
                    }
                    if (StringUtils.equals(entryStartMethod2, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                        return 1;
                    }
                    if (StringUtils.equals(entryStartMethod2, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
                        return -1;
                    }
                    return entryStartDateTime1.after(entryStartDateTime2) ? 1 : -1;
                } else {
                    return startOwnDate1.compareTo(startOwnDate2);
                }
            }
            return 0;
        });
        return collection;
    }


    public static boolean validDateAndMethod(Date startDate, Date endDate, String startMethod, String endMethod) {
        // Returns false for a missing value, a start/end method pair the enum rejects, a start
        // after the end, or a same-date HALF_DOWN start with a HALF_UP end. Example: the 5th
        // HALF_UP to the 5th HALF_DOWN is valid, and the reverse on one date is not.
        if (startDate == null || endDate == null || StringUtils.isEmpty(startMethod) || StringUtils.isEmpty(endMethod)) {
            return false;
        }
        //确定开始结束方式组合合法性
        if (!WtcTimeRangeBtnTypeEnum.validBtnPair(startMethod, endMethod)) {
            return false;
        }
        //判断开始时间合法性
        if (startDate.after(endDate)) {
            return false;
        }
        if(startDate.equals(endDate) && WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod) && WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(endMethod)) {
            return false;
        }
        return true;
    }

    public Map<Integer, List<VaBillValidateErrorInfo>> checkVaApplyTimeParams(List<DynamicObject> billDyns) {
        // Validates bills given as raw objects holding only ids in base data fields. Reference
        // data for all bills is loaded once up front. Each bill is then checked for required
        // values; if that passes, its references are replaced by loaded objects and legality is
        // checked. Processing stops at the first bill with required-value errors, and later bills
        // get no entry in the map.
        Map<Integer, List<VaBillValidateErrorInfo>> errorInfoMap = Maps.newHashMapWithExpectedSize(billDyns.size());

        VaSDKCheckParams sdkCheckParams = new VaSDKCheckParams();

        collectDataForLegalCheck(billDyns, sdkCheckParams);
        for (int index = 0; index < billDyns.size(); index++) {
            DynamicObject billDyn = billDyns.get(index);

            List<VaBillValidateErrorInfo> mustInputCheckFailInfos = checkVaApplyTimeMustInput(billDyn);
            errorInfoMap.put(index, mustInputCheckFailInfos);
            if(WTCCollections.isNotEmpty(mustInputCheckFailInfos)){
                break;
            }
            fillVaApplyTimeParams(billDyn, sdkCheckParams);
            List<VaBillValidateErrorInfo> legalCheckFailInfos =  checkVaApplyTimeParamsLegal(billDyn);
            // Overwrites the empty must-input list stored for this index above, so each index ends
            // up holding the errors of the last stage run.
            errorInfoMap.put(index, legalCheckFailInfos);
        }

        return errorInfoMap;
    }

    private void collectDataForLegalCheck(List<DynamicObject> billDyns, VaSDKCheckParams sdkCheckParams) {
        // 候选信息筛选
        for (DynamicObject billDyn : billDyns) {
            // Gathers all attendance file ids, leave type ids and special method ids from the
            // bills. It then loads the current version of each file, and the leave type and
            // special method records, in one query each. Everything is stored in sdkCheckParams
            // for fillVaApplyTimeParams.
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDyn, "attfile");
            if(attFileBoId != 0L){
                sdkCheckParams.addAttFileBoIds(attFileBoId);
            }

            DynamicObjectCollection billDynEntry = billDyn.getDynamicObjectCollection("entryentity");
            if(WTCCollections.isNotEmpty(billDynEntry)){
                for (DynamicObject entry : billDynEntry) {
                    long vaTypeId = WTCDynamicObjectUtils.getBaseDataId(entry, "entryvacationtype");
                    if(vaTypeId != 0L){
                        sdkCheckParams.addVaTypeIds(vaTypeId);
                    }
                    long specialVaMethodId = WTCDynamicObjectUtils.getBaseDataId(entry, "specialvamethod");
                    if(specialVaMethodId != 0L){
                        sdkCheckParams.addSpecialVaMethodId(specialVaMethodId);
                    }
                }
            }
        }
        // 假勤档案检索
        if (WTCCollections.isNotEmpty(sdkCheckParams.getAttFileBoIds())) {
            Map<Long, List<DynamicObject>> allAttFileVersion = BillAttFileService.getInstance().getAllAttFileVersion(Sets.newHashSet(sdkCheckParams.getAttFileBoIds()));
            List<DynamicObject> attFiles = new ArrayList<>(allAttFileVersion.size());
            for (Map.Entry<Long, List<DynamicObject>> boIdAndAttFileDy : allAttFileVersion.entrySet()) {
                List<DynamicObject> attFileDys = boIdAndAttFileDy.getValue();
                if (WTCCollections.isEmpty(attFileDys)) {
                    continue;
                }
                for (DynamicObject attFileDy : attFileDys) {
                    // Only the current version of each file is kept. A file with no current
                    // version is not stored and later resolves to null.
                    if (attFileDy.getBoolean("iscurrentversion")) {
                        attFiles.add(attFileDy);
                    }
                }
            }
            if (WTCCollections.isNotEmpty(attFiles)) {
                DynamicObject[] attFileArr = attFiles.toArray(new DynamicObject[0]);
                sdkCheckParams.setAttFileMap(attFileArr);
            }
        }
        // 假别信息检索
        if(WTCCollections.isNotEmpty(sdkCheckParams.getVaTypeIds())){
            HRBaseServiceHelper vaTypeServiceHelper = HRBaseServiceHelper.create("wtbd_vacationtype");
            QFilter qFilter = new QFilter("id", "in", sdkCheckParams.getVaTypeIds());
            DynamicObject[] vaTypeArr = vaTypeServiceHelper.loadDynamicObjectArray(qFilter.toArray());
            sdkCheckParams.setVaTypeMap(vaTypeArr);
        }
        // 特殊类型信息检索
        if(WTCCollections.isNotEmpty(sdkCheckParams.getSpecialVaMethods())){
            HRBaseServiceHelper specialVaMethodServiceHelper = HRBaseServiceHelper.create("wtbd_breastdaytype");
            QFilter qFilter = new QFilter("id", "in", sdkCheckParams.getSpecialVaMethods());
            DynamicObject[] specialVaMethods = specialVaMethodServiceHelper.loadDynamicObjectArray(qFilter.toArray());
            sdkCheckParams.setSpecialVaMethodMap(specialVaMethods);
        }
    }




    private List<VaBillValidateErrorInfo> checkVaApplyTimeMustInput(DynamicObject billDyn) {
        // Reports a missing file with index -1, returns at once on an empty entry list, and
        // otherwise checks each entry for dates, methods, leave type and lactation data. Every
        // entry is checked, so one call can report several entries.
        List<VaBillValidateErrorInfo> errorInfos = new ArrayList<>(16);
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDyn, "attfile");
        if(attFileBoId == 0L){
            String failMsg = getMustDisplayName(billDyn, "attfile");
            errorInfos.add(new VaBillValidateErrorInfo(-1L, BillValidFailEnum.BILL_MUST.name(), failMsg));
        }

        DynamicObjectCollection billDynEntry = billDyn.getDynamicObjectCollection("entryentity");
        if(WTCCollections.isEmpty(billDynEntry)){
            errorInfos.add(new VaBillValidateErrorInfo(-1L, String.valueOf(BillValidFailEnum.ENTRY_MUST), VaKDStringHelper.entryMust()));
            return errorInfos;
        }
        List<String> entryMustInputProps = Lists.newArrayList("entrystartdate", "entryenddate",
                "entrystartmethod", "entryendmethod");

        for (int entryIndex = 0; entryIndex < billDynEntry.size(); entryIndex++) {
            DynamicObject billEntry = billDynEntry.get(entryIndex);

            for (String entryProp : entryMustInputProps) {
                Object valObj =  billEntry.get(entryProp);
                if (isEmptyOrNull(valObj)) {
                    errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_MUST), getMustDisplayName(billEntry, entryProp)));
                }
            }

            long vaTypeId = WTCDynamicObjectUtils.getBaseDataId(billEntry, "entryvacationtype");
            if(vaTypeId == 0L){
                String failMsg = getMustDisplayName(billEntry, "entryvacationtype");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  BillValidFailEnum.ENTRY_MUST.name(), failMsg));
            }
            // 特殊类型哺乳假的特殊主数据必填
            checkVaApplyLactationTime(billEntry, entryIndex, errorInfos);
        }

        return errorInfos;
    }

    private void fillVaApplyTimeParams(DynamicObject billDyn, VaSDKCheckParams sdkCheckParams) {
        // 填充考勤档案
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDyn, "attfile");
        if(attFileBoId != 0L){
            DynamicObject attFileDyn = sdkCheckParams.getAttFileByBoId(attFileBoId);
            if(attFileDyn != null){
                // This changes the object held in sdkCheckParams, so a later bill with the same
                // file receives the already adjusted object.
                attFileDyn.set("id", attFileDyn.get("boid"));
            }
            billDyn.set("attfile", attFileDyn);
            billDyn.set("attfilebasef7", attFileDyn);
            if(attFileDyn != null){
                billDyn.set("employee", attFileDyn.get("employee"));
            }
        }

        DynamicObjectCollection billDynEntry = billDyn.getDynamicObjectCollection("entryentity");
        if(WTCCollections.isNotEmpty(billDynEntry)){
            for (DynamicObject entry : billDynEntry) {
                // 填充休假类型
                long vaTypeId = WTCDynamicObjectUtils.getBaseDataId(entry, "entryvacationtype");
                if(vaTypeId != 0L){
                    entry.set("entryvacationtype", sdkCheckParams.getVaTypeById(vaTypeId));
                }
                // 填充起始方式
                String startMethod = entry.getString("entrystartmethod");
                // Methods not known to sdkCheckParams are cleared, so the legality check reports
                // them as absent.
                if(!sdkCheckParams.containsVaMethod(startMethod)){
                    entry.set("entrystartmethod", null);
                }
                String endMethod = entry.getString("entryendmethod");
                if(!sdkCheckParams.containsVaMethod(endMethod)){
                    entry.set("entryendmethod", null);
                }
                // 填充日期
                DynamicObjectCollection vaDetailEntry = entry.getDynamicObjectCollection("vadetailentry");
                for (DynamicObject vaDetailEntryDy : vaDetailEntry) {
                    Date vaDetailDate = vaDetailEntryDy.getDate("vaentrydate");
                    Date startTime = vaDetailEntryDy.getDate("vaentrystarttime");
                    // A detail row without a date takes the zero-time day of its start time, so
                    // later grouping by date still works.
                    if(vaDetailDate == null && startTime != null){
                        Date zeroDate = WTCDateUtils.getZeroDate(startTime);
                        vaDetailEntryDy.set("vaentrydate", zeroDate);
                    }
                }
                // 设置特殊类型
                long specialVaMethodId = WTCDynamicObjectUtils.getBaseDataId(entry, "specialvamethod");
                // The field is always overwritten with the lookup result for the id, including an
                // id of 0.
                DynamicObject specialVaMethodDyn = sdkCheckParams.getSpecialVaMethodById(specialVaMethodId);
                entry.set("specialvamethod", specialVaMethodDyn);
            }
        }
    }

    private List<VaBillValidateErrorInfo> checkVaApplyTimeParamsLegal(DynamicObject billDyn) {
        // Runs after fillVaApplyTimeParams, so a null reference here means the id was not found or
        // the method was not recognised.
        List<VaBillValidateErrorInfo> errorInfos = new ArrayList<>(16);
        // 假勤档案必填
        Object attFile = billDyn.get("attfile");
        if(attFile == null){
            String failMsg = getPropValueNotExistsTips(billDyn, "attfile");
            errorInfos.add(new VaBillValidateErrorInfo(-1L, BillValidFailEnum.BILL_LEGAL.name(), failMsg));
        }

        DynamicObjectCollection billDynEntry = billDyn.getDynamicObjectCollection("entryentity");

        for (int entryIndex = 0; entryIndex < billDynEntry.size(); entryIndex++) {
            DynamicObject billEntry = billDynEntry.get(entryIndex);

            Object vaType = billEntry.get("entryvacationtype");
            if(vaType == null){
                String failMsg = getPropValueNotExistsTips(billEntry, "entryvacationtype");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
            }

            String startMethod = billEntry.getString("entrystartmethod");
            if(HRStringUtils.isEmpty(startMethod)){
                String failMsg = getPropValueNotExistsTips(billEntry, "entrystartmethod");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
            }

            String endMethod = billEntry.getString("entryendmethod");
            if(HRStringUtils.isEmpty(endMethod)){
                String failMsg = getPropValueNotExistsTips(billEntry, "entryendmethod");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
            }
            // 日期与时间合法性
            checkVaApplyTimeDateFormat(billEntry, entryIndex, errorInfos);

            // 特殊类型详情项合法性
            checkVaApplyTimeLactationDataLegal(billEntry, entryIndex, errorInfos);
        }

        return errorInfos;
    }

    public void checkVaApplyTimeDateFormat(DynamicObject billEntry, int entryIndex, List<VaBillValidateErrorInfo> errorInfos) {
        // Checks one entry's date order and its method rules. It returns early on missing dates,
        // on a start after the end, and on a non-midnight time under a day-based method, so each
        // of those cases reports only one error.
        Date startDate = billEntry.getDate("entrystartdate");
        Date endDate = billEntry.getDate("entryenddate");
        String startMethod = billEntry.getString("entrystartmethod");
        String endMethod = billEntry.getString("entryendmethod");
        if(startDate == null || endDate == null){
            return;
        }
        // 日期前后关系校验
        if (startDate.compareTo(endDate) > 0) {
            errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), VaKDStringHelper.startTimeAfterEndTime()));
            return;
        }
        // 非自定义类型休假日期时间校验
        ArrayList<String> notCustomMethod = Lists.newArrayList(WtcTimeRangeBtnTypeEnum.DAY.value, WtcTimeRangeBtnTypeEnum.HALF_UP.value, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);

        // Day-based methods (DAY, HALF_UP, HALF_DOWN) need dates at midnight. Example: HALF_UP
        // with a start at 09:00 fails here.
        if(notCustomMethod.contains(startMethod)){
            Date zeroStartDate = WTCDateUtils.getZeroDate(startDate);
            // 若时间不是零点 则不合法
            if(startDate.compareTo(zeroStartDate) > 0){
                String failMsg = VaKDStringHelper.startMethodNoCustomDatePattern();
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
                return;
            }
        }

        if(notCustomMethod.contains(endMethod)){
            Date zeroEndDate = WTCDateUtils.getZeroDate(endDate);
            // 若时间不是零点 则不合法
            if(endDate.compareTo(zeroEndDate) > 0){

                String failMsg = ResManager.loadKDString("休假方式（结束）等于全天/上半天/下半天时，“休假结束时间”格式仅能为短日期（如：2023-03-01）。",
                        "VaApplyOtherBillOpenApi_16", "wtc-wtabm-mservice");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
                return;
            }
        }

        // 起始结束方式和日期联动合法性
        if(WtcTimeRangeBtnTypeEnum.DAY.value.equals(startMethod) && !WtcTimeRangeBtnTypeEnum.DAY.value.equals(endMethod)){
            String failMsg = VaKDStringHelper.startMethodDayCheck();
            errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
        }

        // Together with the DAY check above, the allowed pairs are DAY only with DAY, HALF_UP with
        // a half-day end, and CUSTOM only with CUSTOM.
        List<String> halfMethod = Lists.newArrayList(WtcTimeRangeBtnTypeEnum.HALF_UP.value, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);
        if(WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(startMethod) && !halfMethod.contains(endMethod)){
            String failMsg = VaKDStringHelper.startMethodHalfUpCheck();
            errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
        }
        // For HALF_DOWN, an end on a later instant needs a half-day method, and the same instant
        // needs HALF_DOWN at the end. Example: HALF_DOWN to HALF_UP on one date fails.
        if(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod)){
            String failMsg = null;
            long diffTime = endDate.getTime() - startDate.getTime();
            if (diffTime > 0) {
                if(!halfMethod.contains(endMethod)){
                    failMsg = VaKDStringHelper.startMethodHalfDownCheck();
                }
            } else if(diffTime == 0) {
                if(!WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(endMethod)){
                    failMsg = VaKDStringHelper.startMethodHalfDownNoCrossDayCheck();
                }
            }
            if(failMsg != null){
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
            }
        }
        if(WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startMethod) && !WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(endMethod)){
            String failMsg = VaKDStringHelper.startMethodCustomCheck();
            errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
        }
    }

    private void checkVaApplyTimeLactationDataLegal(DynamicObject billEntry, int entryIndex, List<VaBillValidateErrorInfo> errorInfos) {
        // A lactation entry needs its special method, and any other non-empty special type is
        // reported as not existing. If these pass and detail rows exist, the entry's start and end
        // days must equal the earliest detail start day and the latest detail end day. Example:
        // details on the 2nd to the 4th with an entry from the 1st to the 4th fail.
        String specialVaType = billEntry.getString("specialvatype");
        boolean passBaseMust = true;
        if(HRStringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType)){
            Object valObj =  billEntry.get("specialvamethod");
            if(valObj == null){
                String failMsg = getPropValueNotExistsTips(billEntry, "specialvamethod");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
                passBaseMust = false;
            }
        } else if(HRStringUtils.isNotEmpty(specialVaType)){
            String failMsg = getPropValueNotExistsTips(billEntry, "specialvatype");
            errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
            passBaseMust = false;
        }
        if(passBaseMust){
            Date entryStartDate = billEntry.getDate("entrystartdate");
            Date entryEndDate = billEntry.getDate("entryenddate");
            DynamicObjectCollection detailColl = billEntry.getDynamicObjectCollection("vadetailentry");
            if(detailColl.size() == 0){
                return;
            }
            Date minStart = null;
            Date maxEnd = null;
            for (DynamicObject detailDy : detailColl) {
                Date entryStart = detailDy.getDate("vaentrystarttime");
                Date entryEnd = detailDy.getDate("vaentryendtime");
                if(entryStart != null){
                    Date entryStartZero = WTCDateUtils.getDayStart(entryStart);
                    if (minStart == null) {
                        minStart = entryStartZero;
                    } else if (entryStartZero.before(minStart)) {
                        minStart = entryStartZero;
                    }
                }

                if(entryEnd != null){
                    Date entryEndZero = WTCDateUtils.getDayStart(entryEnd);
                    if (maxEnd == null) {
                        maxEnd = entryEndZero;
                    } else if (entryEndZero.after(maxEnd)) {
                        maxEnd = entryEndZero;
                    }
                }
            }
            if(entryStartDate != null && entryEndDate != null && minStart != null && maxEnd != null){
                if(WTCDateUtils.getDayStart(entryStartDate).compareTo(minStart) != 0
                        ||  WTCDateUtils.getDayStart(entryEndDate).compareTo(maxEnd) != 0){
                    String tip = ResManager.loadKDString("分录开始日期与结束日期，需为哺乳假信息的最小开始日与最大结束日。", "VaApplyService_2", VaApplyService.SYSTEM_TYPE);
                    errorInfos.add(new VaBillValidateErrorInfo(entryIndex,  String.valueOf(BillValidFailEnum.ENTRY_LEGAL), tip));
                }
            }
        }
    }



    /**
     * 哺乳假分录的特殊类型及明细时间必填校验
     *
     * @param billEntry
     * @param entryIndex
     * @param errorInfos
     */
    private void checkVaApplyLactationTime(DynamicObject billEntry, int entryIndex, List<VaBillValidateErrorInfo> errorInfos){
        // Applies to lactation entries only. A special method is required. For types other than
        // COME_LATE and GO_EARLY, detail rows with start and end times are required, with the
        // start not after the end. Checking stops at the first bad detail row, which can add two
        // errors when both times are missing.
        if(HRStringUtils.equals(billEntry.getString("specialvatype"), SpecialVaTypeEnum.LACTATION_TYPE.vaType)){
            long specialTypeId = WTCDynamicObjectUtils.getBaseDataId(billEntry, "specialvamethod");

            if (specialTypeId == 0L) {
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_MUST), getMustDisplayName(billEntry, "specialvamethod")));
            }

            // 特殊类型详情项
            if (specialTypeId != 0L && !BaseSetTimeBreastDayTypeEnum.COME_LATE.id.equals(specialTypeId)
                    && !BaseSetTimeBreastDayTypeEnum.GO_EARLY.id.equals(specialTypeId)) {

                DynamicObjectCollection vaDetailEntry = billEntry.getDynamicObjectCollection("vadetailentry");
                if (CollectionUtils.isEmpty(vaDetailEntry)) {
                    errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.DETAIL_ENTRY_MUST), VaKDStringHelper.detailMust()));
                    return;
                }


                overDetails : for (DynamicObject vaDetailDy : vaDetailEntry) {
                    boolean passDetailMust = true;

                    Date startTime = vaDetailDy.getDate("vaentrystarttime");
                    if(startTime == null){
                        errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.DETAIL_ENTRY_MUST), getMustDisplayName(vaDetailDy, "vaentrystarttime")));
                        passDetailMust = false;
                    }

                    Date endTime = vaDetailDy.getDate("vaentryendtime");
                    if(endTime == null){
                        errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.DETAIL_ENTRY_MUST), getMustDisplayName(vaDetailDy, "vaentryendtime")));
                        passDetailMust = false;
                    }
                    if(passDetailMust){
                        if(startTime.compareTo(endTime) > 0){
                            // 对时间大小合法性校验
                            errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.DETAIL_ENTRY_LEGAL), VaKDStringHelper.startTimeAfterEndTime()));
                            passDetailMust = false;
                        }
                    }

                    if(!passDetailMust){
                        break overDetails;
                    }
                }
            }
        }
    }

    private String getPropValueNotExistsTips(DynamicObject dynamicObject, String prop){
        // Same fallback pattern as getMustDisplayName, but with the not-exists text for values
        // that were given and could not be resolved.
        String notExistsTip = VaKDStringHelper.notExists();
        DynamicObjectType dynamicObjectType = dynamicObject.getDynamicObjectType();
        if(dynamicObjectType != null){
            DynamicProperty property = dynamicObjectType.getProperty(prop);
            if(property != null){
                LocaleString displayName = property.getDisplayName();
                if(displayName != null){
                    notExistsTip = VaKDStringHelper.notExists(displayName.getLocaleValue());
                }
            }
        }

        return notExistsTip;
    }

    /**
     * 取假申请单主键，无主键时取自定义参数businessKey
     *
     * @param formShowParameter
     * @return
     */
    public long getVaBillId(BillShowParameter formShowParameter) {
        // Uses the show parameter's pk when set, parsing its text form. Otherwise it uses
        // 'businessKey', which must be a Long, and 0 when neither is present.
        long pkId = 0L;
        if (formShowParameter.getPkId() == null) {
            if (formShowParameter.getCustomParam("businessKey") != null) {
                pkId = (Long) formShowParameter.getCustomParam("businessKey");
            }
        } else {
            pkId = Long.parseLong(formShowParameter.getPkId().toString());
        }
        return pkId;
    }


    /**
     * 将各分录计算出的时长缓存到页面缓存（缓存key为entryapplytimeN），待页面返回时使用该缓存数据，无需重新计算
     * @param view
     */
    public void cacheEntryApplyTime(IFormView view) {
        // Keys depend on row position, not entry id, so a row moving to another index reads
        // another row's cached value.
        DynamicObjectCollection entityColl = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int index = 0; index < entityColl.size(); index++) {
            DynamicObject entryDy = entityColl.get(index);
            cacheEntryApplyTime(view, entryDy, index);
        }
    }

    public void cacheEntryApplyTime(IFormView view, DynamicObject entryDy, int entryIndex) {
        // Stores unit, hours and days as JSON under 'entryapplytime' plus the index. Cancelled
        // rows store nothing, leaving any older value under that key.
        if (entryDy.getBoolean("cancelstatus")) {
            // 已取消的分录不缓存时长
            return;
        }
        BillApplyTimeResult timeResult = new BillApplyTimeResult(entryDy.getString("entryunit"), entryDy.getBigDecimal("entryvatimehour"), entryDy.getBigDecimal("entryvatimeday"));
        view.getPageCache().put("entryapplytime" + entryIndex, SerializationUtils.toJsonString(timeResult));
    }

    /**
     * 页面中取出缓存的时长并刷新分录，无缓存时重新计算
     * @param view
     * @param model
     * @param newEntryDy
     * @param newIndex
     */
    public void refreshEntryApplyTime(IFormView view, IDataModel model, DynamicObject billDy, DynamicObject newEntryDy, int newIndex) {
        // Cancelled rows get zero durations. Otherwise a cached result fills duration and unit,
        // and only when the cache is missing or unreadable is the time recomputed and cached for
        // next time.
        if (newEntryDy.getBoolean("cancelstatus")) {
            // 取消休假分录时长给予0
            model.setValue("entryvatimeday", BigDecimal.ZERO, newIndex);
            model.setValue("entryvatimehour", BigDecimal.ZERO, newIndex);
            model.setValue("entryapplytime", BigDecimal.ZERO, newIndex);
            return;
        }

        String appTimeStr = view.getPageCache().get("entryapplytime" + newIndex);
        // 避免显示问题和缓存失效
        boolean loadFromCacheSuccess = false;
        if (WTCStringUtils.isNotEmpty(appTimeStr)) {
            BillApplyTimeResult timeResult = SerializationUtils.fromJsonString(appTimeStr, BillApplyTimeResult.class);
            if (null != timeResult) {
                loadFromCacheSuccess = true;
                model.setValue("entryvatimeday", timeResult.getValDay(), newIndex);
                model.setValue("entryvatimehour", timeResult.getValHour(), newIndex);
                model.setValue("entryunit", timeResult.getUnit(), newIndex);
                // Unit "A" shows the day value; any other unit shows the hour value.
                model.setValue("entryapplytime", StringUtils.equals("A", timeResult.getUnit()) ? timeResult.getValDay() : timeResult.getValHour(), newIndex);
            }
        }

        if (!loadFromCacheSuccess) {
            refreshEntryApplyTimeAndDateDisplayStr(view, model, billDy, newEntryDy, newIndex);
            cacheEntryApplyTime(view, newEntryDy, newIndex);
        }
    }

    /**
     * 分录保存后刷新界面显示的申请时长
     *
     * @param view     页面插件界面对象
     * @param model    页面插件模型对象
     * @param newBillDy  最新单据内容
     * @param newEntryDy 最新分录内容
     * @param newEntryIndex  新增分录内容在entry里面的索引值
     */
    public void refreshEntryApplyTimeAndDateDisplayStr(IFormView view, IDataModel model, DynamicObject newBillDy, DynamicObject newEntryDy, int newEntryIndex){
        // Recalculates one entry's duration. Without a special method, the display texts are
        // refreshed (not on mobile) and checkBaseSet returns the time result. With one, base info
        // is checked, detail rows are generated and written into the entry, and day and hour
        // totals are summed from them with the matched base set's unit. Any failure shows the
        // first message as a tip and keeps the old durations. Cancelled rows end with zeros.
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(newBillDy, "attfile");
        // The entity given to the attribute is fixed to 'wtabm_vaapply', while the entity number
        // is set from the view just below.
        final UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view), "wtabm_vaapply");
        applyAttr.setBillDys(WTCCollections.modifiableList(newBillDy));
        applyAttr.setEntityNumber(view.getEntityId());
        applyAttr.setOpKey("save");

        boolean needCheckAttFileAuth = HRStringUtils.equals("1", newBillDy.getString("applytyperadio"));

        long specialVaMethod = WTCDynamicObjectUtils.getBaseDataId(newEntryDy, "specialvamethod");
        if (specialVaMethod == 0) {
            // 主分录刷新显示的日期字符串，移动端不刷新
            boolean isMobile = view instanceof MobileBillView;
            if (!isMobile) {
                model.setValue("entrystarttimetext", VaApplyService.getDateStr(newEntryDy, true), newEntryIndex);
                model.setValue("entryendtimetext", VaApplyService.getDateStr(newEntryDy, false), newEntryIndex);
            }

            applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(newBillDy, newEntryDy, newEntryIndex, "entryentity"));
            VaEntityCheckService vaEntityCheckService = VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATION, newEntryDy, needCheckAttFileAuth, applyAttr);
            vaEntityCheckService.setCheckApplySpan(true);
            BillResponse billResponse = vaEntityCheckService.checkBaseSet();
            if (billResponse.isSuccess()) {
                BillApplyTimeResult timeResult = (BillApplyTimeResult) billResponse.getData();
                // 主分录刷新显示的申请时长
                model.setValue("entryvatimeday", timeResult.getValDay(), newEntryIndex);
                model.setValue("entryvatimehour", timeResult.getValHour(), newEntryIndex);
                model.setValue("entryunit", timeResult.getUnit(), newEntryIndex);
                model.setValue("entryapplytime", StringUtils.equals("A", timeResult.getUnit()) ? timeResult.getValDay() : timeResult.getValHour(), newEntryIndex);
            } else {
                view.showTipNotification(billResponse.getMessage().get(0));
            }
        } else {
            applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(newBillDy, newEntryDy, newEntryIndex, "entryentity"));
            VaEntityCheckService vaEntityCheckService = VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATION, newEntryDy, needCheckAttFileAuth, applyAttr);
            BillResponse billResponse = vaEntityCheckService.checkBaseSetBaseInfo();
            if (billResponse.isSuccess()) {
                billResponse = vaEntityCheckService.genVaSubEntity(true, new DynamicObjectCollection());
                if (billResponse.isSuccess()) {
                    List<VaDetailPreviewVo> detailPreviewVos = (List<VaDetailPreviewVo>) billResponse.getData();

                    //创建子单据体信息
                    VaInfoVo vaInfoVo = new VaInfoVo();
                    vaInfoVo.setDetailList(detailPreviewVos);
                    VaApplyService.generateVaDetails(vaInfoVo, newEntryDy);

                    //统计时长
                    final DynamicObject matchBaseSet = vaEntityCheckService.getBaseSetDy();
                    BillApplyTimeResult timeResult = new BillApplyTimeResult();
                    timeResult.setUnit(matchBaseSet.getString("unit"));
                    BigDecimal day = BigDecimal.ZERO;
                    BigDecimal hour = BigDecimal.ZERO;
                    // Example: preview days of 0.5 and 1 day give 1.5 days. The sums are not
                    // rounded here, unlike in transformDetailList.
                    for (VaDetailPreviewVo vaDetailPreviewVo : detailPreviewVos) {
                        day = day.add(vaDetailPreviewVo.getApplyTimeDay());
                        hour = hour.add(vaDetailPreviewVo.getApplyTimeHour());
                    }
                    timeResult.setValDay(day);
                    timeResult.setValHour(hour);

                    model.setValue("entryvatimeday", timeResult.getValDay(), newEntryIndex);
                    model.setValue("entryvatimehour", timeResult.getValHour(), newEntryIndex);
                    model.setValue("entryunit", timeResult.getUnit(), newEntryIndex);
                    model.setValue("entryapplytime", StringUtils.equals("A", timeResult.getUnit()) ? timeResult.getValDay() : timeResult.getValHour(), newEntryIndex);
                } else {
                    view.showTipNotification(billResponse.getMessage().get(0));
                }
            } else {
                view.showTipNotification(billResponse.getMessage().get(0));
            }
        }

        if (newEntryDy.getBoolean("cancelstatus")) {
            // 取消休假分录时长给予0
            model.setValue("entryvatimeday", BigDecimal.ZERO, newEntryIndex);
            model.setValue("entryvatimehour", BigDecimal.ZERO, newEntryIndex);
            model.setValue("entryapplytime", BigDecimal.ZERO, newEntryIndex);
        }
    }

    /**
     * 全量刷新整个界面的显示时长
     * @param view
     * @param model
     */
    public void refreshApplyTimeAndDateDisplayStr(IFormView view, IDataModel model) {
        // Refreshes each row in order through refreshEntryApplyTime, which prefers the cached
        // duration and recomputes only when none is cached.
        DynamicObject billDy = model.getDataEntity(true);
        DynamicObjectCollection entryEntity = billDy.getDynamicObjectCollection("entryentity");
        for (int rowIndex = 0; rowIndex < entryEntity.size(); rowIndex++) {
            DynamicObject entryRow = entryEntity.get(rowIndex);
            refreshEntryApplyTime(view, model, billDy, entryRow, rowIndex);
        }
    }

    /**
     * 校验单个分录的存在性，不存在引导弹窗提示删除按钮
     *
     * @param view  页面插件界面对象
     * @param model 页面插件模型对象
     * @return
     */
    public boolean checkEntryStorage(IFormView view, IDataModel model) {
        // Checks only the focused row, while checkAllEntryStorage passes -1 in place of a row
        // index.
        int curRowIndex = model.getEntryCurrentRowIndex("entryentity");
        return VaTpArchiveControlCommonService.getInstance().checkAllEntryStorage(view, model, curRowIndex, new VaBillEntityProp());
    }

    /**
     * 校验整个分录的存在性，不存在引导弹窗提示删除按钮
     * @param view
     * @param model
     * @return
     */
    public boolean checkAllEntryStorage(IFormView view, IDataModel model) {
        return VaTpArchiveControlCommonService.getInstance().checkAllEntryStorage(view, model, -1, new VaBillEntityProp());
    }


    public void resetCancelStateAfterBillStateChange(IFormView view, long parentBillId) {
        // Loads the parent bill with the current entity type and copies each entry's cancel status
        // from the parent entry its 'entryparentid' points to. Rows without a matching parent
        // entry, or a missing parent bill, are left unchanged.
        IDataModel model = view.getModel();
        DynamicObject modelDyn = model.getDataEntity(true);
        DynamicObject parentDyn = HRBaseServiceHelper.create(modelDyn.getDynamicObjectType().getName()).loadSingle(parentBillId);
        if (null == parentDyn) {
            return;
        }
        DynamicObjectCollection parentEntryColl = parentDyn.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection entryEntity = model.getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int entryIndex = 0; entryIndex < entryEntity.size(); entryIndex++) {
            DynamicObject entryDy = entryEntity.get(entryIndex);
            long parentEntryId = entryDy.getLong("entryparentid");
            Optional<DynamicObject> parentEntryDyOpt = parentEntryColl.stream().filter(dy -> parentEntryId == dy.getLong("id")).findFirst();
            if (parentEntryDyOpt.isPresent()) {
                DynamicObject parentEntryDy = parentEntryDyOpt.get();
                model.setValue("cancelstatus", parentEntryDy.get("cancelstatus"), entryIndex);
            }
        }
    }
}
