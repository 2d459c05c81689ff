/*
 * Builds batch leave check requests from batch leave documents and sends them, through the
 * inherited invokeCheckService, to the IBatchVaCheckMicroService service of the wtabm app. Each
 * public entry point first fills inherited fields: opKey, checkIndex, the converted bills in
 * oriBillDys, optional repeat-comparison bills and the rule entity number.
 * assembleBatchBillCheckVo then packs a given list of bills together with that state and the admin
 * org set, so those fields must be set before invokeCheckService runs. Any failure is rethrown as
 * a KDBizException, carrying the nested validation message where one exists.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.common.batch.BatchVaCheckVo;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCheckDispatchService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCParam;

/**
 * @Description 可批量请假校验微服务分发
 */
public class BatchVaCheckDispatchService extends BatchBillCheckDispatchService {

    private final static Log LOG = LogFactory.getLog(BatchVaCheckDispatchService.class);

    /**
     * Resolved once in the constructor from adminOrgId by VaBaseService and forwarded unchanged in
     * every request this instance builds.
     */
    private Set<Long> adminOrgSet;

    private static final String SERVICENAME = "IBatchVaCheckMicroService";

    public BatchVaCheckDispatchService(String appId, String authEntityId, long orgId, long adminOrgId) {
        super(appId, authEntityId, orgId);
        this.adminOrgSet = VaBaseService.getInstance().getBatchVaLimitAdminOrg(adminOrgId);
        // 可批量请假微服务调用指定wtabm应用
        this.setInvokeAppId("wtabm");
    }

    /**
     * Checks one edited entry on save. mainDy is converted as a whole, while repeatDy, when
     * present, supplies extra bills for the repeat check and the parent id; when repeatDy is null,
     * repeatBillDys and batchBillParentId are left as they were.
     */
    public BatchBillCheckResult checkBatchVaInfo(DynamicObject mainDy, DynamicObject repeatDy, int editIndex) {
        LOG.info("BatchVaCheckDispatchService.checkBatchVaInfo begin");
        this.checkIndex = editIndex;
        this.opKey = "save";
        this.oriBillDys = BatchVaModelTransferUtil.transferToVaApply(mainDy);
        if (repeatDy != null) {
            this.repeatBillDys = BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(repeatDy, this.checkIndex, -1);
            this.batchBillParentId = repeatDy.getLong("parent");
        }
        BatchBillCheckResult billCheckResult;
        try {
            // The containsProperty guard keeps getBoolean from being called on an entity without
            // that field. Change bills are checked against the wtabm_vaupdate rules, all others
            // against wtabm_vaapply.
            boolean isChangeBill = mainDy.containsProperty("ischangebill") && mainDy.getBoolean("ischangebill");
            this.bizRuleEntityNumber = isChangeBill ? "wtabm_vaupdate" : "wtabm_vaapply";
            billCheckResult = invokeCheckService(SERVICENAME, "checkBatchVaInfo");
        } catch (Exception ex) {
            LOG.warn("BatchVaCheckDispatchService.checkBatchVaInfo exception", ex);
            // Here the cause of the exception is inspected, because a validation failure from the
            // call arrives wrapped. checkBatchApply and checkChange test the exception itself
            // instead. Any other failure becomes the generic message.
            if (ex.getCause() instanceof KDBizException) {
                // 抛出校验异常
                throw new KDBizException(ex.getCause().getMessage());
            }
            throw new KDBizException(BatchVaKDString.exception());
        }
        LOG.info("BatchVaCheckDispatchService.checkBatchVaInfo end");
        return billCheckResult;
    }

    /**
     * Converts every entry, with both indexes at -1, and sends no repeat-comparison bills, so the
     * whole batch is checked against the wtabm_vaapply rules.
     */
    public BatchBillCheckResult checkBatchApply(DynamicObject mainBillDy, String opKey) {
        LOG.info("BatchVaCheckDispatchService.checkBatchApply begin,opKey:{}", opKey);
        this.opKey = opKey;
        this.oriBillDys = BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(mainBillDy, -1, -1);
        BatchBillCheckResult billCheckResult;
        try {
            this.bizRuleEntityNumber = "wtabm_vaapply";
            billCheckResult = invokeCheckService(SERVICENAME, "checkBatchApply");
        } catch (Exception ex) {
            LOG.warn("BatchVaCheckDispatchService.checkBatchApply exception", ex);
            if (ex instanceof KDBizException) {
                // 抛出校验异常
                throw new KDBizException(ex.getMessage());
            }
            throw new KDBizException(BatchVaKDString.exception());
        }
        LOG.info("BatchVaCheckDispatchService.checkBatchApply end");
        return billCheckResult;
    }

    /**
     * The change index is passed as the third conversion argument, and the same value travels in
     * the request as checkIndex, so a negative index means the whole batch is changed.
     */
    public BatchBillCheckResult checkChange(DynamicObject mainBillDy, int changeIndex, String opKey) {
        LOG.info("BatchVaCheckDispatchService.checkChange begin,opKey:{}", opKey);
        this.opKey = opKey;
        this.checkIndex = changeIndex;
        this.oriBillDys = BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(mainBillDy, -1, this.checkIndex);
        BatchBillCheckResult billCheckResult;
        try {
            this.bizRuleEntityNumber = "wtabm_vaupdate";
            billCheckResult = invokeCheckService(SERVICENAME, "checkChange");
        } catch (Exception ex) {
            LOG.warn("BatchVaCheckDispatchService.checkChange exception", ex);
            if (ex instanceof KDBizException) {
                // 抛出校验异常
                throw new KDBizException(ex.getMessage());
            }
            throw new KDBizException(BatchVaKDString.exception());
        }
        LOG.info("BatchVaCheckDispatchService.checkChange end");
        return billCheckResult;
    }

    protected BatchBillCheckVo assembleBatchBillCheckVo(List<DynamicObject> checkChunkDys) {
        BatchVaCheckVo vaCheckVo = new BatchVaCheckVo();
        vaCheckVo.setCheckBillDys(checkChunkDys);
        vaCheckVo.setForRepeatBillDys(this.repeatBillDys);
        vaCheckVo.setOpKey(this.opKey);
        vaCheckVo.setAppId(this.appId);
        vaCheckVo.setAuthEntityId(this.authEntityId);
        vaCheckVo.setOrgId(this.orgId);
        vaCheckVo.setAdminOrgIdSet(this.adminOrgSet);
        vaCheckVo.setBatchBillParentId(this.batchBillParentId);
        vaCheckVo.setCheckIndex(this.checkIndex);
        vaCheckVo.setTraceId(this.traceId);
        vaCheckVo.setBizRuleEntityNumber(this.bizRuleEntityNumber);
        return vaCheckVo;
    }

    @Override
    protected int getChunkSize() {
        // A configured chunk threshold wins only when it is positive. For example, 50 gives chunks
        // of 50, while a missing value, 0 or -3 falls back to the inherited default.
        WTCParam wtcParamWithProjectCompat = WTCAppContextHelper.getWTCParamWithProjectCompat();
        Integer size = wtcParamWithProjectCompat.getInteger("kd.wtc.wtabm.batchva.CheckThresholdChunk");
        if (size == null || size <= 0) {
            size = super.getChunkSize();
        }
        return size;
    }
}
