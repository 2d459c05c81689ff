/*
 * Runs the checks and calculations for a leave application bill held as a DynamicObject, mostly by
 * handing off to specialised validation services. A caller first gets an instance from one of the
 * static createService factories, which fill in the inherited state: the bill object, the check
 * enum, the bill kind VA, the apply attributes and an auto-operator context. Each check method
 * then builds a fresh service from getBillValidationParams(), so all of them read that same state.
 * Service results come back as BillValidationResult or BillApplyTimeResult and are wrapped into
 * BillResponse where a response is returned. A check that needs the base-setting record fetches it
 * first and stops on failure.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.validation.core.VaUnityBillAutoOperator;
import kd.wtc.wtabm.business.validation.service.PreHolidayQuotaCheckService;
import kd.wtc.wtabm.business.validation.service.VaApplyTimeCalculateService;
import kd.wtc.wtabm.business.validation.service.VaApplyTimeCheckService;
import kd.wtc.wtabm.business.validation.service.VaChangeCheckService;
import kd.wtc.wtabm.business.validation.service.VaEmployeeInfoService;
import kd.wtc.wtabm.business.validation.service.VaSubEntryService;
import kd.wtc.wtabm.business.validation.utils.VaLactationUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;

/**
 * @Description 休假申请单业务实体等信息校验
 */
public class VaEntityCheckService extends BillEntityCheckService {
    private static final Log LOG = LogFactory.getLog(VaEntityCheckService.class);
    private boolean checkApplySpan = Boolean.TRUE;

    /**
     * @param attfileBo    员工业务数据视图BusinessObjectId，如isNeedCheckAttFileAuth==false，当前参数无效
     * @param checkEnum    校验参数
     * @param dyObject     申请单动态对象
     * @param needCheckAttFileAuth 是否校验考勤档案权限
     * @param operator     假勤校验上下文
     * @param applyAttr    申请单校验相关属性
     */
    public static VaEntityCheckService createService(long attfileBo,
            ApplyBillCheckEnum checkEnum,
            DynamicObject dyObject,
            boolean needCheckAttFileAuth,
            VaAutoOperator operator,
            UnifyBillApplyAttr applyAttr) {
        // Takes a caller-supplied operator as the check context, so unlike the other overload it
        // never calls initContext. It sets the inherited init flag itself so the instance counts
        // as initialised just as it would after initContext.
        VaEntityCheckService vaEntityCheckService = WTCAppContextHelper.getBean(VaEntityCheckService.class);
        vaEntityCheckService.setAttfileBo(attfileBo);
        vaEntityCheckService.setUnifyBillEnum(UnifyBillEnum.VA);
        vaEntityCheckService.setCheckEnum(checkEnum);
        vaEntityCheckService.setDyObject(dyObject);
        vaEntityCheckService.setBillAutoOperator(operator);
        vaEntityCheckService.init = true;
        vaEntityCheckService.setNeedCheckAttFileAuth(needCheckAttFileAuth);
        vaEntityCheckService.setBillApplyAttr(applyAttr);
        return vaEntityCheckService;
    }

    /**
     * @param attfileBo 员工业务数据视图BusinessObjectId，如isNeedCheckAttFileAuth==false，当前参数无效
     * @param checkEnum 校验参数
     * @param dyObject  申请单动态对象
     * @param needCheckAttFileAuth 是否校验考勤档案权限
     * @param applyAttr 申请单校验相关属性
     */
    public static VaEntityCheckService createService(long attfileBo,
            ApplyBillCheckEnum checkEnum,
            DynamicObject dyObject,
            boolean needCheckAttFileAuth,
            UnifyBillApplyAttr applyAttr) {
        // Builds its own operator from the bill and attributes through initContext. The apply
        // attributes are set before that call, and initContext sets them again, so the two stay
        // consistent even if initContext is used alone.
        VaEntityCheckService vaEntityCheckService = WTCAppContextHelper.getBean(VaEntityCheckService.class);
        vaEntityCheckService.setBillApplyAttr(applyAttr);
        vaEntityCheckService.setAttfileBo(attfileBo);
        vaEntityCheckService.setUnifyBillEnum(UnifyBillEnum.VA);
        vaEntityCheckService.setCheckEnum(checkEnum);
        vaEntityCheckService.setDyObject(dyObject);
        vaEntityCheckService.setBillAutoOperator(vaEntityCheckService.initContext(dyObject, applyAttr));
        vaEntityCheckService.setNeedCheckAttFileAuth(needCheckAttFileAuth);
        return vaEntityCheckService;
    }

