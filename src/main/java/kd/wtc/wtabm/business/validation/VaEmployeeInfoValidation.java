/*
 * Checks that the employee on each leave entry falls within the effective range of the base set
 * matched for that entry. Only bills that BatchBillUnifyService marks as needing a check at the
 * init stage are visited. For each of their entries, the inherited param is reset, the base set is
 * fetched, and VaEmployeeInfoService checks the employee against it. Failures from both steps are
 * merged into one result.
 */
package kd.wtc.wtabm.business.validation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtabm.business.validation.service.VaEmployeeInfoService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;

/**
 * description: 请假校验校验
 *
 *
 */
public class VaEmployeeInfoValidation extends AbstractBillValidation {

    public static VaEmployeeInfoValidation newInstance(){
        return new VaEmployeeInfoValidation();
    }

    @Override
    protected BillResponse doValidate(){
        return BillResponse.of(checkBaseSetEmployeeInfo());
    }

    /**
     * 生效范围校验
     */
    private BillValidationResult checkBaseSetEmployeeInfo() {
        BillValidationResult billValidationResult = new BillValidationResult();
        //逐单校验
        for(int dyIndex = 0; dyIndex < dyList.size(); dyIndex++){
            DynamicObject dynamicObject = dyList.get(dyIndex);
            // Bills that need no check at the init stage add nothing to the result, not even a
            // base-set error.
            if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)){
                //需要校验的单据
                long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject,"attfile");
                //校验入参
                DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
                for(int index = 0; index < entryEntity.size(); index++){
                    DynamicObject entry = entryEntity.get(index);
                    applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(dynamicObject, entry, index, "entryentity"));

                    // Resets param to this entry so the two services created below work on the
                    // current entry and its bill's attendance file.
                    resetEntryParams(attFileBoId,dynamicObject,entry,index);
                    //1.3 校验 - 对象
                    BillPlanRuleBaseService planRuleBaseService = new BillPlanRuleBaseService(param);
                    BillValidationResult result = planRuleBaseService.getBaseSetDy();
                    // A missing base set is reported, and the employee check is skipped for that
                    // entry only.
                    if(!result.isSuccess()){
                        billValidationResult.merge(result);
                        continue;
                    }
                    DynamicObject baseSetDy = (DynamicObject) result.getCustomData();
                    VaEmployeeInfoService vaEmployeeInfoService = new VaEmployeeInfoService(param);
                    // The matched base set is passed in explicitly; the service takes the entry
                    // data from param.
                    BillValidationResult employeeResult = vaEmployeeInfoService.checkEmployeeInfo(baseSetDy);
                    billValidationResult.merge(employeeResult);
                }
            }
        }
        return billValidationResult;
    }
}
