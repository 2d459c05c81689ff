/*
 * Checks that leave bills carry the mandatory inputs their matched base set demands: a leave
 * reason on entries and, per bill, attachments. Each entry is matched to its base set through
 * BillPlanRuleBaseService after resetEntryParams points the inherited param at it. Reason errors
 * are recorded per entry. The attachment need is gathered across all entries of a bill and then
 * checked once against that bill's uploaded attachments.
 */
package kd.wtc.wtabm.business.validation;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillAttachmentCheckService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.enums.EnClosureLimitEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * description: 请假申请单-检验必填
 *
 *
 */
public class VaBaseSetMustInputValidation extends AbstractBillValidation {

    public static VaBaseSetMustInputValidation newInstance(){
        return new VaBaseSetMustInputValidation();
    }

    @Override
    protected BillResponse doValidate(){
        return BillResponse.of(checkMustInput());
    }

    /**
     * 1.1 请假必填校验
     */
    private BillValidationResult checkMustInput() {
        BillValidationResult billValidationResult = new BillValidationResult();
        // Batch-created bills get an empty, successful result, so neither the reason rule nor the
        // attachment rule applies to them.
        if(isFromBatch){
            return billValidationResult;
        }
        // One attachment checker is shared by all bills of the run.
        BillAttachmentCheckService billAttachmentCheckService = new BillAttachmentCheckService();
        //逐单校验
        for(int dyIndex = 0; dyIndex < dyList.size(); dyIndex++){
            DynamicObject dynamicObject = dyList.get(dyIndex);
            //需要校验的单据
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject,"attfile");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            long billId = dynamicObject.getLong("id");
            // Reset for each bill and only ever set to true, so a single entry that needs an
            // attachment makes the whole bill need one.
            boolean needAttachment = false;
            for(int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                //记录分录的id
                long entryId = entry.getLong("id");
                resetEntryParams(attFileBoId,dynamicObject,entry,index);

                //获取基础设置
                BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(param);
                BillValidationResult result = billPlanRuleBaseService.getBaseSetDy();
                // Without a matched base set, the entry's error is merged and its reason and
                // attachment rules are skipped; later entries are still checked.
                if(!result.isSuccess()){
                    billValidationResult.merge(result);
                    continue;
                }
                DynamicObject baseSetDy = (DynamicObject) result.getCustomData();
                //请假原因必填
                boolean reasonRequire = baseSetDy.getBoolean("isreasonrequire");
                String entryReason = entry.getString("entryreason");
                if (reasonRequire) {
                    // isNotBlank rejects null, empty and whitespace-only reasons alike.
                    boolean success = StringUtils.isNotBlank(entryReason);
                    if(!success) {
                        String errorMsg = ResManager.loadKDString("请按要求填写“休假原因”。",
                                "VaBillCheckService_0", "wtc-wtabm-business");
                        billValidationResult.addEntryError(index, billId, entryId, errorMsg, BillValidFailEnum.VA_REASON);
                    }
                }
                //是否设置“请假单据上必须要有附件”
                if(!isFromImport && !isFromOPENAPI && !isFromSDK){
                    String enClosureLimit = baseSetDy.getString("enclosurelimit");
                    if (HRStringUtils.equalsIgnoreCase(enClosureLimit, EnClosureLimitEnum.NEED.getCode())) {
                        needAttachment = true;
                    } else if (HRStringUtils.equalsIgnoreCase(enClosureLimit, EnClosureLimitEnum.CONDITION.getCode())) {
                        BigDecimal excessVal = baseSetDy.getBigDecimal("excessval_real");
                        String entryUnit = baseSetDy.getString("unit");
                        BigDecimal vaTime = entry.getBigDecimal(BaseSetTimeUnitEnum.DATE.code.equalsIgnoreCase(entryUnit) ?
                                "entryvatimeday" : "entryvatimehour");
                        if (vaTime.compareTo(excessVal) > 0) {
                            needAttachment = true;
                        }
                    }
                }

            }
            if(needAttachment){
                //获取附件信息
                Map<String, List<Map<String, Object>>> attachments = applyAttr.getAttachments();
                // Attachments are keyed by the bill id as a string, hence String.valueOf(billId).
                List<Map<String, Object>> billAttachmentInfo = attachments.get(String.valueOf(billId));
                List<String> errorMsgs = billAttachmentCheckService.checkBillAttachment(billAttachmentInfo, true, applyAttr.getBillSystemParam());
                if (WTCCollections.isNotEmpty(errorMsgs)) {
                    errorMsgs.forEach(errorMsg -> {
                        // Each message is recorded against the bill header through
                        // addMainEntityError with index -1, not against an entry.
                        billValidationResult.addMainEntityError(-1, billId, errorMsg, BillValidFailEnum.ATTACHMENT);
                    });
                }
            }

        }
        return billValidationResult;
    }
}