    /**
     * Turns the bill into a list of init infos and wraps them with the attributes in a
     * UnifyBillInfoContext for a VaUnityBillAutoOperator. It also marks the service initialised as
     * a side effect.
     */
    protected WtcAbstractUnityBillAutoOperator initContext(DynamicObject dyObject, UnifyBillApplyAttr applyAttr) {
        this.setBillApplyAttr(applyAttr);
        List<UnifyBillApplyInitInfo> initInfos = createUnifyBillApplyInfo(dyObject);
        List<DynamicObject> billDys = applyAttr.getBillDys();
        // Every init info gets the first bill object in billDys, even when several are present.
        // When billDys holds nothing, the infos are left without a bill object.
        if (WTCCollections.isNotEmpty(billDys)) {
            initInfos.forEach(billApplyInitInfo -> {
                billApplyInitInfo.setBillDy(applyAttr.getBillDys().get(0));
            });
        }
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(initInfos, applyAttr);
        this.init = true;
        return new VaUnityBillAutoOperator(unifyBillInfoContext);
    }

    /**
     * 校验人员假勤信息是否完整
     */
    public BillResponse checkEmployeeInfo() {
        // The base-setting record travels as the custom data of a successful result. A failed
        // lookup is returned as it is, without running the employee check.
        BillValidationResult baseSetResult = getBaseSetResult();
        if (baseSetResult.isSuccess()) {
            DynamicObject baseSetDy = (DynamicObject) baseSetResult.getCustomData();
            VaEmployeeInfoService vaEmployeeInfoService = new VaEmployeeInfoService(getBillValidationParams());
            BillValidationResult billValidationResult = vaEmployeeInfoService.checkEmployeeInfo(baseSetDy);
            return BillResponse.of(billValidationResult);
        }
        return BillResponse.of(baseSetResult);
    }

