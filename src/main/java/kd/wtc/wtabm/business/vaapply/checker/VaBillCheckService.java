/*
 * Vacation bill checker built on BillCheckService: it supplies a VaUnityBillAutoOperator as the
 * check context and replaces the base class's check hooks with vacation validators, each fed the
 * shared validationParams. checkAll first validates the parent (change) bill status, then runs the
 * inherited check sequence, and then rewrites each entry's isdisposable flag from its matched
 * rule. refresh turns off pre-holiday quota checking on the apply attributes before the inherited
 * refresh, then does the same flag refresh. The import and open-API entry points run only the
 * inherited sequence, without the change-bill check or the flag refresh.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.vaapply.validation.VaBatchAdminOrgValidation;
import kd.wtc.wtabm.business.validation.PreHolidayQuotaValidation;
import kd.wtc.wtabm.business.validation.VaAdviceAndAfterValidation;
import kd.wtc.wtabm.business.validation.VaApplyTimeValidation;
import kd.wtc.wtabm.business.validation.VaBaseSetMustInputValidation;
import kd.wtc.wtabm.business.validation.VaChangeSetValidation;
import kd.wtc.wtabm.business.validation.VaEmployeeInfoValidation;
import kd.wtc.wtabm.business.validation.VaLactationValidation;
import kd.wtc.wtabm.business.validation.VaParentBillStatusValidation;
import kd.wtc.wtabm.business.validation.core.VaUnityBillAutoOperator;
import kd.wtc.wtabm.business.validation.service.VaSubEntryService;
import kd.wtc.wtabm.business.validation.service.VaValidationService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.BillAdviceAndAfterValidation;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillEntryValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

/**
 * 休假单据校验服务。
 */
public class VaBillCheckService extends BillCheckService {
    private static final Log LOG = LogFactory.getLog(BillCheckService.class);
    /**
     * Bound to the "wtabm_vaapply" entity and handed to the base class through
     * getBaseServiceHelper.
     */
    private HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");

    /**
     * Writes into the shared validationParams, so it must be called before checking for the
     * sub-entry checks to see it.
     */
    public void setNeedReGenTime4SubEntry(boolean needReGenTime4SubEntry) {
        validationParams.setNeedReGenTime4SubEntry(needReGenTime4SubEntry);
    }

    @Override
    protected HRBaseServiceHelper getBaseServiceHelper() {
        return baseServiceHelper;
    }

