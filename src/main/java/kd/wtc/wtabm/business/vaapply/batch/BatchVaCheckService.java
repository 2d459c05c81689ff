/*
 * Performs the batch leave checks for bills converted from a batch leave document, and also passes
 * such bills to the quota and incremental calculation services. check runs a fixed chain of
 * stages: attachment discard check, per-bill business rules, repeat check, and on save a quota
 * try-freeze. Each stage records failed ids in failBillIds and messages in resp, then removes
 * failed bills from billDys, so later stages see only the bills that are still valid. orgBillDys
 * keeps the full input for building the result. None of these lists is ever cleared, so each check
 * call needs its own instance.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaBillRepeatService;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.common.batch.BatchVaCheckVo;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCommonHelper;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class BatchVaCheckService implements BatchVaInfoConstants {

    private final static Log LOG = LogFactory.getLog(BatchVaCheckService.class);

    /**
     * The complete input list, used only when building the result so that every bill, failed or
     * not, is reported.
     */
    private List<DynamicObject> orgBillDys = new ArrayList<>();

    /**
     * Extra bills that the repeat check compares against. Only checkBatchVaInfo sets this list;
     * the other entry points leave it empty.
     */
    private List<DynamicObject> forRepeatBillDys = new ArrayList<>();

    /**
     * Working copy of the input that shrinks as stages fail bills, so removals never affect
     * orgBillDys.
     */
    private List<DynamicObject> billDys = new ArrayList<>();

    private List<BillResponse> resp = Lists.newArrayList();

    /**
     * Grows across stages. Because failed bills leave billDys after each stage, a later stage does
     * not normally add the same id again.
     */
    private List<Long> failBillIds = new ArrayList<>();

    private String preFailMsg;

    private UnifyBillApplyAttr applyAttr;

    /**
     * -1 means the whole batch is being checked. A value of 0 or more marks a single edited entry,
     * in which case messages get no per-bill prefix and the attachment message uses its no-name
     * variant.
     */
    private int editIndex = -1;

    /**
     * Set only by checkChange. A negative value there enables the repeat and quota stages. Both
     * indexes are also passed to entry conversion.
     */
    private int changeIndex = -1;

    private String opKey;

    /**
     * Built by checkBatchVaBiz and then reused by the repeat and quota stages. It stays null when
     * no bill reaches the business check, and the quota stage then builds its own.
     */
    private VaAutoOperator vaAutoOperator = null;

    /**
     * Uses org 0 and an empty admin org set, and sets neither the rule entity number nor opKey.
     */
    public BatchVaCheckService(String appId, String authEntityId) {
        this(appId, authEntityId, 0, Sets.newHashSet());
    }

    public BatchVaCheckService(String appId, String authEntityId, long orgId, Set<Long> adminOrgSet) {
        this.preFailMsg = BatchBillKDString.errorPrefix();
        this.applyAttr = new UnifyBillApplyAttr(appId, authEntityId);
        this.applyAttr.setSourceType(BillSourceTypeEnum.BATCH);
        this.applyAttr.setOrgId(orgId);
        this.applyAttr.setAdminOrgSet(adminOrgSet);
    }

    /**
     * Unlike the other constructors, this one also takes the rule entity number and opKey from the
     * request.
     */
    public BatchVaCheckService(BatchVaCheckVo batchVaCheckVo) {
        this.preFailMsg = BatchBillKDString.errorPrefix();
        this.applyAttr = new UnifyBillApplyAttr(batchVaCheckVo.getAppId(), batchVaCheckVo.getAuthEntityId());
        this.applyAttr.setEntityNumber(batchVaCheckVo.getBizRuleEntityNumber());
        this.applyAttr.setOpKey(batchVaCheckVo.getOpKey());
        this.applyAttr.setSourceType(BillSourceTypeEnum.BATCH);
        this.applyAttr.setOrgId(batchVaCheckVo.getOrgId());
        this.applyAttr.setAdminOrgSet(batchVaCheckVo.getAdminOrgIdSet());
    }

    /**
     * The only entry point that sets editIndex and forRepeatBillDys, so single-entry message
     * formatting and extra repeat bills apply only here.
     */
    public BatchBillCheckResult checkBatchVaInfo(BatchVaCheckVo batchVaCheckVo) {
        LOG.info("BatchVaCheckService.checkBatchVaInfo begin");
        StopWatch stopWatch = StopWatch.createStarted();
        this.orgBillDys = batchVaCheckVo.getCheckBillDys();
        // A separate copy, so that stages removing failed bills leave orgBillDys intact for the
        // result.
        this.billDys = Lists.newArrayList(this.orgBillDys);
        this.editIndex = batchVaCheckVo.getCheckIndex();
        this.opKey = batchVaCheckVo.getOpKey();
        initAttrWarning(batchVaCheckVo.getOpKey());
        long parentId = batchVaCheckVo.getBatchBillParentId();
        this.forRepeatBillDys = batchVaCheckVo.getForRepeatBillDys();
        BatchBillCheckResult checkResult = check(parentId);
        stopWatch.stop();
        LOG.info("BatchVaCheckService.checkBatchVaInfo end,cost time:{}", stopWatch.getTime());
        return checkResult;
    }

    public BatchBillCheckResult checkBatchApply(BatchVaCheckVo batchVaCheckVo) {
        LOG.info("BatchVaCheckService.checkBatchApply begin");
        StopWatch stopWatch = StopWatch.createStarted();
        this.orgBillDys = batchVaCheckVo.getCheckBillDys();
        this.billDys = Lists.newArrayList(this.orgBillDys);
        this.opKey = batchVaCheckVo.getOpKey();
        initAttrWarning(batchVaCheckVo.getOpKey());
        long batchBillParentId = batchVaCheckVo.getBatchBillParentId();
        BatchBillCheckResult checkResult = check(batchBillParentId);
        stopWatch.stop();
        LOG.info("BatchVaCheckService.checkBatchApply end,cost time:{}", stopWatch.getTime());
        return checkResult;
    }

    /**
     * Follows its own chain instead of check. Bills flagged isnotleave skip the attachment and
     * repeat checks, but still go through the business rule check.
     */
    public BatchBillCheckResult checkChange(BatchVaCheckVo batchVaCheckVo) {
        LOG.info("BatchVaCheckService.checkChange begin");
        StopWatch stopWatch = StopWatch.createStarted();
        this.opKey = batchVaCheckVo.getOpKey();
        initAttrWarning(batchVaCheckVo.getOpKey());
        this.changeIndex = batchVaCheckVo.getCheckIndex();
        this.orgBillDys = batchVaCheckVo.getCheckBillDys();
        this.billDys = Lists.newArrayList(this.orgBillDys);
        // 排除不请假的情况
        List<DynamicObject> changeVaBills = getChangeVaBill();
        if (WTCCollections.isNotEmpty(changeVaBills)) {
            LOG.info("BatchVaCheckService.checkChange.checkAttFileDiscard，size:{}", changeVaBills.size());
            checkAttFileDiscard(changeVaBills);
        }
        LOG.info("BatchVaCheckService.checkChange.checkBatchVaBiz");
        checkBatchVaBiz();
        // A single changed entry (changeIndex 0 or more) skips the repeat and quota stages. The
        // non-leave filter is applied again here so that it sees only the bills that survived the
        // business rules.
        if (changeIndex < 0) {
            changeVaBills = getChangeVaBill();
            if (WTCCollections.isNotEmpty(changeVaBills)) {
                LOG.info("BatchVaCheckService.checkChange.checkBatchVaRepeat，size:{}", changeVaBills.size());
                long batchBillParentId = batchVaCheckVo.getBatchBillParentId();
                checkBatchVaRepeat(changeVaBills, batchBillParentId);
            }
            LOG.info("BatchVaCheckService.checkChange.validateQuotaTryFrozen，size:{}", changeVaBills.size());
            validateQuotaTryFrozen();
        }
        LOG.info("BatchVaCheckService.checkChange.initBatchBillCheckResult");
        BatchBillCheckResult billCheckResult = initBatchBillCheckResult();
        stopWatch.stop();
        LOG.info("BatchVaCheckService.checkChange end ,cost time:{}", stopWatch.getTime());
        return billCheckResult;
    }

    /**
     * Converts every batch document with this instance's current editIndex and changeIndex, then
     * passes all resulting bills to the list overload in one call.
     */
    public void invokeQuotaInterface(DynamicObject[] dataEntities, String operationKey) {
        List<DynamicObject> billDys = new ArrayList<>(16);
        for (DynamicObject batchBillDy : dataEntities) {
            billDys.addAll(transferBatchVaEntryToVaApply(batchBillDy));
        }
        invokeQuotaInterface(billDys, operationKey);
    }

    /**
     * Warnings are enabled only for submit and submiteffect. The operator is built from the same
     * bills before their entries are reset, and the reset happens before the quota call.
     */
    public void invokeQuotaInterface(List<DynamicObject> billDys, String operationKey) {
        if (applyAttr != null) {
            applyAttr.setCheckWarning(StringUtils.equalsAny(operationKey, "submit", "submiteffect"));
        }
        VaAutoOperator vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
        VaApplyService vaApplyService = new VaApplyService();
        vaApplyService.resetBillEntryDisposable(billDys, vaAutoOperator);
        StopWatch stopWatch = StopWatch.createStarted();
        VaBaseService.getInstance().invokeQuotaInterface(operationKey, billDys, vaAutoOperator, applyAttr);
        stopWatch.stop();
        LOG.info("BatchVaCheckService.invokeQuotaInterface invokeQuotaInterface,cost:{}", stopWatch.getTime());
    }

    /**
     * The bill list is rebuilt from batchDataEntities before the message is sent.
     */
    public void sendBillIncrCalcMessage(DynamicObject[] batchDataEntities, List<DynamicObject> billDys, String operationKey) {
        LOG.info("BatchVaApplySaveOp.afterExecuteOperationTransaction opKey:{}", operationKey);
        billDys = new ArrayList<>(16);
        for (DynamicObject batchBillDy : batchDataEntities) {
            billDys.addAll(transferBatchVaEntryToVaApply(batchBillDy));
        }
        VaBaseService.getInstance().sendBillIncrCalcMessage(operationKey, billDys);
    }


    /**
     * The order matters, because each stage removes its failures from billDys before the next
     * stage reads it. For example, a bill rejected for a discarded attachment never reaches the
     * rule, repeat or quota checks.
     */
    private BatchBillCheckResult check(long batchBillParentId) {
        LOG.info("BatchVaCheckService.check.checkAttFileDiscard");
        checkAttFileDiscard(this.billDys);
        LOG.info("BatchVaCheckService.check.checkBatchVaBiz");
        checkBatchVaBiz();
        LOG.info("BatchVaCheckService.check.checkBatchVaRepeat");
        checkBatchVaRepeat(this.billDys, batchBillParentId);
        LOG.info("BatchVaCheckService.check.validateQuotaTryFrozen");
        validateQuotaTryFrozen();
        LOG.info("BatchVaCheckService.check.initBatchBillCheckResult");
        return initBatchBillCheckResult();
    }

    private BatchBillCheckResult initBatchBillCheckResult() {
        return BatchBillCommonHelper.buildBatchBillCheckResult(resp, failBillIds, orgBillDys, true);
    }

    /**
     * 校验附件文件是否废弃
     */
    private void checkAttFileDiscard(List<DynamicObject> checkBillDys) {
        String errMsg = BatchVaKDString.attFileDiscard();
        String errMsgNoName = BatchVaKDString.attFileDiscardNoName();
        // For a single edited entry the message has no name. Otherwise the tuple key and value
        // fill placeholders {0} and {1} of the message.
        BatchBillCommonHelper.checkAttFileDiscardBase(checkBillDys, "attfile.id", tuple -> editIndex > -1 ? errMsgNoName : MessageFormat.format(errMsg, tuple.getKey(), tuple.getValue()), this.failBillIds, resp);
        if (WTCCollections.isNotEmpty(this.failBillIds)) {
            // Removal always works on billDys, even when checkBillDys is only a subset, such as
            // the leave-only bills in checkChange.
            this.billDys.removeIf(item -> this.failBillIds.contains(item.getLong("id")));
        }
    }

    /**
     * 批量请假业务规则校验
     */
    private void checkBatchVaBiz() {
        // With nothing left to check, vaAutoOperator stays null.
        if (WTCCollections.isEmpty(this.billDys)) {
            return;
        }
        this.vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(this.billDys, this.applyAttr);
        BillCommonService billCommonService = new BillCommonService();
        for (DynamicObject billDy : this.billDys) {
            // Each bill is checked alone in a one-element list, so each response and its messages
            // belong to exactly one bill id.
            VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, WTCCollections.modifiableList(new DynamicObject[]{billDy}), this.vaAutoOperator, this.applyAttr);
            BillResponse response = vaBillCheckService.checkAll();
            // The response was already added to resp, but it is the same object, so the rewritten
            // messages and warnings below are what resp ends up holding.
            this.resp.add(response);
            List<String> failMsgs = response.getMessage();
            // 获取业务规则里面的warn信息
            List<String> warnMessage = response.getWarnMessage();
            List<String> batchFailMsgs = new ArrayList<>(failMsgs.size());
            List<String> warnBatchFailMsgs = new ArrayList<>(failMsgs.size());
            for (String failMsg : failMsgs) {
                // Messages get the bill-specific prefix only when the whole batch is checked. For
                // a single edited entry they pass through unchanged.
                if (editIndex < 0) {
                    failMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, failMsg, this.preFailMsg);
                }
                batchFailMsgs.add(failMsg);
            }
            response.setSuccess(response.isSuccess());
            // The detailed validation result is dropped from the stored response. Only the
            // rewritten messages are kept.
            response.setBillValidationResult(null);
            response.setMessage(batchFailMsgs);
            for (String warnMsg : warnMessage){
                if (editIndex < 0) {
                    warnMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, warnMsg, this.preFailMsg);
                }
                warnBatchFailMsgs.add(warnMsg);
            }
            response.setWarnMessage(warnBatchFailMsgs);
            if (!response.isSuccess()) {
                this.failBillIds.add(billDy.getLong("id"));
            }
        }
        if (WTCCollections.isNotEmpty(this.failBillIds)) {
            this.billDys.removeIf(item -> this.failBillIds.contains(item.getLong("id")));
        }
    }

    /**
     * 校验重复情况
     */
    private void checkBatchVaRepeat(List<DynamicObject> checkBillDys, long batchBillParentId) {
        if (WTCCollections.isNotEmpty(checkBillDys)) {
            VaBillRepeatService repeatService = new VaBillRepeatService();
            VaRepeatExtensionParam repeatParam = new VaRepeatExtensionParam(checkBillDys, this.applyAttr);
            repeatParam.setExpandBillDys(this.forRepeatBillDys);
            repeatParam.setBillSourceType(BillSourceTypeEnum.BATCH);
            repeatParam.setVaAutoOperator(this.vaAutoOperator);
            repeatParam.setBatchParentId(batchBillParentId);
            // History is checked only if the staging check found no errors. So if staging flags
            // even one bill, no bill is checked against history in this call.
            BillFailInfo billFailInfo = repeatService.checkStagingBillRepeat(repeatParam);
            if (billFailInfo.getErrorInfos().isEmpty()) {
                billFailInfo = repeatService.checkHisBillRepeat(repeatParam);
            }
            if (!billFailInfo.getErrorInfos().isEmpty()) {
                // Duplicate ids keep the first bill, and error ids that do not belong to
                // checkBillDys are skipped below.
                Map<Long, DynamicObject> billDyMap = checkBillDys.stream().collect(Collectors.toMap(item -> item.getLong("id"), Function.identity(), (o1, o2) -> o1));
                Map<Long, String> errorInfos = billFailInfo.getErrorInfos();
                for (Map.Entry<Long, String> errorInfoEntry : errorInfos.entrySet()) {
                    String failMsg = errorInfoEntry.getValue();
                    Long billId = errorInfoEntry.getKey();
                    // An error entry with an empty message does not fail its bill.
                    if (HRStringUtils.isNotEmpty(failMsg)) {
                        DynamicObject billDy = billDyMap.get(billId);
                        if (billDy == null) {
                            continue;
                        }
                        if (editIndex < 0) {
                            failMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, failMsg, this.preFailMsg);
                        }
                        this.resp.add(BillResponse.emptyIsSuccess(failMsg));
                        this.failBillIds.add(billId);
                    }
                }
            }
            if (WTCCollections.isNotEmpty(this.failBillIds)) {
                this.billDys.removeIf(item -> this.failBillIds.contains(item.getLong("id")));
            }
        }
    }

    private void validateQuotaTryFrozen() {
        StopWatch stopWatch = StopWatch.createStarted();
        // The quota try-freeze runs only for save, and only when some bill survived the earlier
        // stages.
        if (WTCStringUtils.equals(this.opKey, "save") && WTCCollections.isNotEmpty(this.billDys)) {
            if (this.vaAutoOperator == null) {
                this.vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(this.billDys, this.applyAttr);
            }
            List<BillResponse> billResponses = VaBaseService.getInstance().invokeTryFrozenQuota(this.billDys, this.vaAutoOperator, this.applyAttr);
            for (BillResponse billResponse : billResponses) {
                if (!billResponse.isSuccess()) {
                    // The failing bill is read back from the response data, and only its first
                    // message is used.
                    DynamicObject billDy = (DynamicObject) billResponse.getData();
                    String failMsg = CollectionUtils.isEmpty(billResponse.getMessage()) ? "" : billResponse.getMessage().get(0);
                    if (HRStringUtils.isNotEmpty(failMsg)) {
                        if (editIndex < 0) {
                            failMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, failMsg, this.preFailMsg);
                        }
                        this.resp.add(BillResponse.emptyIsSuccess(failMsg));
                    }
                    // The id is recorded even when no message was produced. billDys is not pruned
                    // here because this is the last stage.
                    this.failBillIds.add((billDy.getLong("id")));
                }
            }
        }
        stopWatch.stop();
        LOG.info("BatchVaCheckService.validateQuotaTryFrozen cost:{}", stopWatch.getTime());
    }

    private List<DynamicObject> transferBatchVaEntryToVaApply(final DynamicObject batchVaBill) {
        return BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(batchVaBill, this.editIndex, this.changeIndex);
    }

    private List<DynamicObject> getChangeVaBill() {
        // Keeps only bills whose isnotleave flag is false.
        return billDys.stream().filter(item -> !item.getBoolean("isnotleave")).collect(Collectors.toList());
    }

    /**
     * Sets checkWarning to true only for submit and submiteffect, and to false for any other
     * opKey, including null.
     */
    private void initAttrWarning(String opKey) {
        if (this.applyAttr != null) {
            this.applyAttr.setCheckWarning(StringUtils.equalsAny(opKey, "submit", "submiteffect"));
        }
    }

}
