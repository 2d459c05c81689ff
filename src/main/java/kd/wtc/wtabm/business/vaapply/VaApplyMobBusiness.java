/*
 * Backs the mobile leave-application and leave-change forms as one shared singleton. It fills the
 * pick lists the client opens (leave types, lactation leave methods, change versions) and writes
 * the user's picks back into the focused card-entry row. It also builds display text for dates,
 * durations, totals and lactation time slots, and runs the checks for required fields and bill
 * status before save or submit. Most row setters find their row through the "focusRow" page-cache
 * value that getEntryClickRowData writes, so the matching list query must run first. Change bills
 * reload their parent bill to restore a row's original dates when that row is cancelled.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.TypeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.support.util.Assert;
import kd.bos.exception.KDBizException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.SummaryVaTypeVo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtabm.common.params.VaProjectParamsUtils;
import kd.wtc.wtabm.common.vaapply.VaApplyMobConstants;
import kd.wtc.wtbs.business.archctrl.split.VaTpArchiveControlCommonService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * @Description 单据移动端服务
 */
public class VaApplyMobBusiness implements VaApplyMobConstants,VaApplyConstants {

    private static final Log LOG = LogFactory.getLog(VaApplyMobBusiness.class);
    /**
     * Refines the leave-type options in queryVaApplyType after they have been filtered and ordered
     * here.
     */
    private final VaBaseService vaBaseService;
    /**
     * Loads the parent bill by primary key when a change bill asks for its leave types.
     */
    private final HRBaseServiceHelper vaApplyServiceHelper;
    /**
     * Resource project key passed to the ResManager lookups in this class, so their localized
     * strings resolve against that project.
     */
    private static final String SYSTEM_TYPE = "wtc-wtabm-business";

    /**
     * Private so the only instance is the one the Instance holder creates; both collaborators are
     * fetched once here and shared by every caller.
     */
    private VaApplyMobBusiness() {
        this.vaBaseService = VaBaseService.getInstance();
        this.vaApplyServiceHelper = WTCAppContextHelper.getBean(VaApplyServiceHelper.class);
    }

    /**
     * Sets the caption and header of each card row. A non-change bill with exactly one row hides
     * the header panel and blanks the row name. Otherwise every row gets a numbered caption
     * starting at 1, so three rows become detail 1, 2 and 3. On change bills the header visibility
     * is never touched, but the rows are still numbered.
     */
    public void showEntryCardHeader(IFormView iFormView) {
        CardEntry entryGrid = iFormView.getControl("entryentity");
        DynamicObject[] items = entryGrid.getEntryData().getDataEntitys();
        Boolean moreThanOne  = true;
        // Only an array of length exactly one counts as a single row; an empty or null array keeps
        // moreThanOne true, so the header is shown and the numbering loop runs zero times.
        if (ArrayUtils.isNotEmpty(items) && items.length == 1) {
            moreThanOne = false;
        }
        if(!iFormView.getModel().getDataEntity().getBoolean("ischange")){
            entryGrid.setChildVisible(moreThanOne, 0, "cardentryheadflex");
        }
        if (!moreThanOne && !iFormView.getModel().getDataEntity().getBoolean("ischange")) {
            IDataModel model = iFormView.getModel();
            model.setValue("billentryname", "", 0);
        } else {
            IDataModel model = iFormView.getModel();
            for (int index = 0; index < items.length; index++) {
                String billEntryName = String.format(Locale.ROOT,
                        ResManager.loadKDString("休假明细%d", "VaApplyMobBusiness_4", SYSTEM_TYPE, new Object[0]), index + 1);
                model.setValue("billentryname", billEntryName, index);
            }
        }
    }

    /**
     * The focused index is passed straight to the model, so a row must have focus when this runs.
     */
    public void deleteEntry(IFormView view) {
        // 获取当前行的索引
        CardEntry entryGrid = view.getControl("entryentity");
        int focusRow = entryGrid.getEntryState().getFocusRow();
        LOG.info("VaApplyMobBusiness.deleteEntry.focusRow:{}",focusRow);
        view.getModel().deleteEntryRow("entryentity",focusRow);
    }