    /**
     * 生成申请时长前校验
     */
    public BillResponse checkBeforeGenerateApplyTime() {
        // Rejects only one combination: the bill's start method is the custom time-range type and
        // the matched base setting's timecalctype is "B". Any other combination, including a
        // failed base-setting lookup, returns the lookup result unchanged.
        BillValidationResult baseSetResult = getBaseSetResult();
        if (baseSetResult.isSuccess()) {
            DynamicObject baseSetDyn = (DynamicObject) baseSetResult.getCustomData();
            String timeCalcType = baseSetDyn.getString("timecalctype");
            String startMethod = dyObject.getString(checkEnum.getStartMethod());
            if (StringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)
                    && StringUtils.equals(timeCalcType, "B")) {
                // The leave-type name is read through a dotted property path built from the check
                // enum's type field plus "name", and it goes into the failure message.
                String vaTypeName = dyObject.getString(String.join(".", checkEnum.getType(), "name"));
                List<String> msgs = Lists.newArrayList(VaKDStringHelper.checkCalcTypeFail(vaTypeName));
                // The error is keyed to row 0 with id 0L and the PERSONINFO category. It therefore
                // applies to the bill as a whole rather than to a detail row.
                List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(
                        new ValidateErrorInfo(0L, BillValidFailEnum.PERSONINFO, msgs));
                Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = WTCCollections.modifiableMap(0, errInfos);
                return BillResponse.error("", msgs, validateErrorInfoMap);
            }
        }
        return BillResponse.of(baseSetResult);
    }

    /**
     * 生成申请时长
     */
    public BillApplyTimeResult generateApplyTime() {
        // Delegates to VaApplyTimeCalculateService and returns its result without any prior check.
        // Callers that want the custom-method guard should call checkBeforeGenerateApplyTime
        // first.
        VaApplyTimeCalculateService vaApplyTimeService = new VaApplyTimeCalculateService(getBillValidationParams());
        return vaApplyTimeService.generateApplyTime();
    }

    /**
     * 生成明细行
     *
     * @param needReGenTime  是否需要重新计算生成时间
     * @param detailColl     扩展参数-明细行信息
     */
    public BillResponse genVaSubEntity(boolean needReGenTime, DynamicObjectCollection detailColl) {
        BillValidationResult billValidationResult = new BillValidationResult();
        BillValidationParams billValidationParams = getBillValidationParams();
        // The base setting comes straight from BillPlanRuleBaseService here instead of
        // getBaseSetResult. A failure returns before any detail rows are generated.
        BillPlanRuleBaseService baseService = new BillPlanRuleBaseService(billValidationParams);
        BillValidationResult result = baseService.getBaseSetDy();
        if (!result.isSuccess()) {
            return BillResponse.of(result);
        }
        DynamicObject baseSetDy = (DynamicObject) result.getCustomData();
        // Both services are built from the same BillValidationParams instance. The sub-entry
        // generator therefore sees the same bill state that the base-setting lookup used.
        VaSubEntryService vaSubEntryService = new VaSubEntryService(billValidationParams);
        billValidationResult = vaSubEntryService.genVaSubEntity(needReGenTime, detailColl, baseSetDy);
        return BillResponse.of(billValidationResult);
    }

    protected BillResponse checkAndCalCustomVaApplyTime(
            List<Tuple<DutyShift,
                    Shift>> dutyShiftsRanges,
            Date startDate,
            Date endDate,
            Date naturalDate,
            DynamicObject baseSetDy,
            DateType dateType,
            int rowIndex) {
        VaSubEntryService vaSubEntryService = new VaSubEntryService(getBillValidationParams());
        // The natural date, date type and base setting are bundled through the builder. The start
        // and end dates are passed apart as a pair of the wtbs util Tuple type, not the dataentity
        // Tuple used for the shift list.
        VaSubEntryService.SubEntryGenParams subEntryGenParams = new VaSubEntryService.SubEntryGenParams.Builder()
                .setNaturalDate(naturalDate).setDateType(dateType).setBaseSetDy(baseSetDy).build();
        return vaSubEntryService.checkAndCalCustomVaApplyTime(dutyShiftsRanges, new kd.wtc.wtbs.common.util.Tuple<>(startDate, endDate), subEntryGenParams, rowIndex);
    }

    /**
     * 获取该申请段可用区间Tips
     *
     * @param startdate  请假开始日期
     * @param enddate    请假结束日期
     * @param lactationEnd  哺乳假结束日期
     * @param bornDate   出生日期
     * @return          Tips
     */
    public static BillResponse getDateRangeTips(Date startdate, Date enddate, Date lactationEnd, Date bornDate) {
        // A date is listed only when it falls outside the range from bornDate to lactationEnd, and
        // both bounds count as inside. All four dates must be non-null, because Date.before and
        // Date.after throw on null.
        BillResponse response = new BillResponse();
        // 申请段超出有效范围
        StringJoiner joiner = new StringJoiner("~");
        if (startdate.before(bornDate) || startdate.after(lactationEnd)) {
            joiner.add(WTCDateUtils.date2Str(startdate, "yyyy-MM-dd"));
        }
        if (enddate.before(bornDate) || enddate.after(lactationEnd)) {
            joiner.add(WTCDateUtils.date2Str(enddate, "yyyy-MM-dd"));
        }
        // Success means no date was listed. For example, with birth 2024-01-01 and lactation end
        // 2024-12-31, the pair 2024-12-20 to 2025-01-05 lists only "2025-01-05" and fails. The
        // pair 2023-12-30 to 2025-01-05 lists "2023-12-30~2025-01-05".
        response.setSuccess(joiner.length() == 0);
        // The message and the row-0 LACTATION_RANGE error map are filled in even on success.
        // Callers must check isSuccess rather than whether messages are present.
        List<String> msgs = Lists.newArrayList(
                ResManager.loadKDString("%s超出休假有效范围，请调整后再操作。", "VaEntityCheckService_12",
                        "wtc-wtabm-business", joiner.toString()));
        response.setMessage(msgs);
        List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(new ValidateErrorInfo(
                0L,
                BillValidFailEnum.LACTATION_RANGE,
                msgs));
        Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = WTCCollections.modifiableMap(
                0, errInfos);
        response.setValidateErrorInfoMap(validateErrorInfoMap);
        return response;
    }

    /**
     * 生成自定义申请时长
     *
     * @param baseSetDyn          基本设置
     * @param dutyShiftsRange     设定范围内班次
     * @param startDate           实际开始时间
     * @param endDate             实际结束时间
     * @param ownDate             所属日期
     * @return                    申请时长结果
     */
    public BillApplyTimeResult calcCustomVaApplyTime(DynamicObject baseSetDyn,
                                                     List<Tuple<DutyShift, Shift>> dutyShiftsRange,
                                                     Date startDate,
                                                     Date endDate,
                                                     Date ownDate) {
        // Computes time for an explicit start and end within the given shifts. The owning date is
        // passed so the result can be tied to one attendance day.
        VaApplyTimeCalculateService vaApplyTimeService = new VaApplyTimeCalculateService(getBillValidationParams());
        return vaApplyTimeService.calcCustomVaApplyTime(baseSetDyn, dutyShiftsRange, startDate, endDate, ownDate);
    }

    /**
     * Static pass-through, so it needs no configured instance or check state.
     */
    public static List<VaLactationTimeStorage> generateLactationInfoList(long employeeId, DynamicObject matchBaseSet) {
        return VaLactationUtils.generateLactationInfoList(employeeId, matchBaseSet);
    }

    /**
     * Returns the superclass result unchanged; this override is where leave-specific advice and
     * after-the-fact checks would be added.
     */
    @Override
    protected BillResponse checkAdviceAndAfter(){
        return super.checkAdviceAndAfter();
    }

    /**
     * 申请时长校验
     *
     * @param applyTimeResult 申请时长
     * @return 是否校验成功
     */
    public BillResponse checkApplyTime(BillApplyTimeResult applyTimeResult) {
        // The quota check runs only after the time check passes, and its response then replaces
        // the time-check result. A failed time check returns at once and skips the quota check.
        VaApplyTimeCheckService vaApplyTimeCheckService = new VaApplyTimeCheckService(getBillValidationParams());
        BillValidationResult billValidationResult = vaApplyTimeCheckService.checkApplyTime(applyTimeResult);
        if (billValidationResult.isSuccess()) {
            return checkPreHolidayQuota();
        }
        return BillResponse.of(billValidationResult);
    }

    public void setCheckApplySpan(boolean checkApplySpan) {
        this.checkApplySpan = checkApplySpan;
    }
    /**
     * 变更校验
     *
     * @param     newEntryDy  变更明细对象
     * @return    是否校验成功
     */
    public BillResponse checkChangeSet(DynamicObject newEntryDy) {
        // Checks a changed detail entry against the current bill state carried in the validation
        // params, and returns the service result as a response.
        VaChangeCheckService vaChangeCheckService = new VaChangeCheckService(getBillValidationParams());
        BillValidationResult billValidationResult = vaChangeCheckService.checkChangeSet(newEntryDy);
        return BillResponse.of(billValidationResult);
    }

    /**
     * 可享受假期（剩余额度）校验
     *
     * @return 是否校验成功
     */
    public BillResponse checkPreHolidayQuota() {
        // Can be called directly, or reached through checkApplyTime once the duration check has
        // passed.
        PreHolidayQuotaCheckService preHolidayQuotaCheckService = new PreHolidayQuotaCheckService(getBillValidationParams());
        BillValidationResult billValidationResult = preHolidayQuotaCheckService.validate();
        return BillResponse.of(billValidationResult);
    }
}
