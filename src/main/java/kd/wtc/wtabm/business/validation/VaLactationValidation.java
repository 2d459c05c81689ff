/*
 * Enforces two rules for lactation leave. First, a self-service or normal leave bill may not mix
 * lactation entries with entries of other types. Second, bills coming from import, open API or
 * batch may not contain lactation leave. The second check runs only if every bill passed the
 * first, and its result then replaces the first, so callers see errors from only one rule at a
 * time.
 */
package kd.wtc.wtabm.business.validation;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * description: 哺乳假校验规则
 *
 *
 */
public class VaLactationValidation extends AbstractBillValidation {

    public static VaLactationValidation newInstance(){
        return new VaLactationValidation();
    }

    @Override
    protected BillResponse doValidate(){
        BillValidationResult billValidationResult = checkLactationMix();
        // If any bill mixes types, the source check is not run at all.
        if(billValidationResult.isSuccess()){
            billValidationResult = checkLactationSupport();
        }
        return BillResponse.of(billValidationResult);
    }

    /**
     *  哺乳假单据不能和其他请假单混合申请
     */
    private BillValidationResult checkLactationMix() {
        BillValidationResult billValidationResult = new BillValidationResult();

        for(DynamicObject dynamicObject : dyList){
            boolean checkSuccess = checkEntryEntityVacationTypes(dynamicObject);
            if(!checkSuccess){
                long billId = dynamicObject.getLong("id");
                // The mix error is recorded on the bill header with index -1 and no fail category.
                billValidationResult.addMainEntityError(-1,billId,VaKDStringHelper.vacationTypeCheckErr(),null);
            }
        }
        return billValidationResult;
    }

    /**
     * 检查 哺乳假是否支持 当前导入方式
     */
    private BillValidationResult checkLactationSupport() {
        BillValidationResult billValidationResult = new BillValidationResult();
        //导入管理数据检查是否存在特殊假
        if(applyAttr == null){
            return billValidationResult;
        }
        //是否导入的
        if (isFromImport || isFromOPENAPI || isFromBatch) {
            String batchErrMsg = BatchVaKDString.notSupportVaType();
            //逐单校验
            for(DynamicObject dynamicObject : dyList){
                if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)){
                    DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
                    long billId = dynamicObject.getLong("id");
                    long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject,"attfile");
                    for(int index = 0; index < entryEntity.size(); index++){
                        DynamicObject entry = entryEntity.get(index);
                        long entryId = entry.getLong("id");
                        resetEntryParams(attFileBoId,dynamicObject,entry,index);
                        BillPlanRuleBaseService planRuleBaseService = new BillPlanRuleBaseService(param);
                        BillValidationResult result = planRuleBaseService.getBaseSetDy();
                        if(!result.isSuccess()){
                            billValidationResult.merge(result);
                            continue;
                        }
                        //基础设置
                        DynamicObject matchBaseSet = (DynamicObject) result.getCustomData();
                        // The rule keys on the matched base set, not on the entry's own
                        // specialvatype: the base set must be flagged as a special holiday and its
                        // specialdaytype must equal the lactation type.
                        String specialVaType = matchBaseSet.getString("specialdaytype");
                        boolean isSpecialType = matchBaseSet.getBoolean("isspecialholiday");
                        //特殊型假期，不支持 导入的
                        if (isSpecialType && StringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {

                            // Batch sources get the batch message with the vacation type name
                            // filled in; other sources get the generic not-supported message.
                            if (BillSourceTypeEnum.BATCH == applyAttr.getSourceType()) {
                                if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                                    String vaTypeName = entry.getString("entryvacationtype.name");
                                    String entryErrMsg = MessageFormat.format(batchErrMsg, vaTypeName);
                                    billValidationResult.addEntryError(index,billId,entryId,entryErrMsg,BillValidFailEnum.LACTATION_IMPORT);
                                }
                                // Breaking after the first lactation entry means each bill reports
                                // at most one such error, at the first offending index.
                                break;
                            }

                            String entryErrMsg = ResManager.loadKDString("特殊假（如：哺乳假）暂不支持导入。",
                                    "VaBillCheckService_4", "wtc-wtabm-business");

                            billValidationResult.addEntryError(index,billId,entryId,entryErrMsg,BillValidFailEnum.LACTATION_IMPORT);
                            break;
                        }
                    }
                }
            }

        }
        return billValidationResult;
    }

    /**
     * 校验单据中 假期类型是否是 同类型
     *
     * @param billDy 单据
     * @return true 验证成功
     */
    private boolean checkEntryEntityVacationTypes(DynamicObject billDy){
        boolean containsLactation=false, containsOther=false;
        // Only entities named wtabm_vaapplyself or wtabm_vaapply are inspected; any other bill
        // type passes.
        String entityName = billDy.getDynamicObjectType().getName();

        if(StringUtils.equalsAny(entityName,"wtabm_vaapplyself", "wtabm_vaapply")){
            DynamicObjectCollection entryEntityDys = billDy.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntityDys.size(); index++) {
                DynamicObject entryDy = entryEntityDys.get(index);
                String specialVaType = entryDy.getString("specialvatype");
                // An entry with a blank special type counts as other, so a lactation entry next to
                // an ordinary entry fails.
                if(WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType,specialVaType)){
                    containsLactation = true;
                }else{
                    containsOther = true;
                }
            }
        }
        // Returns false only when both flags are set. A lactation entry plus any other entry gives
        // true and true, hence false; all-lactation, all-other or empty entries give true.
        return !containsOther || !containsLactation;
    }
}