    /**
     * Cancels one row of a change bill. It first restores the row's dates from the parent bill and
     * redraws the change entry. It then flags the row cancelled, zeroes its three duration fields
     * and rewrites its duration text.
     */
    public void cancelEntry(IFormView view) {
        // 获取当前行的索引
        CardEntry entryGrid = view.getControl("entryentity");
        int focusRowIndex = entryGrid.getEntryState().getFocusRow();
        // 获取分录数据
        DynamicObject focusRow = entryGrid.getEntryData().getDataEntitys()[focusRowIndex];
        // 重置分录数据
        resetEntryData(view, focusRowIndex, focusRow, false);
        //更新视图
        view.updateView("entryentitychange",focusRowIndex);
        // 标记撤销并清零时长
        focusRow.set("cancelstatus",true);
        // Durations are cleared only after the reset and redraw; setEntryVaTime below then shows a
        // zero in whatever unit the row still carries.
        focusRow.set("entryvatimehour", BigDecimal.ZERO);
        focusRow.set("entryvatimeday", BigDecimal.ZERO);
        focusRow.set("entryapplytime", BigDecimal.ZERO);
        // The focus index from the card control is reused as an index into the model's entry
        // collection, so both must list the rows in the same order.
        setEntryVaTime(view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"), view.getModel(), focusRowIndex);
    }


    /**
     * Restores a change-bill row's start and end dates and methods from the parent bill, matching
     * through entryparentid. When several current rows share one parent entry, that entry was
     * split by archive version, and the row gets the split segment at its position among those
     * siblings. Otherwise it gets the parent entry's four values directly. It returns without
     * changes when there is no parent bill, when the parent no longer loads, or when no parent
     * entry matches.
     */
    public void resetEntryData(IFormView view, int focusRowIndex, DynamicObject changeRow, boolean isPC) {
        // 获取当前变更单数据
        DynamicObject thisDataEntity = view.getModel().getDataEntity(true);
        long parentId = thisDataEntity.getLong("parentid");
        // 无原单，直接退出
        if (parentId == 0) {
            return;
        }
        // 获取变更前的原始单
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtabm_vaapply");
        DynamicObject parentDataEntity = serviceHelper.loadDynamicObject(new QFilter[]{
                new QFilter("id", "=", parentId)
        });
        if (parentDataEntity == null) {
            return;
        }
        DynamicObjectCollection thisDataEntryColl = thisDataEntity.getDynamicObjectCollection("entryentity");
        long entryParentId = changeRow.getLong("entryparentid");

        // 在变更前单据中，找出此变更明细对应的变更前的明细
        DynamicObjectCollection parentEntryColl = parentDataEntity.getDynamicObjectCollection("entryentity");
        // Only the first parent entry with the matching id is used.
        java.util.Optional<DynamicObject> parentEntryOptional = parentEntryColl.stream().filter(entry -> entry.getLong("id") == entryParentId).findFirst();
        if (!parentEntryOptional.isPresent()) {
            return;
        }
        DynamicObject parentEntry = parentEntryOptional.get();
        // 同entryParentId的集合
        List<DynamicObject> sameEntryParentEntryList = thisDataEntryColl.stream().filter(dataEntity -> dataEntity.getLong("entryparentid") == entryParentId).collect(Collectors.toList());
        // For example, a parent row split into two archive segments gives two sibling rows; the
        // second sibling, at index 1, receives splitDataList.get(1).
        if (sameEntryParentEntryList.size() > 1) {
            // 按档案版本分割明细，传入变更前的单据数据
            int parentEntryIndex = parentEntryColl.indexOf(parentEntry);
            List<ArchiveControlSplitData> splitDataList = VaTpArchiveControlCommonService.getInstance().getSplitDataListFormBill(parentDataEntity, parentEntryIndex, new VaBillEntityProp());

            Optional<DynamicObject> first = sameEntryParentEntryList.stream().filter(dataEntity -> dataEntity.getLong("id") == changeRow.getLong("id")).findFirst();
            // 查到切割顺序
            if (first.isPresent() && splitDataList != null && splitDataList.size() > 1) {
                // 获取当前变更明细是第几次切割的，index从0开始
                int index = sameEntryParentEntryList.indexOf(first.get());

                // 切割校验，无法匹配上一条明细的结束日期或结束方式时不重置明细时间
                boolean isChange = checkStorageDateChange(thisDataEntryColl, focusRowIndex, splitDataList);
                // The index guard stops a row beyond the last segment from reading past the list.
                // The change check leaves the dates alone when the row above no longer ends where
                // the first segment ends.
                if (index < splitDataList.size() && !isChange) {
                    ArchiveControlSplitData archiveControlSplitData = splitDataList.get(index);
                    changeRow.set("entrystartdate", archiveControlSplitData.getStartDate());
                    changeRow.set("entryenddate", archiveControlSplitData.getEndDate());
                    changeRow.set("entrystartmethod", archiveControlSplitData.getStartMethod());
                    changeRow.set("entryendmethod", archiveControlSplitData.getEndMethod());
                }
            }
        } else {
            // For a row with no split siblings, all four date and method values are copied back
            // from the parent entry.
            changeRow.set("entrystartdate", parentEntry.get("entrystartdate"));
            changeRow.set("entryenddate", parentEntry.get("entryenddate"));
            changeRow.set("entrystartmethod", parentEntry.get("entrystartmethod"));
            changeRow.set("entryendmethod", parentEntry.get("entryendmethod"));
        }
        // 变更后，重置后的处理
        resetDisplayValue(changeRow, isPC);
        // Drops the duration cached for this row index, because the dates it was computed from
        // have just been replaced.
        view.getPageCache().remove("entryapplytime" + focusRowIndex);
    }

    /**
     * 变更单重置时，检查上一条明细的结束日期、结束方式是否与第一段切割数据不一致
     *
     * @param thisDataEntryColl 当前变更单明细
     * @param editIndex         当前编辑行
     * @param splitDataList     切割数据
     * @return 是否已变化
     */
    private boolean checkStorageDateChange(DynamicObjectCollection thisDataEntryColl, int editIndex, List<ArchiveControlSplitData> splitDataList) {
        // Only the first split segment is compared, against the row just above editIndex, whatever
        // segment the edited row maps to. editIndex 0 gives preIndex -1, so the result is
        // "changed" and resetEntryData keeps the row's dates.
        int preIndex = editIndex - 1;
        // 无上一条明细时视为已变化
        if (preIndex < 0 || thisDataEntryColl.size() <= preIndex) {
            return true;
        }
        DynamicObject preEntry = thisDataEntryColl.get(preIndex);
        // 切割数据缺少结束日期或结束方式时视为已变化
        ArchiveControlSplitData archiveControlSplitData = splitDataList.get(0);
        // A segment without an end date or end method cannot be matched, so it is treated as
        // changed as well.
        if (archiveControlSplitData.getEndDate() == null || archiveControlSplitData.getEndMethod() == null) {
            return true;
        }
        // 结束日期或结束方式有一个不一致即视为已变化
        return !archiveControlSplitData.getEndDate().equals(preEntry.get("entryenddate"))
                || !archiveControlSplitData.getEndMethod().equals(preEntry.get("entryendmethod"));
    }

    /**
     * 重置变更处理后的明细展示值
     *
     * @param changeRow 变更明细
     * @param isPC      是否PC端
     */
    private void resetDisplayValue(DynamicObject changeRow, boolean isPC) {
        String startDateParse;
        String endDateParse;
        // The PC path delegates to VaApplyService.getDateStr. The mobile path formats the dates as
        // "yyyy-MM-dd HH:mm" and converts them through dateTransformation, so a missing date gives
        // null display text.
        if (isPC) {
            startDateParse = VaApplyService.getDateStr(changeRow, true);
            endDateParse = VaApplyService.getDateStr(changeRow, false);
        } else {
            // 重新设置明细时间
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Empty strings, not null, are the defaults because dateTransformation turns "" into
            // null text.
            String startDate = "";
            String endDate = "";
            if (changeRow.get("entrystartdate") != null) {
                startDate = simpleDateFormat.format(changeRow.get("entrystartdate"));
            }
            if (changeRow.get("entryenddate") != null) {
                endDate = simpleDateFormat.format(changeRow.get("entryenddate"));
            }
            String startMethod = changeRow.getString("entrystartmethod");
            String endMethod = changeRow.getString("entryendmethod");
            startDateParse = this.dateTransformation(startDate, startMethod);
            endDateParse = this.dateTransformation(endDate, endMethod);
        }
        changeRow.set("entrystarttimetext", startDateParse);
        changeRow.set("entryendtimetext", endDateParse);
    }

    /**
     * 查询假期类型
     *
     * @param view 表单控件
     * @return List
     */
    public List<Map<String, String>> queryVaApplyType(IFormView view) {
        // A zero parent id means the bill has no parent, so no parent bill is loaded.
        final long UNSET_PK_ID = 0;
        DynamicObject mainDataEntity = view.getModel().getDataEntity(true);
        long attFileBo = mainDataEntity.getLong("attfile.id");
        // Besides returning the row, this writes the focus index to the page cache, where setType
        // and the other setters read it after the user picks.
        DynamicObject entryClickRowData = this.getEntryClickRowData(view);
        DynamicObject vaType = entryClickRowData.getDynamicObject("entryvacationtype");
        // A row without a type gives null here, and then no option is marked as selected.
        Long vaTypeId = vaType != null ? vaType.getLong("id") : null;
        LOG.info("VaApplyMobBusiness.queryBusTripType.attFileBo:{}", attFileBo);

        long parentBillId = mainDataEntity.getLong("parentid");
        long entryParentId = entryClickRowData.getLong("entryparentid");

        DynamicObject parentBillDyn = null;
        if (parentBillId != UNSET_PK_ID) {
            // The parent bill is loaded only for change bills, so the type rules can consult the
            // original application.
            parentBillDyn = this.vaApplyServiceHelper.loadSingle(parentBillId);
        }
        // Describes a save of this bill to the type-rule services; the bill list holds only the
        // current header entity.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view), view.getEntityId());
        applyAttr.setEntityNumber(view.getEntityId());
        applyAttr.setOpKey("save");
        applyAttr.setBillDys(WTCCollections.modifiableList(new DynamicObject[]{mainDataEntity}));

        // Candidate types come from VaApplyService for this attendance file, parent bill and
        // parent entry.
        List<VaTypeSelectVo> vaTypes = VaApplyService.getVaTypes(attFileBo, parentBillDyn, entryParentId, applyAttr);
        List<Long> idList = vaTypes.stream().map(VaTypeSelectVo::getVaTypeId).collect(Collectors.toList());
        // The candidate ids are queried again in wtbd_vacationtype, keeping only records with a
        // valid status and, when an org is set, those in that org's base-data scope. The query
        // sorts by "index asc, modifytime desc", and that sort is the order shown to the user.
        QFilter typeFilter = new QFilter("id", "in", idList);
        typeFilter.and(WTCHisServiceHelper.statusValidQFilter());
        DynamicObject orgDy = mainDataEntity.getDynamicObject("org");
        // Without an org nothing is queried, and the exception at the end of the method is thrown.
        if (orgDy != null) {
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_vacationtype", orgDy.getLong("id"));
            if (baseDataFilter != null) {
                typeFilter.and(baseDataFilter);
            }
            HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("wtbd_vacationtype");
            DynamicObject[] validTypeDys = typeHelper.query(new QFilter[]{typeFilter}, "index asc,modifytime desc ");
            //取ids
            Set<Long> typeIdSet = Arrays.stream(validTypeDys).map(dyn -> dyn.getLong("id")).collect(Collectors.toCollection(LinkedHashSet::new));

            //转换成map
            Map<Long, VaTypeSelectVo> vaTypeMap = vaTypes.stream().filter(type -> typeIdSet.contains(type.getVaTypeId())).collect(Collectors.toMap(VaTypeSelectVo::getVaTypeId, vaTypeSelectVo -> vaTypeSelectVo, (vo1, vo2) -> vo1, LinkedHashMap::new));

            //按查询顺序转换为list
            List<VaTypeSelectVo> orderedVaTypes = new ArrayList<>();
            // Rebuilds the candidate list in the query's sort order; ids the query returned but
            // with no VO are skipped.
            for (DynamicObject dyn : validTypeDys) {
                Long id = dyn.getLong("id");
                VaTypeSelectVo vo = vaTypeMap.get(id);
                if (vo != null) {
                    orderedVaTypes.add(vo);
                }
            }
            vaTypes = orderedVaTypes;
            // A second filtering pass uses the clicked row and the parent bill.
            vaTypes = vaBaseService.getVaTypeSelectVos(vaTypes, attFileBo, entryClickRowData, parentBillDyn, applyAttr);
            LOG.info("VaApplyMobBusiness.queryBusTripType.typeRegulation:{}", vaTypes);
            // Captions come from the enabled, status "C" type table. A type missing from that map
            // gets a null text.
            Map<Long, String> vaTypeNameMap = getVacationType();
            List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(vaTypes.size());
            // Returns the empty list before the scale settings and hidden-quota list are read.
            if (vaTypes.size() == 0) {
                return result;
            }
            // Minimum apply times are rounded with the shared scale and mode; at scale 2 with
            // HALF_UP, 0.125 becomes "0.13".
            int scale = VaScaleUtils.getScale();
            RoundingMode roundingMode = VaScaleUtils.getRoundingMode();
            Set<String> notShowQuotaVaTypeNumbers = VaProjectParamsUtils.getNotShowQuotaVaTypeIdList();
            // Each option is a string map with keys select, text, id, formid, unit, minApplyTime
            // and, when a quota applies, isdeduction, remaintime and remainunit.
            for (VaTypeSelectVo vaTypeVo : vaTypes) {
                Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
                long id = vaTypeVo.getVaTypeId();
                // Marks the type already on the row so the client preselects it.
                if (vaTypeId != null && id == vaTypeId) {
                    param.put("select", "1");
                }
                param.put("text", vaTypeNameMap.get(id));
                param.put("id", String.valueOf(id));
                // formid carries the attendance policy id and is left out when that id is zero.
                if (vaTypeVo.getAttpolicyId() != 0) {
                    param.put("formid", String.valueOf(vaTypeVo.getAttpolicyId()));
                }
                param.put("unit", vaTypeVo.getUnit());
                if (vaTypeVo.getMinApplyTime() != null) {
                    param.put("minApplyTime", vaTypeVo.getMinApplyTime().setScale(scale, roundingMode).toString());
                } else {
                    param.put("minApplyTime", null);
                }
                // 无扣减规则的假期配额不显示
                if (vaTypeVo.getIsDeduction()) {
                    // The remaining time is sent as the raw value's string, without the scale
                    // rounding used for minApplyTime.
                    String remainTime = String.valueOf(vaTypeVo.getRemainTime());
                    // 假期类型在不展示配额配置项中，则不展示剩余配额
                    if (!notShowQuotaVaTypeNumbers.contains(vaTypeVo.getVaTypeNumber())) {
                        param.put("isdeduction", Boolean.TRUE.toString());
                        param.put("remaintime", remainTime);
                        param.put("remainunit", vaTypeVo.getRemainUnit());
                    }
                }
                result.add(param);
            }
            return result;
        }
        // Reached only when the bill has no org.
        throw new KDBizException(ResManager.loadKDString("请先选择考勤管理组织。", "VaApplyService_08", SYSTEM_TYPE, new Object[0]));
    }

    /**
     * 查询哺乳假休假方式
     *
     * @param view 表单控件
     * @return List
     */
    public List<Map<String, String>> querySpeMeth(IFormView view) {
        // The page cache holds a comma-separated id list. An empty or missing value returns an
        // empty list without touching the entry.
        String lactationTypeStr = view.getPageCache().get("breastdaytypedata");
        LOG.info("VaApplyMobBusiness.querySpeMeth.lactationTypeStr:{}", lactationTypeStr);
        if (!WTCStringUtils.isEmpty(lactationTypeStr)) {
            DynamicObject entryClickRowData = this.getEntryClickRowData(view);
            DynamicObject vaMethodDy = entryClickRowData.getDynamicObject("specialvamethod");
            Long vaMethodId = vaMethodDy != null ? vaMethodDy.getLong("id") : null;
            // Blank pieces are dropped, so "5,,8" yields ids 5 and 8. Going through a Set means
            // the cached order is not kept; results follow the query's order.
            Set<Long> lactationTypeSet = Arrays.stream(lactationTypeStr.split(",")).filter(WTCStringUtils::isNotEmpty).map(Long::valueOf).collect(Collectors.toSet());
            // Options are the matching wtbd_breastdaytype records, labelled by name, with the
            // row's current specialvamethod marked as selected.
            HRBaseServiceHelper methodHelper = new HRBaseServiceHelper("wtbd_breastdaytype");
            QFilter qFilter = new QFilter("id", "in", lactationTypeSet);
            DynamicObject[] methodDys = methodHelper.query(new QFilter[]{qFilter});
            List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(methodDys.length);
            if (methodDys.length == 0) {
                return result;
            }

            for (DynamicObject methodDy : methodDys) {
                Map<String, String> param = Maps.newHashMapWithExpectedSize(4);
                long id = methodDy.getLong("id");
                if (vaMethodId != null && id == vaMethodId) {
                    param.put("select", "1");
                }
                param.put("text", methodDy.getString("name"));
                param.put("id", String.valueOf(id));
                result.add(param);
            }
            return result;
        } else {
            return Lists.newArrayList();
        }
    }

    /**
     * 查询变更版别
     *
     * @param view 表单控件
     * @return
     **/
    public List<Map<String, String>> queryChangEver(IFormView view) {
        // Lists the versions of the parent bill given by the "changeId" form parameter. The
        // version whose value equals the row's entryparentid, compared as a string, is marked as
        // selected.
        DynamicObject entryClickRowData = this.getEntryClickRowData(view);
        Object entryParentId = entryClickRowData.get("entryparentid");
        String strEntryParId = entryParentId != null ? entryParentId.toString() : null;
        // The "changeId" parameter must be present and numeric, or the parse below fails.
        Object pkId = view.getFormShowParameter().getCustomParam("changeId");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        DynamicObject parentBillDyn = serviceHelper.loadSingle(Long.valueOf(pkId.toString()));
        List<ComboItem> comboItems = VaApplyService.createComboItems(parentBillDyn);
        LOG.info("VaApplyMobBusiness.queryChangEver.comboItem:{}", comboItems);
        List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(comboItems.size());
        if (comboItems.size() == 0) {
            return result;
        }
        for (ComboItem comboItem : comboItems) {
            Map<String, String> param = Maps.newHashMapWithExpectedSize(4);
            if (comboItem.getValue() != null && comboItem.getValue().equals(strEntryParId)) {
                param.put("select", "1");
            }
            param.put("text", comboItem.getCaption().toString());
            param.put("id", comboItem.getValue());
            // formid is set explicitly to null for every version option.
            param.put("formid", null);
            result.add(param);
        }
        return result;
    }


    /**
     * 获取分录数据集合
     *
     * @param view       表单控件
     * @param entityName 分录标识
     * @return List<DynamicObject>
     **/
    private List<DynamicObject> getEntryEntityDynamicObjects(IFormView view, String entityName) {
        // The control is cast to EntryGrid. Arrays.asList returns a fixed-size view backed by the
        // control's array.
        EntryGrid entryGrid = view.getControl(entityName);
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] dataEntity = entryData.getDataEntitys();
        return Arrays.asList(dataEntity);
    }