    /**
     * Passes a null operator to the base constructor; the other constructor takes the operator
     * from the caller.
     */
    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList,
                              UnifyBillApplyAttr applyAttr) {
        super(checkEnum, unifyBillEnum, dyList, (WtcAbstractUnityBillOperator) null, applyAttr);
    }

    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList,
                              WtcAbstractUnityBillOperator operator, UnifyBillApplyAttr attr) {
        super(checkEnum, unifyBillEnum, dyList, operator, attr);
    }

    @Override
    public VaAutoOperator getAutoOperator() {
        // Throws ClassCastException if the base check object is not a VaAutoOperator.
        return (VaAutoOperator) super.getCheck();
    }

    @Override
    protected WtcAbstractUnityBillOperator initContext(List<DynamicObject> dyList, UnifyBillApplyAttr attr) {
        // Builds one init-info item per bill for the current check enum, wraps the items with
        // attr, and returns a vacation operator over that context.
        List<UnifyBillApplyInitInfo> unifyBillApplyInfo = createUnifyBillApplyInfo(dyList, getCheckEnum());
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(unifyBillApplyInfo, attr);
        return new VaUnityBillAutoOperator(unifyBillInfoContext);
    }

    @Override
    protected BillResponse checkBillRepeat() {
        // The history repeat check runs only if the staging check passes. Both overrides below
        // return success, so this method always returns success.
        BillResponse response = checkStagingBillRepeat();
        if (response.isSuccess()) {
            // 校验数据库单据重复
            return checkHisBillRepeat(getDyList());
        }
        return response;
    }

    @Override
    protected BillResponse checkStagingBillRepeat() {
        return BillResponse.success();
    }

    @Override
    protected BillResponse checkHisBillRepeat(List<DynamicObject> dyList) {
        return BillResponse.success();
    }

    @Override
    protected void setCustomEntry(DynamicObject entry, BillApplyTimeResult timeResult) {
        // Delegates copying the time result into the entry to VaValidationService, keyed by this
        // service's check enum.
        VaValidationService.setCustomEntry(entry, timeResult, getCheckEnum());
    }

    @Override
    protected BillResponse checkSubEntryInfo(DynamicObject billDyn, DynamicObject row, BillEntityCheckService checkService) {
        // The row parameters (attendance file id, bill, row, current row index) are stored in
        // validationParams before VaSubEntryService is built from it, so this order must hold.
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDyn, getCheckEnum().getAttfile());
        BillEntryValidationParams entryValidationParams = new BillEntryValidationParams(attFileBoId, billDyn, row, BillValidationUtils.getRowIndex(getCheck()));
        validationParams.setEntryValidationParams(entryValidationParams);
        VaSubEntryService vaSubEntryService = new VaSubEntryService(validationParams);
        BillValidationResult billValidationResult = vaSubEntryService.checkSubEntryInfo(billDyn, row);
        return BillResponse.of(billValidationResult);
    }

    public static BillResponse checkSpecialTimes(BigDecimal maxApplyHour, List<VaDetailPreviewVo> vaDetailPreviewVos) {
        // Static pass-through that callers can use without building a checker.
        return VaSubEntryService.checkSpecialTimes(maxApplyHour, vaDetailPreviewVos);
    }

    @Override
    protected VaEntityCheckService getBillEntityCheckService(DynamicObject entryPageDyn, UnifyBillEntityCheckContext info) {
        // Attendance-file authorization is not checked, and the enum is always VACATION whatever
        // getCheckEnum() returns. The shared apply attributes are given the current entry context
        // before the service is created, which overwrites any earlier context.
        boolean needCheckAttFileAuth = false;
        VaAutoOperator operator = (VaAutoOperator) getCheck();
        DynamicObject billDy = info.getBillDy();
        long attFileBoId = billDy.getLong("attfile.id");
        UnifyBillApplyAttr billApplyAttr = getBillApplyAttr();
        billApplyAttr.setBillEntityCheckContext(info);
        VaEntityCheckService billEntityCheckService = VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATION, entryPageDyn,
                needCheckAttFileAuth, operator, billApplyAttr);
        // Apply-span checking is turned on only in this variant; the overload below leaves it
        // unset.
        billEntityCheckService.setCheckApplySpan(true);
        return billEntityCheckService;
    }

    @Override
    protected BillEntityCheckService getBillEntityCheckService(Long attfileBo, DynamicObject entryPageDyn, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum,
                                                               String attFileF7AuthEntity) {
        // Variant without the operator: it uses the passed check enum and does not set the entry
        // context or apply-span checking.
        boolean needCheckAttFileAuth = false;
        return VaEntityCheckService.createService(attfileBo, checkEnum, entryPageDyn,
                needCheckAttFileAuth, getBillApplyAttr());
    }

    @Override
    public BillResponse checkAll() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("休假单据checkAll.");
        }
        // Parent-bill status is checked first; on failure none of the inherited checks run and the
        // flags are not refreshed.
        BillResponse billResponse = checkChangeBill();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        billResponse = super.checkAll();

        // Runs whether the inherited checks passed or failed; its own response is discarded and
        // only billResponse is returned.
        refreshQuotaInfo();
        return billResponse;
    }

    @Override
    protected BillResponse checkVaBiz() {
        // Pre-holiday quota is checked only when the operator's info context asks for it;
        // otherwise this step succeeds.
        if (super.getCheck().getInfoContext().isCheckPreHoliday()) {
            return this.checkPreHolidayQuota();
        } else {
            return BillResponse.success();
        }
    }

    protected BillResponse checkPreHolidayQuota() {
        return PreHolidayQuotaValidation.newInstance().validate(validationParams);
    }

    public BillResponse checkAllForImp() {
        LOG.info("休假单据checkAllForImp.");
        return super.checkAll();
    }

    public BillResponse checkAllForOpenApi() {
        LOG.info("休假单据checkAllForOpenApi.");
        return super.checkAll();
    }

    @Override
    protected BillResponse checkAdviceAndAfter() {
        // Skipped entirely when the business rule configuration disables the named validator.
        if (!getCheck().getBizRuleConfig().canDoRun("kd.wtc.wtabm.opplugin.web.validation.VaAdviceAndAfterValidator")) {
            return BillResponse.success();
        }

        // Batch-source bills run the vacation rule before the generic one, and other sources run
        // them in the reverse order. In both cases the second rule runs only if the first
        // succeeds, and the first failure is returned.
        if (BillSourceTypeEnum.BATCH == this.getBillApplyAttr().getSourceType()) {
            BillResponse billResponse = VaAdviceAndAfterValidation.newInstance().validate(validationParams);
            if (billResponse.isSuccess()) {
                billResponse = BillAdviceAndAfterValidation.newInstance().validate(validationParams);
            }
            return billResponse;
        }

        BillResponse response = BillAdviceAndAfterValidation.newInstance().validate(validationParams);
        if (response.isSuccess()) {
            response = VaAdviceAndAfterValidation.newInstance().validate(validationParams);
        }
        return response;
    }

    @Override
    protected BillResponse checkLactation() {
        return VaLactationValidation.newInstance().validate(validationParams);
    }

    @Override
    protected BillResponse checkMustInput() {
        return VaBaseSetMustInputValidation.newInstance().validate(validationParams);
    }

    private BillResponse checkChangeBill() {
        return VaParentBillStatusValidation.newInstance().validate(validationParams);
    }

    @Override
    public BillResponse refresh() {
        // 刷新时不做预休假配额校验，刷新后再更新配额信息
        UnifyBillApplyAttr billApplyAttr = getBillApplyAttr();
        // The flag is cleared on the apply attributes before the inherited refresh and is not
        // restored in this method.
        if (billApplyAttr != null) {
            billApplyAttr.setCheckPreHoliday(false);
        }
        BillResponse refreshResult = super.refresh();
        refreshQuotaInfo();
        return refreshResult;
    }

    /**
     * 刷新分录的配额信息
     */
    private BillResponse refreshQuotaInfo() {
        final List<String> msg = new ArrayList<>(4);
        boolean success = true;
        for (DynamicObject billDy : getDyList()) {
            final DynamicObjectCollection entryEntity = billDy.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                // The context carries the bill, the entry, its zero-based index and the collection
                // name, and getBillEntityCheckService stores it on the shared apply attributes.
                UnifyBillEntityCheckContext info = new UnifyBillEntityCheckContext(billDy, entry, index, "entryentity");
                VaEntityCheckService entityCheckService = getBillEntityCheckService(entry, info);
                DynamicObject matchRule = entityCheckService.getMatchRule();
                if (matchRule == null) {
                    success = false;
                } else {
                    boolean isQuota = matchRule.getBoolean("isquota");
                    boolean isDisposable = matchRule.getBoolean("isdisposable");
                    entry.set("isdisposable", isQuota && isDisposable);
                }
            }
        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }

    @Override
    protected BillResponse checkEmployeeInfo() {
        return VaEmployeeInfoValidation.newInstance().validate(validationParams);
    }

    @Override
    protected BillResponse checkChangeSet() {
        return VaChangeSetValidation.newInstance().validate(validationParams);
    }

    @Override
    protected BillResponse validateBatchAdminOrg(BillValidationParams validationParams) {
        // Validates the parameters passed in, not the validationParams field.
        return VaBatchAdminOrgValidation.newInstance().validate(validationParams);
    }

    protected BillResponse checkApplyTime(){
        // Applies the vacation apply-time validator to the shared validationParams.
        return VaApplyTimeValidation.newInstance().validate(validationParams);
    }

}