    /**
     * 获取点击行数据
     *
     * @param view 表单控件
     * @return DynamicObject
     **/
    public DynamicObject getEntryClickRowData(IFormView view) {
        // 获取当前行的索引
        CardEntry entryGrid = view.getControl("entryentity");
        // The focus index is cached as a string. setSelectDates, setTimeFrame and setChangEver
        // parse it back, so they depend on this having run for the same row.
        int focusRow = entryGrid.getEntryState().getFocusRow();
        view.getPageCache().put("focusRow", String.valueOf(focusRow));
        List<DynamicObject> entryEntityDynamicObjects = this.getEntryEntityDynamicObjects(view, "entryentity");
        return entryEntityDynamicObjects.get(focusRow);
    }

    /**
     * 查询已启用的休假类型名称
     *
     * @return Map
     **/
    private Map<Long, String> getVacationType() {
        // Builds an id-to-name map of all enabled types with status "C", across every org;
        // queryVaApplyType uses it only for captions.
        HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("wtbd_vacationtype");
        QFilter enable = new QFilter("enable", "=", "1");
        QFilter status = new QFilter("status", "=", "C");
        DynamicObject[] vacationType = typeHelper.query(new QFilter[]{enable, status});
        Map<Long, String> typeMap = new HashMap<>(vacationType.length);
        for (DynamicObject type : vacationType) {
            typeMap.put(type.getLong("id"), type.getString("name"));
        }
        return typeMap;
    }

    /**
     * 根据申请类型打开休假变更审批页
     *
     * @param view 表单控件
     **/
    public void showVaUpdateAppro(IFormView view) {
        // A radio value of "0" selects the self-service form and entity, and any other value
        // selects the general pair. The entity number must match the form, because the lock lookup
        // filters on it.
        String applyType = (String) view.getModel().getValue("applytyperadio");
        String entityNumber = "wtabm_vaapply";
        String targetFormId = "wtabm_vaupdateappro";
        if ("0".equals(applyType)) {
            targetFormId = "wtabm_vaupdateappro_self";
            entityNumber = "wtabm_vaapplyself";
        }
        long pkId = view.getModel().getDataEntity().getLong("id");
        // 释放当前用户持有的修改锁
        this.releaseMutexIfIsCurrentUser(pkId, entityNumber);
        // 打开详情页
        BillContainerService.getInstance().openDetailPageOfSave(view, targetFormId, pkId, Maps.newHashMap());
    }

    /**
     * 提交成功之后，展示提交成功页面
     *
     * @param view IFormView
     **/
    public void showFeedBackPage(IFormView view) {
        // Uses the same radio choice as showVaUpdateAppro to pick the success page's target form.
        String applyType = (String) view.getModel().getValue("applytyperadio");
        long applyPkId = view.getModel().getDataEntity().getLong("id");
        String applyName = ResManager.loadKDString("休假变更申请", "VaUpdateMobChangePlugin_3", "wtc-wtabm-formplugin", new Object[0]);
        String targetFormId = "wtabm_vaupdateappro";
        if ("0".equals(applyType)) {
            targetFormId = "wtabm_vaupdateappro_self";
        }
        LOG.info("提交成功跳转页面： applyName:{}, targetFormId:{}, applyPkId:{}", applyName, targetFormId, applyPkId);

        BillContainerService.getInstance().openSuccessPage(view, applyName, targetFormId, applyPkId);
    }

    /**
     * 编辑列表中的，已经填写的所有休假总时长之和
     *
     * @param vaApplyBill DynamicObject
     * @return
     */
    public String getVaTotalTimeStr(DynamicObject vaApplyBill) {
        // Sums durations per leave type. Rows need both a type and a unit to count. Grouping by
        // type id keeps two types with the same name apart. The map is a HashMap, so group order
        // is not fixed, and VaApplyService.buildSumStr formats the groups. Returns "" when no row
        // qualifies.
        DynamicObjectCollection dynObjCollection = vaApplyBill.getDynamicObjectCollection("entryentity");
        // 按假期类型id分组，避免名称一样但id不一样
        Map<Long, List<SummaryVaTypeVo>> map = new HashMap<>(16);
        for (DynamicObject row : dynObjCollection) {
            if (row.getDynamicObject("entryvacationtype") != null && row.getString("entryunit") != null) {
                Long vaTypeId = row.getLong("entryvacationtype.id");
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
        }
        String totalTime = "";
        if (map.size() > 0) {
            totalTime = VaApplyService.buildSumStr(map.values());
        }
        return totalTime;
    }

    /**
     * 选择休假类型
     *
     * @param fieldName  Filed Name
     * @param view       表单控件
     * @param returnData 返回值
     **/
    public void setType(String fieldName, IFormView view, Map<String, String> returnData) {
        // 获取当前行的索引
        CardEntry entryGrid = view.getControl("entryentity");
        // Writes the picked id into fieldName on the focused row. Empty return data changes
        // nothing, an id of "0" clears the field, and any other id must parse as a long.
        int focusRow = entryGrid.getEntryState().getFocusRow();
        DynamicObjectCollection entryEntities = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // 由于单据的删除，导致索引行号找不到，则防止重复点击引用异常
        if (focusRow < 0 || entryEntities.size() <= focusRow) {
            LOG.info("setType重复点击，fieldName:{}, returnData:{}", fieldName, returnData);
            return;
        }
        if (MapUtils.isEmpty(returnData)) {
            return;
        }
        if ("0".equals(returnData.get("id"))) {
            view.getModel().setValue(fieldName, null, focusRow);
            return;
        }
        long id = Long.parseLong(returnData.get("id"));
        view.getModel().setValue(fieldName, id, focusRow);

    }

    public void setSelectDates(IFormView view, Map<String, String> returnData) {
        // The focus row comes from the page cache, so getEntryClickRowData must have run first; a
        // missing value makes the parse fail.
        String focusRow = view.getPageCache().get("focusRow");
        int index = Integer.parseInt(focusRow);
        // An empty result, such as a cleared picker, blanks all ten date, text, unit and duration
        // fields of the row.
        if (MapUtils.isEmpty(returnData)) {
            view.getModel().setValue("entrystartdate", null, index);
            view.getModel().setValue("entryenddate", null, index);
            view.getModel().setValue("entrystartmethod", null, index);
            view.getModel().setValue("entryendmethod", null, index);
            view.getModel().setValue("entrystarttimetext", null, index);
            view.getModel().setValue("entryendtimetext", null, index);
            view.getModel().setValue("entryapplytimetext", null, index);
            view.getModel().setValue("entryunit", null, index);
            view.getModel().setValue("entryvatimeday", null, index);
            view.getModel().setValue("entryvatimehour", null, index);
        } else {
            String startDateStr = returnData.get("startdate");
            // Parsing goes through transferString2Date, which throws KDBizException when no format
            // matches.
            Date startDate = this.transferString2Date(startDateStr);
            String endDateStr = returnData.get("enddate");
            Date endDate = this.transferString2Date(endDateStr);
            String startMethod = returnData.get("startmethod");
            String endMethod = returnData.get("endmethod");
            // Methods are cached as codes and dates as epoch milliseconds; for example, a start
            // date is stored as the string of startDate.getTime().
            view.getPageCache().put("entrystartmethod", startMethod);
            view.getPageCache().put("entryendmethod", endMethod);
            view.getPageCache().put("entrystartdate", String.valueOf(startDate.getTime()));
            view.getPageCache().put("entryenddate", String.valueOf(endDate.getTime()));
            view.getModel().setValue("entrystartmethod", startMethod, index);
            view.getModel().setValue("entryendmethod", endMethod, index);
            view.getModel().setValue("entrystartdate", startDate, index);
            view.getModel().setValue("entryenddate", endDate, index);
            // 开始时间
            if (!"3".equals(startMethod)) {
                view.getModel().setValue("entrystarttimetext", getVaMethodStr(startMethod), index);
            } else {
                view.getModel().setValue("entrystarttimetext", returnData.get("startdatestr"), index);
            }

            // 结束时间
            if (!"3".equals(endMethod)) {
                view.getModel().setValue("entryendtimetext", getVaMethodStr(endMethod), index);
            } else {
                view.getModel().setValue("entryendtimetext", returnData.get("enddatestr"), index);
            }
            // 计算时长并将时长结果放入缓存
            new VaApplyService().cacheEntryApplyTime(view);
        }

    }

    /**
     * Stores the slot object as JSON in specialextjson and its text in timeframeshow on the cached
     * focus row. setBreLeaveInfo and validateMustInput read that JSON back.
     */
    public void setTimeFrame(IFormView view, VaLactationTimeStorage timeStorage) {
        String focusRow = view.getPageCache().get("focusRow");
        String timeStorageText = this.buildTimeFrameText(timeStorage);
        view.getModel().setValue("specialextjson", JSON.toJSONString(timeStorage), Integer.parseInt(focusRow));
        view.getModel().setValue("timeframeshow", timeStorageText, Integer.parseInt(focusRow));
    }

    /**
     * Renders up to five start-end pairs given in seconds; values of zero or less are skipped. A
     * ';' goes before every start after the first, and a '-' before every end. For example, pair
     * one 30600/34200 and pair two 50400/54000 give "08:30-09:30;14:00-15:00".
     */
    private String buildTimeFrameText(VaLactationTimeStorage timeStorage) {
        StringBuilder showText = new StringBuilder();
        // 时间段，设置到视图,前端展示（休假时段）
        if (timeStorage.getTimeStartOne() > 0) {
            showText.append(formatSecondsAsHHmm(timeStorage.getTimeStartOne()));
        }
        if (timeStorage.getTimeEndOne() > 0) {
            showText.append('-');
            showText.append(formatSecondsAsHHmm(timeStorage.getTimeEndOne()));
        }

        if (timeStorage.getTimeStartTwo() > 0) {
            showText.append(';');
            showText.append(formatSecondsAsHHmm(timeStorage.getTimeStartTwo()));
        }

        if (timeStorage.getTimeEndTwo() > 0) {
            showText.append('-');
            showText.append(formatSecondsAsHHmm(timeStorage.getTimeEndTwo()));
        }
        if (timeStorage.getTimeStartThree() > 0) {
            showText.append(';');
            showText.append(formatSecondsAsHHmm(timeStorage.getTimeStartThree()));
        }

        if (timeStorage.getTimeEndThree() > 0) {
            showText.append('-');
            showText.append(formatSecondsAsHHmm(timeStorage.getTimeEndThree()));
        }
        if (timeStorage.getTimeStartFour() > 0) {
            showText.append(';');
            showText.append(formatSecondsAsHHmm(timeStorage.getTimeStartFour()));
        }
        if (timeStorage.getTimeEndFour() > 0) {
            showText.append('-');
            showText.append(formatSecondsAsHHmm(timeStorage.getTimeEndFour()));
        }
        if (timeStorage.getTimeStartFive() > 0) {
            showText.append(';');
            showText.append(formatSecondsAsHHmm(timeStorage.getTimeStartFive()));
        }

        if (timeStorage.getTimeEndFive() > 0) {
            showText.append('-');
            showText.append(formatSecondsAsHHmm(timeStorage.getTimeEndFive()));
        }
        return showText.toString();
    }

    /**
     * 设置休假时长
     *
     * @param vaApplyBillEntry 这条休假申请单的休假行集合
     * @param model            表单的数据模型
     **/
    public void setVaTime(DynamicObjectCollection vaApplyBillEntry, IDataModel model) {
        // Rewrites the duration text of every row in collection order.
        for (int index = 0; index < vaApplyBillEntry.size(); index++) {
            this.setEntryVaTime(vaApplyBillEntry, model, index);
        }
    }

    /**
     * 设置休假时长
     *
     * @param vaApplyBillEntry 这条休假申请单的休假行集合
     * @param model            表单的数据模型
     **/
    public void setEntryVaTime(DynamicObjectCollection vaApplyBillEntry, IDataModel model, int index) {
        // Unit "A" shows the day value, and every other unit, null included, shows hours. Both are
        // rounded with the shared scale, so at scale 2 a day value of 1.5 becomes "1.50" followed
        // by the localized day suffix.
        int scale = VaScaleUtils.getScale();
        RoundingMode roundingMode = VaScaleUtils.getRoundingMode();
        String vaTimeUnit;

        if (HRStringUtils.equals(vaApplyBillEntry.get(index).getString("entryunit"), "A")) {
            String vaTime = vaApplyBillEntry.get(index).getBigDecimal("entryvatimeday").setScale(scale, roundingMode).toString();
            vaTimeUnit = String.format(ResManager.loadKDString("%s天", "VaApplyMobBusiness_5", SYSTEM_TYPE, new Object[0]), vaTime);
        } else {
            String vaTime = vaApplyBillEntry.get(index).getBigDecimal("entryvatimehour").setScale(scale, roundingMode).toString();
            vaTimeUnit = String.format(ResManager.loadKDString("%s小时", "VaApplyMobBusiness_6", SYSTEM_TYPE, new Object[0]), vaTime);
        }
        // A row without a unit shows a single blank instead of a duration.
        if (vaApplyBillEntry.get(index).getString("entryunit") != null) {
            // 如果原值和要修改的值相同就不能修改
            model.setValue("entryapplytimetext", " ", index);
            // The blank written first makes this second write a real change even when the text
            // equals what is already stored.
            model.setValue("entryapplytimetext", vaTimeUnit, index);
        } else {
            model.setValue("entryapplytimetext", " ", index);
        }
    }

    /**
     * 设置开始时间和结束时间
     *
     * @param vaApplyBillEntry 这条休假申请单的休假行集合
     * @param model            表单的数据模型
     * @return void
     **/
    public void setShowDate(DynamicObjectCollection vaApplyBillEntry, IDataModel model) {
        // Applies the same formatting as the mobile branch of resetDisplayValue to every row; a
        // new formatter is built on each pass.
        for (int index = 0; index < vaApplyBillEntry.size(); index++) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String startDate = "";
            String endDate = "";
            if (vaApplyBillEntry.get(index).get("entrystartdate") != null) {
                startDate = simpleDateFormat.format(vaApplyBillEntry.get(index).get("entrystartdate"));
            }
            if (vaApplyBillEntry.get(index).get("entryenddate") != null) {
                endDate = simpleDateFormat.format(vaApplyBillEntry.get(index).get("entryenddate"));
            }
            String startMethod = vaApplyBillEntry.get(index).getString("entrystartmethod");
            String endMethod = vaApplyBillEntry.get(index).getString("entryendmethod");
            // 按开始、结束方式转换展示文本
            String startDateParse = this.dateTransformation(startDate, startMethod);
            String endDateParse = this.dateTransformation(endDate, endMethod);
            model.setValue("entrystarttimetext", startDateParse, index);
            model.setValue("entryendtimetext", endDateParse, index);
        }
    }

    /**
     * Reacts only when the list is non-empty, whatever it contains. It shows the reason-required
     * marker and sets vareasoncheck, which makes validateMustInput demand entryreason for that
     * row.
     */
    public void setFieldMustInput(List<String> mustInputFieldList, IFormView view, int focusRow) {
        if (mustInputFieldList.size() > 0) {
            CardEntry entryGrid = view.getControl("entryentity");
            entryGrid.setChildVisible(true, focusRow, new String[]{"isreasonrequire"});
            view.getModel().setValue("vareasoncheck", Boolean.TRUE,focusRow);
        }

    }

    /**
     * Translates required-flag names to field names; only isreasonrequire is recognized and maps
     * to entryreason, and any other name is dropped.
     */
    public List<String> setMustInpConvert(List<String> mustInputFieldList) {
        // 返回必填字段列表
        List<String> mustInpList = new ArrayList<>(16);
        if (mustInputFieldList.contains("isreasonrequire")) {
            mustInpList.add("entryreason");
        }
        return mustInpList;
    }

    // ---------------------------------------   private与业务无关方法 -------------------------------------

    private SummaryVaTypeVo setSummaryVaTypeVo(String vaTypeName, DynamicObject row) {
        // Carries the name, unit, and both day and hour values so the total can be summed in
        // either unit.
        SummaryVaTypeVo summaryVaTypeVo = new SummaryVaTypeVo();
        summaryVaTypeVo.setVaTypeName(vaTypeName);
        String unit = row.getString("entryunit");
        summaryVaTypeVo.setUnit(unit);
        summaryVaTypeVo.setDay(row.getBigDecimal("entryvatimeday"));
        summaryVaTypeVo.setHour(row.getBigDecimal("entryvatimehour"));
        return summaryVaTypeVo;
    }

    /**
     * 申请单详情领导审批展示
     *
     * @param mainEntity
     * @param view
     */
    public void setVaApproInfo(DynamicObject mainEntity, IFormView view, int type) {
        // Refreshes the summary labels in vasumflex under the "det" cache key. It then sets the
        // title by type: 0 gives the application title and 1 the change title, each with the
        // employee's name. Any other type leaves the title empty. billheader1 is optional and
        // updated only if present.
        this.vaTotalTimeLineFeed(mainEntity, view, "vasumflex", "det");
        Label billHeader = view.getControl("billheader");
        Label billHeader1 = view.getControl("billheader1");
        String billHeaderStr = "";
        String nameProp = "attfilebasef7.textname";
        switch (type) {
            case 0:
                billHeaderStr = ResManager.loadKDString("%s的休假申请单", "VaApplyMobBusiness_9", SYSTEM_TYPE, new Object[]{mainEntity.getString(nameProp)});
                break;
            case 1:
                billHeaderStr = ResManager.loadKDString("%s的休假变更单", "VaApplyMobBusiness_11", SYSTEM_TYPE, new Object[]{mainEntity.getString(nameProp)});
                break;
            default:
                break;
        }
        billHeader.setText(billHeaderStr);
        if (billHeader1 != null) {
            billHeader1.setText(billHeaderStr);
        }
        view.updateView("entryentity");
    }

    /**
     * 设置明细的展示时间、休假时长和序号
     *
     * @param mainEntity 主表数据
     * @param model      表单的数据模型
     * @return void
     */
    public void setApproEntity(DynamicObject mainEntity, IDataModel model) {
        // Unlike setApplyEntity, the approval view also numbers the rows from 1.
        DynamicObjectCollection entryEntity = mainEntity.getDynamicObjectCollection("entryentity");
        this.setShowDate(entryEntity, model);
        this.setVaTime(entryEntity, model);
        this.setSeqText(entryEntity, model);
    }

    /**
     * 设置明细的展示时间和休假时长
     *
     * @param mainEntity 主表数据
     * @param model      表单的数据模型
     * @return void
     */
    public void setApplyEntity(DynamicObject mainEntity, IDataModel model) {
        DynamicObjectCollection entryEntity = mainEntity.getDynamicObjectCollection("entryentity");
        this.setShowDate(entryEntity, model);
        this.setVaTime(entryEntity, model);
    }

    /**
     * 设置哺乳假信息
     *
     * @param mainEntity 主表数据
     * @param iFormView  表单视图
     */
    public void setBreLeaveInfo(DynamicObject mainEntity, IFormView iFormView) {
        // 哺乳期假获取拓展字典信息
        DynamicObjectCollection entryEntity = mainEntity.getDynamicObjectCollection("entryentity");
        // Only rows with both a special leave type and stored slot JSON are handled. The shared
        // panel is shown as soon as one such row exists.
        for (int index = 0; index < entryEntity.size(); index++) {
            if (entryEntity.get(index).get("specialvatype") != null
                    && entryEntity.get(index).get("specialextjson") != null) {
                iFormView.setVisible(Boolean.TRUE, "flexpanelbreleave");
                VaLactationTimeStorage timeStorage = JSON.parseObject(entryEntity.get(index)
                        .getString("specialextjson"), VaLactationTimeStorage.class);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("VaApplyMobBusiness.timeStorage {}", SerializationUtils.toJsonString(timeStorage));
                }
                if (timeStorage != null) {
                    String timeStorageText = this.buildTimeFrameText(timeStorage);
                    iFormView.getModel().setValue("timeframeshow", timeStorageText, index);
                    Label label = iFormView.getControl("lactationdesc");
                    // lactationdesc is one label, so each qualifying row overwrites it and the
                    // last one wins. Daily off time is rounded to 2 places HALF_UP, so 1.005
                    // becomes 1.01.
                    label.setText(VaKDStringHelper.lactationDesc(timeStorage.getFetuses(), timeStorage.getBornDate(),
                            timeStorage.getLactationEndDate(),
                            timeStorage.getOffTimePerDay().setScale(2, RoundingMode.HALF_UP)));
                    // Runs the row's check service only to find its matched base setting. The
                    // breast-day types are cached only when that setting is a special holiday.
                    VaEntityCheckService checkTypeHelper = getVaCheckHelper(mainEntity, entryEntity.get(index), index, iFormView);
                    DynamicObject matchBaseSet = checkTypeHelper.getBaseSetDy();
                    if (matchBaseSet != null && matchBaseSet.getBoolean("isspecialholiday")) {
                        VaInfoService.cacheBreastDateTypes(iFormView.getPageCache(), matchBaseSet);
                    }
                }
            }
        }
    }

    public VaEntityCheckService getVaCheckHelper(DynamicObject billDataEntity, DynamicObject dataEntity, int focusRow, IFormView iFormView) {
        // The attendance file is read from the view's header, not from billDataEntity. The
        // file-permission check is enabled only when applytyperadio is "1". The entity check
        // context points at this row and index within "entryentity".
        DynamicObject mainDataEntity = iFormView.getModel().getDataEntity(true);
        long attFileBo = mainDataEntity.getLong("attfile.id");
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        LOG.info("VaApplyMobDetailPlugin.getVaCheckHelper.attFileBo:{}, entryVacationType:{}", attFileBo, dataEntity.get("entryvacationtype"));
        // 非本人申请时需校验考勤档案权限
        boolean needCheckAttFileAuth = StringUtils.equals(billDataEntity.getString("applytyperadio"), "1");
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(iFormView), iFormView.getEntityId());
        applyAttr.setEntityNumber(iFormView.getEntityId());
        applyAttr.setOpKey("save");
        applyAttr.setBillDys(WTCCollections.modifiableList(new DynamicObject[]{billDataEntity}));
        applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(billDataEntity, dataEntity, focusRow, "entryentity"));
        return VaEntityCheckService.createService(attFileBo, checkEnum, dataEntity, needCheckAttFileAuth, applyAttr);
    }

    /**
     * 设置申请明细的序号递增展示数据
     *
     * @param vaApplyBillEntry DynamicObjectCollection
     * @param model            IDataModel
     */
    private void setSeqText(DynamicObjectCollection vaApplyBillEntry, IDataModel model) {
        // Row numbers are 1-based, so the first row shows 1.
        for (int index = 0; index < vaApplyBillEntry.size(); index++) {
            model.setValue("seqtext", index + 1, index);
        }

    }

    /**
     * 上下切换
     *
     * @return
     */
    public void setUpAndDown(String key, IFormView view, IDataModel model) {
        // "Up" keys collapse every row except the first and show the expand control. "Down" keys
        // show all rows and the collapse control. The approval form hides cardviewpanel; other
        // forms hide cardentryflexpanelap. The direction is cached under "updown", and other keys
        // change nothing.
        String formId = view.getFormShowParameter().getFormId();
        DynamicObjectCollection entryEntity = model.getDataEntity(true).getDynamicObjectCollection("entryentity");
        CardEntry cardEntry = view.getControl("entryentity");
        if ("panelup".equals(key) || "lbl_up".equals(key)) {
            for (int index = 0; index < entryEntity.size(); index++) {
                if (index != 0) {
                    if (StringUtils.equals("wtabm_vaapplyappro", formId)) {
                        cardEntry.setChildVisible(false, index, "cardviewpanel");
                    } else {
                        cardEntry.setChildVisible(false, index, "cardentryflexpanelap");
                    }
                }
            }
            view.setVisible(Boolean.FALSE, "flexdownup");
            view.setVisible(Boolean.TRUE, "paneldown");
            view.setVisible(Boolean.FALSE, "panelup");
            view.getPageCache().put("updown", "up");
        } else if ("paneldown".equals(key) || "lbl_down".equals(key)) {
            for (int index = 0; index < entryEntity.size(); index++) {
                if (index != 0) {
                    if (StringUtils.equals("wtabm_vaapplyappro", formId)) {
                        cardEntry.setChildVisible(true, index, "cardviewpanel");
                    } else {
                        cardEntry.setChildVisible(true, index, "cardentryflexpanelap");
                    }
                }
            }
            view.setVisible(Boolean.TRUE, "flexdownup");
            view.setVisible(Boolean.TRUE, "panelup");
            view.setVisible(Boolean.FALSE, "paneldown");
            view.getPageCache().put("updown", "down");
        }

    }

    public void setChangEver(IFormView view, Map<String, String> returnData) {
        // Empty return data changes nothing. Otherwise the picked version id goes into
        // entryparentid and its caption into changever on the cached focus row; the id must be
        // numeric.
        String focusRow = view.getPageCache().get("focusRow");
        if (MapUtils.isEmpty(returnData)) {
            return;
        }
        long id = Long.parseLong(returnData.get("id"));
        String name = returnData.get("text");
        view.getModel().setValue("entryparentid", id, Integer.parseInt(focusRow));
        view.getModel().setValue("changever", name, Integer.parseInt(focusRow));
    }

    /**
     * 详情设置按日单位休假时长换行
     *
     * @param view     view
     * @param pageFlag 页面标识：vaapply 休假申请页面/ det 详情页
     * @return
     */
    public void vaTotalTimeLineFeed(DynamicObject mainEntity, IFormView view, String flexId, String pageFlag) {
        // Rebuilds the total-duration labels inside flexId. pageFlag "vaapply" uses the
        // "vaTotalTime" cache key, and any other flag uses "detVaTotalTime".
        String vaTotalCache = view.getPageCache().get("detVaTotalTime");
        if ("vaapply".equals(pageFlag)) {
            vaTotalCache = view.getPageCache().get("vaTotalTime");
        }
        // Labels added by the previous call are removed first, by the names stored in the cache,
        // so totals do not pile up.
        if (vaTotalCache != null) {
            List<String> cacheNames = (List<String>) SerializationUtils.deSerializeFromBase64(vaTotalCache);
            for (String cacheName : cacheNames) {
                this.deleteTag(view, flexId, cacheName);
            }
        }
        List<String> vaTotalLabNames = new ArrayList<>(16);
        String vaTotalTimeStr = this.getVaTotalTimeStr(mainEntity);
        // An empty total returns before the cache is rewritten, so the previous name list stays
        // cached.
        if (StringUtils.isEmpty(vaTotalTimeStr)) {
            return;
        }
        // Each piece of the joined total becomes its own label. With pageFlag "det", two pieces
        // give keys "detvatotaltime0" and "detvatotaltime1".
        String[] vaTotalTimes = vaTotalTimeStr.split(WTCSymbolMultiLanguageUtil.getCommonSymbol());
        for (int index = 0; index < vaTotalTimes.length; index++) {
            this.addTag(view, flexId, pageFlag + "vatotaltime" + index, vaTotalTimes[index]);
            vaTotalLabNames.add(pageFlag + "vatotaltime" + index);
        }
        // The key list is stored Base64-serialized so the next call can delete exactly these
        // controls.
        String cacheString = SerializationUtils.serializeToBase64(vaTotalLabNames);
        if ("vaapply".equals(pageFlag)) {
            view.getPageCache().put("vaTotalTime", cacheString);
        } else {
            view.getPageCache().put("detVaTotalTime", cacheString);
        }
    }

    private void addTag(IFormView view, String flexId, String tagId, String name) {
        // Builds a clickable flex panel that holds one label, both keyed tagId, with the text in
        // 14-point type. The panel is turned into a control description and appended to the
        // container.
        Container flexpanelap = view.getControl(flexId);
        FlexPanelAp completeLabelPanelAp = new FlexPanelAp();
        completeLabelPanelAp.setKey(tagId);
        completeLabelPanelAp.setLazyLoad(false);
        completeLabelPanelAp.setClickable(true);
        completeLabelPanelAp.setGrow(0);
        completeLabelPanelAp.setForeColor("#666666");
        Style style = new Style();
        completeLabelPanelAp.setStyle(style);
        ArrayList<Map<String, Object>> listitem = new ArrayList<>();
        LabelAp title = new LabelAp();
        title.setKey(tagId);
        title.setName(new LocaleString(name));
        title.setClickable(true);
        title.setForeColor("#212121");
        title.setFontSize(14);
        completeLabelPanelAp.getItems().add(title);
        listitem.add(completeLabelPanelAp.createControl());
        flexpanelap.addControls(listitem);
    }

    //删除控件
    private void deleteTag(IFormView view, String flexId, String tagKey) {
        Container flexPanelAp =  view.getControl(flexId);
        // Removes the control with tagKey from the container.
        flexPanelAp.deleteControls(new String[]{tagKey});
    }

    /**
     * 设置日期转换
     *
     * @return
     */
    public String dateTransformation(String dateStr, String dateMethod) {
        // An empty date string gives null. Methods "0", "1" and "2" give the localized half-day
        // and full-day labels. Any other method, null and "3" included, keeps the last six
        // characters. For a "yyyy-MM-dd HH:mm" string ending in 09:30 that is " 09:30", with a
        // leading space. A string shorter than six characters throws.
        if ("".equals(dateStr)) {
            return null;
        }
        if ("0".equals(dateMethod)) {
            return ResManager.loadKDString("上半天", "VaApplyMobBusiness_0", SYSTEM_TYPE, new Object[0]);
        } else if ("1".equals(dateMethod)) {
            return ResManager.loadKDString("下半天", "VaApplyMobBusiness_1", SYSTEM_TYPE, new Object[0]);
        } else if ("2".equals(dateMethod)) {
            return ResManager.loadKDString("全天", "VaApplyMobBusiness_2", SYSTEM_TYPE, new Object[0]);
        } else {
            return dateStr.substring(dateStr.length() - 6);
        }
    }

    /**
     * 字符串转换成日期
     *
     * @param str
     * @return
     */
    private Date transferString2Date(String str) {
        // Uses the user's own date-time and date formats, with no explicit pattern.
        return this.transferString2Date(str, null);
    }

    /**
     * Tries three parsers in order: the user's date-time format, then the user's date format, then
     * fastjson's TypeUtils.castToDate. A non-empty format replaces the user format in both of the
     * first two attempts.
     */
    private Date transferString2Date(String str, String format) {
        Date date;
        try {
            SimpleDateFormat userDateTimeFormat = WTCInteDateUtil.getUserDateTimeFormat();
            if (HRStringUtils.isNotEmpty(format)) {
                userDateTimeFormat = new SimpleDateFormat(format);
            }
            date = userDateTimeFormat.parse(str);
        } catch (ParseException ex) {
            try {
                SimpleDateFormat userDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
                if (HRStringUtils.isNotEmpty(format)) {
                    userDateFormat = new SimpleDateFormat(format);
                }
                date = userDateFormat.parse(str);
            } catch (ParseException exp) {
                try {
                    date = TypeUtils.castToDate(str, format);
                } catch (Exception e) {
                    // Any failure of the last resort is reported as KDBizException, with the
                    // unparsed string in the message.
                    throw new KDBizException(ResManager.loadKDString("日期格式化错误：{0}。", "VaApplyMobBusiness_23", SYSTEM_TYPE, str));
                }
            }
        }
        // A new Date is built from the milliseconds, so the caller always gets a plain
        // java.util.Date.
        return new Date(date.getTime());
    }

    /**
     * 根据实体和编码规则获取编码，并写入指定字段
     */
    public String generateOneCodeRule(String numberKey, String entityId, DynamicObject dynamicObject) {
        // All three arguments must be non-null. The number is generated for the current request's
        // org and written into numberKey on the object before being returned.
        Assert.notNull(entityId, "entityId");
        Assert.notNull(dynamicObject, "dynamicObject");
        Assert.notNull(numberKey, "numberKey");
        String number = CodeRuleServiceHelper.getNumber(entityId, dynamicObject, String.valueOf(RequestContext.get().getOrgId()));
        dynamicObject.set(numberKey, number);
        return number;
    }

    /**
     * 设置人员姓名
     *
     * @param iFormView 表单控件
     * @param returnData 考勤主键id、档案版本
     */
    public void setPersonName(IFormView iFormView, Map<String, String> returnData) {
        // Fields are written only when both employee and attfile came back. attfilebasef7 is
        // filled from the "id" entry, which must then be numeric.
        String employeeId = returnData.get("employee");
        String attFile = returnData.get("attfile");
        String attFileBase = returnData.get("id");
        LOG.info("VaApplyMobBusiness.setPersonName.employeeId:{},attFile:{},.attFileBase:{}", employeeId, attFile, attFileBase);
        if (employeeId != null && attFile != null) {
            iFormView.getModel().setValue("employee", Long.parseLong(employeeId));
            iFormView.getModel().setValue("attfilebasef7", Long.parseLong(attFileBase));
            iFormView.getModel().setValue("attfile", Long.parseLong(attFile));
        }
    }

    /**
     * Checks the bill before an operation. It returns true at once when the bill is marked as not
     * taking leave. Otherwise there must be at least one row, and each row is checked for date
     * range, type, lactation method, custom time range and reason, in that order. The first
     * failure shows a tip, cancels the operation and returns false. When every row passes, the
     * handover check decides the result.
     */
    public boolean validateMustInput(BeforeDoOperationEventArgs args, IFormView iFormView) {

        // 标记为不休假时跳过明细校验
        DynamicObject dataEntity = iFormView.getModel().getDataEntity(true);
        boolean isNotLeave = dataEntity.getBoolean("isnotleave");
        if (isNotLeave) {
            return true;
        }

        // 最少有1条休假明细
        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(collection)) {
            iFormView.showTipNotification(ResManager.loadKDString("最少需要保留1条休假信息。", "VaApplyMobDetailPlugin_4", "wtc-wtabm-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }
        for (DynamicObject entryEntity : collection) {
            long entryVacationType = entryEntity.getLong("entryvacationtype.id");
            String entryStartMethod = entryEntity.getString("entrystartmethod");
            String entryEndMethod = entryEntity.getString("entryendmethod");
            Date entryStartDate = entryEntity.getDate("entrystartdate");
            Date entryEndDate = entryEntity.getDate("entryenddate");
            Boolean vaReasonCheck = entryEntity.getBoolean("vareasoncheck");
            String entryReason = entryEntity.getString("entryreason");
            // 哺乳假信息
            Object speVaType = entryEntity.get("specialvatype");
            Object speVaMethod = entryEntity.get("specialvamethod");
            Object timeFrame = entryEntity.get("timeframeshow");
            // When timeframeshow is empty, the text rebuilt from the stored slot JSON stands in
            // for it, so a row whose display field was never filled still passes.
            VaLactationTimeStorage timeStorage = JSON.parseObject(entryEntity.getString("specialextjson"), VaLactationTimeStorage.class);
            if (timeStorage != null) {
                String timeStorageText = this.buildTimeFrameText(timeStorage);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("VaApplyMobBusiness.validateMustInput.timeStorageText:{}", timeStorageText);
                }
                if (timeFrame == null || StringUtils.isEmpty(timeFrame.toString())) {
                    if (StringUtils.isNotEmpty(timeStorageText)) {
                        timeFrame = timeStorageText;
                    }
                }
            }

            // All four of start method, end method, start date and end date are required together.
            if (StringUtils.isAnyEmpty(entryStartMethod, entryEndMethod) || entryStartDate == null || entryEndDate == null) {
                iFormView.showTipNotification(ResManager.loadResFormat("请选择“日期范围”。", "VaApplyMobDetailPlugin_10", SYSTEM_TYPE, new Object[0]));
                args.setCancel(true);
                return false;
            }

            // A missing type reads as id 0.
            if (entryVacationType == 0) {
                iFormView.showTipNotification(ResManager.loadKDString("请选择“休假类型”。", "VaApplyMobDetailPlugin_11", SYSTEM_TYPE, new Object[0]));
                args.setCancel(true);
                return false;
            }
            // 哺乳期假校验开始
            if (speVaType != null && !StringUtils.isEmpty(speVaType.toString())) {
                if (speVaMethod == null) {
                    iFormView.showTipNotification(ResManager.loadKDString("请选择“哺乳假休假方式”。", "VaApplyMobDetailPlugin_8", SYSTEM_TYPE, new Object[0]));
                    args.setCancel(true);
                    return false;
                } else {
                    long spVaMethodId = entryEntity.getLong("specialvamethod.id");
                    LOG.info("VaApplyMobBusiness.validateMustInput.spVaMethodId:{}", spVaMethodId);
                    // Only the custom lactation method needs a time range; the preset methods skip
                    // that check.
                    if (NumberUtils.compare(spVaMethodId, BaseSetTimeBreastDayTypeEnum.CUSTOM.id.longValue()) == 0) {
                        if (timeFrame == null || StringUtils.isEmpty(timeFrame.toString())) {
                            iFormView.showTipNotification(ResManager.loadKDString("请选择“时间范围”。", "VaApplyMobDetailPlugin_9", SYSTEM_TYPE, new Object[0]));
                            args.setCancel(true);
                            return false;
                        }
                    }
                }
            }
            // 哺乳假校验结束
            if (vaReasonCheck && (entryReason == null || StringUtils.isEmpty(entryReason.trim()))) {
                iFormView.showTipNotification(ResManager.loadKDString("请填写“休假原因”。", "VaApplyMobDetailPlugin_12", SYSTEM_TYPE, new Object[0]));
                args.setCancel(true);
                return false;
            }
        }

        return this.valiteHandMust(args, iFormView);

    }

    public boolean valiteHandMust(BeforeDoOperationEventArgs args, IFormView iFormView) {
        DynamicObject billDy = iFormView.getModel().getDataEntity();
        String handPerson = billDy.getString("handperson");
        String handReason = billDy.getString("handreason");

        // 交接人和交接说明需同时填写，或同时不填写
        iFormView.getModel().setValue("isneedhand",!HRStringUtils.isEmpty(handPerson)||!HRStringUtils.isEmpty(handReason));
        // Cancels when exactly one of the two is filled; for example, a handover person with a
        // blank explanation fails, and both blank passes.
        if ((!HRStringUtils.isEmpty(handPerson) && HRStringUtils.isEmpty(handReason) ||
                HRStringUtils.isEmpty(handPerson) && !HRStringUtils.isEmpty(handReason))) {
            iFormView.showTipNotification(ResManager.loadKDString("“交接人”、“交接说明” 需同时填写或同时不填写。", "VaApplyMobBusiness_13", SYSTEM_TYPE, new Object[0]));
            args.setCancel(true);
            return false;
        }
        return true;
    }

    public void setHandVisible(IFormView iFormView) {
        DynamicObject billDy = iFormView.getModel().getDataEntity();
        String handPerson = billDy.getString("handperson");
        // The panel is visible only when a handover person is set, but both labels are always
        // rewritten, including with empty text.
        iFormView.setVisible(!HRStringUtils.isEmpty(handPerson),"flexpanelapjj");
        Label handPersonLabel = iFormView.getControl("labelapperson");
        handPersonLabel.setText(handPerson);
        Label handReasonLabel = iFormView.getControl("labelapreason");
        handReasonLabel.setText(billDy.getString("handreason"));
    }

    public void setHandPanelVisible(IFormView iFormView, String billState) {
        // Hides flexpanelaphandinfo and shows flexpanelap211.
        iFormView.setVisible(false, "flexpanelaphandinfo");
        iFormView.setVisible(true, "flexpanelap211");
    }

    public  void setVaType(IFormView iFormView) {
        // Collects the type of each row, duplicates included, into the multi-select
        // vacationtypelist. When no row has a type, the field keeps its earlier value.
        DynamicObjectCollection collection = iFormView.getModel().getEntryEntity("entryentity");
        DynamicObjectCollection vaTypeCollection = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : collection) {
            if (dynamicObject.getDynamicObject("entryvacationtype") != null) {
                vaTypeCollection.add(dynamicObject.getDynamicObject("entryvacationtype"));
            }
        }
        if(!vaTypeCollection.isEmpty()){
            iFormView.getModel().setValue("vacationtypelist",vaTypeCollection);
        }

    }

    public void setSubmit(IFormView iFormView) {
        // Sets only the in-memory header fields, using the current user and the current time;
        // saving is left to the caller.
        DynamicObject mainDataEntity = iFormView.getModel().getDataEntity();
        mainDataEntity.set("submitter", RequestContext.get().getCurrUserId());
        mainDataEntity.set("submitdate", new Date());
    }

    public void billStatusCheck(String operateKey, DynamicObject curBillDyn, BeforeDoOperationEventArgs evt, IFormView iFormView) {
        // Reads the status from the database, not from the form, so a change made elsewhere is
        // caught. A bill no longer in the database gives an error and cancels the operation.
        long billId = curBillDyn.getLong("id");
        DynamicObject dynamicObject = VaApplyServiceHelper.INSTANCE.queryOriginalOne("billstatus", new QFilter("id", "=", billId));
        if (dynamicObject == null) {
            LOG.info("数据库中单据已不存在， billId:{}", billId);
            iFormView.showErrorNotification(VaKDStringHelper.dataNotExistFail());
            evt.setCancel(true);
            return;
        }
        String billStatus = dynamicObject.getString("billstatus");

            // "modify" and "submit" need status "A" or "G", "delete" needs "A", and any other key
            // passes unchecked.
            if (StringUtils.equals(operateKey, "modify")) {
                if (!StringUtils.equalsAny(billStatus, new CharSequence[]{"A", "G"})) {
                    iFormView.showTipNotification(VaKDStringHelper.statusCheckForModify());
                    evt.setCancel(true);
                }
        } else if (StringUtils.equals(operateKey, "delete")) {
            if (!StringUtils.equals(billStatus, "A")) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForDelete());
                evt.setCancel(true);
            }

        } else if (StringUtils.equals(operateKey, "submit")) {
            if (!StringUtils.equalsAny(billStatus, new CharSequence[]{"A", "G"})) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForSubmit());
                evt.setCancel(true);
            }
        }
    }

    //详情页校验：提交、保存前校验单据状态
    public void billStatusCheckForDetail(String operateKey, DynamicObject curBillDyn, BeforeDoOperationEventArgs evt, IFormView iFormView) {
        // A new bill has no stored status yet, so nothing is checked.
        OperationStatus status = iFormView.getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW == status) {
            return;
        }
        long billId = curBillDyn.getLong("id");
        DynamicObject dynamicObject = VaApplyServiceHelper.INSTANCE.queryOriginalOne("billstatus", new QFilter("id", "=", billId));
        if (dynamicObject == null) {
            LOG.info("数据库中单据已不存在， billId:{}", billId);
            iFormView.showErrorNotification(VaKDStringHelper.dataNotExistFail());
            evt.setCancel(true);
            return;
        }
        String billStatus = dynamicObject.getString("billstatus");
        // Both "submit" and "save" need the stored status to be "A" or "G"; other operation keys
        // pass.
        if (StringUtils.equals(operateKey, "submit")) {
            if (!StringUtils.equalsAny(billStatus, new CharSequence[]{"A", "G"})) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForSubmit());
                evt.setCancel(true);
            }
        }
        if (StringUtils.equals(operateKey, "save")) {
            if (!StringUtils.equalsAny(billStatus, new CharSequence[]{"A", "G"})) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForModify());
                evt.setCancel(true);
            }
        }
    }


    public void releaseMutexIfIsCurrentUser(Long objectId, String entityType){
        LOG.info("释放锁：objectId:{}, entityType{}",objectId, entityType);
        // The lock is released only when this user holds it, so a modify lock held by someone else
        // on the same bill is left in place.
        if (currentUserHasMutex(objectId, entityType)) {
            LOG.info("释放锁,currentUserHasMutex");
            this.releaseMutex(objectId, entityType);
        }
    }

    private boolean currentUserHasMutex(Long objectId, String entityType){
        // Looks in bos_datalock for a "modify" lock on this entity and object held by the current
        // user; the object id is compared as a string.
        QFilter operateKeyFilter = new QFilter("operationkey", "=", "modify");
        QFilter entityKeyFilter = new QFilter("entitykey", "=", entityType);
        QFilter objectIdFilter = new QFilter("objectid", "=", String.valueOf(objectId));
        QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());

        HRBaseServiceHelper dataLockHelper = new HRBaseServiceHelper("bos_datalock");
        DynamicObject[] dynamicObjects = dataLockHelper.query("id", new QFilter[] {objectIdFilter,operateKeyFilter,entityKeyFilter,userFilter});
        return (dynamicObjects != null && dynamicObjects.length > 0);
    }

    private void releaseMutex(Long objectId, String entityType){
        // The release result is only logged and never reported to the caller.
        boolean release = WTCMutexHelper.release(entityType, "modify", String.valueOf(objectId));
        LOG.info("mobsupsign releaseMutex entityId:{},pkId:{},operateKey:{},result:{}",
                entityType, objectId, "modify", release);
    }

    /**
     * 将秒数格式化为HH:mm
     */
    private String formatSecondsAsHHmm(int time) {
        // Converts seconds to zero-padded HH:mm and drops leftover seconds. 30600 gives "08:30",
        // 30659 also gives "08:30", and 37800 gives "10:30".
        int hh = time / 3600;
        int mm = (time % 3600) / 60;
        return (hh < 10 ? ("0" + hh) : hh) + ":" + (mm < 10 ? ("0" + mm) : mm);
    }

    /**
     * 在休假类型名称后拼接可用配额并展示到分录
     *
     * @param view          表单控件
     * @param rowVaTypeDyn  当前行的休假类型
     * @param remainTime       配额数据
     * @param remainUnit    配额单位
     * @param focusRow      当前选中行下标
     */
    public void getQuotaInfoStr(IFormView view, DynamicObject rowVaTypeDyn, String remainTime, String remainUnit, int focusRow) {
        // Appends the available quota to the type name the client shows on the row. The two change
        // forms use the change entry and its type field. Only the client display is updated, and
        // the model keeps the plain type.
        String formId = view.getFormShowParameter().getFormId();
        CardEntry entryGrid;
        String vacationTypeProp;
        // 变更单取变更分录
        if (StringUtils.equalsAny(formId, "wtabm_vaupdate_change", "wtabm_vaupdateself_change")) {
            entryGrid = view.getControl("entryentitychange");
            vacationTypeProp = "entryvacationtypechange";
        } else {
            entryGrid = view.getControl("entryentity");
            vacationTypeProp = "entryvacationtype";
        }
        // 获取客户端代理
        IClientViewProxy clientProxy = ((AbstractFormView) view).getClientProxy();
        // The unit code is turned into its localized label before it is placed in the suffix.
        String unitStr = BaseSetTimeUnitEnum.getLocalName(remainUnit);
        // remainTime and the unit label are placed in a localized parenthesised suffix, so a
        // remaining time of "3" with the day label reads as the name followed by that "3 days"
        // note.
        String quotaStr = String.format(ResManager.loadKDString("(可用%1$s%2$s)", "VaApplyMobBusiness_12", SYSTEM_TYPE, new Object[0]), remainTime, unitStr);
        // 当前行的休假类型数据
        String vaTypeNameSrc = rowVaTypeDyn.getString("name");
        String vaTypeNameStd = vaTypeNameSrc + quotaStr;
        // The value array sends the number, the decorated name, the number again and two empty
        // strings.
        clientProxy.setEntryFieldValue(entryGrid, vacationTypeProp, focusRow, new Object[]{rowVaTypeDyn.getString("number"), vaTypeNameStd, rowVaTypeDyn.getString("number"), "", ""});
    }

    /**
     * 获取所选休假方式的文字转换
     *
     * @param vaMethod 休假方式
     */
    private String getVaMethodStr(String vaMethod) {
        // Null and unknown codes fall back to the label used for method "3".
        String vaMethodStr = ResManager.loadKDString("时分", "VaApplyMobBusiness_3", SYSTEM_TYPE, new Object[0]);
        if (StringUtils.equals(vaMethod, "0")) {
            vaMethodStr = ResManager.loadKDString("上半天", "VaApplyMobBusiness_0", SYSTEM_TYPE, new Object[0]);
        } else if (StringUtils.equals(vaMethod, "1")) {
            vaMethodStr = ResManager.loadKDString("下半天", "VaApplyMobBusiness_1", SYSTEM_TYPE, new Object[0]);
        } else if (StringUtils.equals(vaMethod, "2")) {
            vaMethodStr = ResManager.loadKDString("全天", "VaApplyMobBusiness_2", SYSTEM_TYPE, new Object[0]);
        } else if (StringUtils.equals(vaMethod, "3")) {
            vaMethodStr = ResManager.loadKDString("时分", "VaApplyMobBusiness_3", SYSTEM_TYPE, new Object[0]);
        }
        return vaMethodStr;
    }

    public void refreshApplyTimes(IFormView formView) {
        // Re-runs every check for this bill through VaBillCheckService.refresh. The result is only
        // logged and never cancels anything.
        DynamicObject billDyn = formView.getModel().getDataEntity();
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView), formView.getEntityId());
        applyAttr.setEntityNumber(formView.getEntityId());
        applyAttr.setOpKey("save");
        BillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, Collections.singletonList(billDyn), applyAttr);
        BillResponse billResponse = vaBillCheckService.refresh();
        LOG.info("重新校验所有校验项并生成休假信息结果：{}，提示信息：{}", billResponse.isSuccess(), billResponse.getMessage());
    }

    public boolean handleCheckAttFileVersion(AbstractMobFormPlugin billPlugIn, String openConfirmCustomVal) {
        // Returns true when no attendance file is picked or the picked version is still the
        // newest. If the newest version is gone, it confirms, clears both file fields and returns
        // false. If a newer version exists, it confirms, switches the picker to it and returns
        // false.
        IFormView view = billPlugIn.getView();
        IDataModel model = view.getModel();
        DynamicObject attFileF7Dy = (DynamicObject) model.getValue("attfilebasef7");
        if (attFileF7Dy == null) {
            return true;
        }
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(billPlugIn.getView());
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(appId, billPlugIn.getView().getEntityId());
        DynamicObject attFileBoTop1 = BillCommonService.getInstance().getAttFileBoTop1(attFileF7Dy.getLong("boid"), attr);
        String title = ResManager.loadKDString("操作确认", "VaApplyMobBusiness_20", SYSTEM_TYPE, new Object[0]);
        String msg =  ResManager.loadKDString("最新档案版本已发生变更，请确认。", "VaApplyMobBusiness_21", SYSTEM_TYPE, new Object[]{BillTypeEnum.VACATIONBILL.getBillName()});
        if (attFileBoTop1 == null) {
            openConfirmBox(billPlugIn, title, msg, "CONFIRM_TYPE_ATT_VERSION", openConfirmCustomVal);
            model.setValue("attfile", null);
            model.setValue("attfilebasef7", null);
            return false;
        }
        // isLatestVersion is true when the two ids are equal, meaning the version is unchanged.
        boolean isLatestVersion = attFileF7Dy.getLong("id") == attFileBoTop1.getLong("id");
        if (!isLatestVersion) {
            openConfirmBox(billPlugIn, title, msg, "CONFIRM_TYPE_ATT_VERSION", openConfirmCustomVal);
            model.setValue("attfilebasef7", attFileBoTop1.getLong("id"));
            return false;
        }
        return true;
    }

    private static void openConfirmBox(AbstractMobFormPlugin billPlugIn, String title, String detail, String callBackId, String openConfirmCustomVal) {
        // Every possible button result gets the same acknowledgement caption, and only an OK
        // button is offered. callBackId and the custom value come back to the plugin's confirm
        // callback.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(callBackId, billPlugIn);
        Map<Integer, String> btnNameMaps = new HashMap<>(16);
        for (MessageBoxResult messageBoxResult : MessageBoxResult.values()) {
            btnNameMaps.put(messageBoxResult.getValue(), ResManager.loadKDString("我知道了", "VaApplyMobBusiness_22", SYSTEM_TYPE, new Object[0]));
        }
        billPlugIn.getView().showConfirm(title, detail, MessageBoxOptions.OK, ConfirmTypes.Save, confirmCallBackListener, btnNameMaps, openConfirmCustomVal);
    }


    // ---------------------------------------   单例模式 -------------------------------------

    public static VaApplyMobBusiness getInstance() {
        // Returns the single shared instance; the class holds no per-request state of its own.
        return VaApplyMobBusiness.Instance.INSTANCE;
    }

    /**
     * The holder class is initialized only on first access, which creates the instance lazily and
     * exactly once.
     */
    private static class Instance {
        private static VaApplyMobBusiness INSTANCE = new VaApplyMobBusiness();
    }
}
