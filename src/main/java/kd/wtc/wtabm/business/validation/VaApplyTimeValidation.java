/*
 * Validates the requested time on each leave bill entry and writes the calculated duration back
 * onto that entry. For every bill in the inherited dyList, it walks entryentity and first points
 * the inherited param at the current entry with resetEntryParams. It then builds per-entry
 * services from that param: a sub-entry check, an optional base-set check, the duration
 * calculation and, unless only the duration is wanted, a remaining-time check. Errors from all
 * steps are merged into one BillValidationResult, so a failing entry does not stop later entries
 * from being checked.
 */
package kd.wtc.wtabm.business.validation;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.validation.service.VaApplyTimeCalculateService;
import kd.wtc.wtabm.business.validation.service.VaApplyTimeCheckService;
import kd.wtc.wtabm.business.validation.service.VaSubEntryService;
import kd.wtc.wtabm.business.validation.service.VaValidationService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillBaseSetEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * description: 请假单校验校验
 *
 *
 */
public class VaApplyTimeValidation extends AbstractBillValidation {

    public static VaApplyTimeValidation newInstance(){
        return new VaApplyTimeValidation();
    }

    @Override
    protected BillResponse doValidate(){
        return BillResponse.of(checkApplyTime());
    }

    /**
     * 校验请假时间
     */
    private BillValidationResult checkApplyTime() {
        BillValidationResult billValidationResult = new BillValidationResult();
        //逐单校验
        for(int dyIndex = 0; dyIndex < dyList.size(); dyIndex++){
            DynamicObject dynamicObject = dyList.get(dyIndex);
            // The date split entries are emptied for every bill before any skip, so even bills
            // that are not checked further lose their old split rows.
            if(dynamicObject.containsProperty("datesplitentry")){
                DynamicObjectCollection splitEntries = dynamicObject.getDynamicObjectCollection("datesplitentry");
                splitEntries.clear();
            }
            // Bills flagged isnotleave are skipped only when the check enum's base set is
            // VACATION; for any other base set the flag is ignored.
            if(checkEnum.getApplyBillBaseSetEnum() == ApplyBillBaseSetEnum.VACATION){
                boolean isNotLeave = dynamicObject.getBoolean("isnotleave");
                if(isNotLeave){
                    continue;
                }
            }

            //需要校验的单据
            long billId = dynamicObject.getLong("id");
            // The attendance file field name comes from checkEnum, so the same loop serves bills
            // whose file field has a different name.
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject,checkEnum.getAttfile());
            //校验入参
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for(int index = 0; index < entryEntity.size(); index++){
                DynamicObject entry = entryEntity.get(index);
                //分录状态为取消的不进行那个校验
                boolean isCanceledEntry = BillCommonService.getInstance().checkEntryCancelStatus(entry);
                // Canceled entries get no check and no new duration, so their stored values are
                // left as they are.
                if (isCanceledEntry) {

                    continue;
                }
                //记录分录的id
                long entryId = entry.getLong("id");

                // Must run before any service below is built, because each service is constructed
                // from param and so works on the entry chosen here.
                resetEntryParams(attFileBoId,dynamicObject,entry,index);
                //1.1 子校验
                VaSubEntryService vaSubEntryService = new VaSubEntryService(param);
                BillValidationResult subCheckResult = vaSubEntryService.checkSubEntryInfo(dynamicObject,entry);
                billValidationResult.merge(subCheckResult);
                //1.2 需要校验时检查基础设置
                if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)){
                    BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(param);
                    BillValidationResult result = billPlanRuleBaseService.getBaseSetDy();
                    if(!result.isSuccess()){
                        billValidationResult.merge(result);
                        continue;
                    }
                    DynamicObject baseSetDy = (DynamicObject) result.getCustomData();
                    //自定义开始方式下校验假期计算方式
                    BillResponse billResponse = checkBeforeGenerateApplyTime(baseSetDy,entry);
                    if(!billResponse.isSuccess()) {
                        billValidationResult.addEntryError(index, billId, entryId, billResponse.topErrMsg(), BillValidFailEnum.PERSONINFO);
                    }
                }
                //2 计算请假时长
                VaApplyTimeCalculateService vaApplyTimeService = new VaApplyTimeCalculateService(param);
                //3 组装关键信息
                BillApplyTimeResult timeResult = vaApplyTimeService.generateApplyTime();
                // The result is written onto the entry before the remaining-time check, so the
                // entry carries its duration even when that check fails.
                VaValidationService.setCustomEntry(entry,timeResult,checkEnum);
                //4 剩余时长校验
                if(BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init) && !onlyCalApplyTime){
                    VaApplyTimeCheckService vaApplyTimeCheckService = new VaApplyTimeCheckService(param);
                    BillValidationResult timeCheckResult = vaApplyTimeCheckService.checkApplyTime(timeResult);
                    billValidationResult.merge(timeCheckResult);
                }
            }
        }
        return billValidationResult;
    }

    /**
     * 生成申请系数前 校验
     */
    private BillResponse checkBeforeGenerateApplyTime(DynamicObject baseSetDyn, DynamicObject entryDy){
        String timeCalcType = baseSetDyn.getString("timecalctype");
        // An entry is rejected only when both conditions hold: its start method is the custom
        // range value and the base set's timecalctype is B. Any other pairing, including a blank
        // start method, returns success.
        String startMethod = entryDy.getString(checkEnum.getStartMethod());
        if(StringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)
                && StringUtils.equals(timeCalcType,"B")){
            // The type name is read through a dotted path built from checkEnum's type field, so a
            // type field named entryvacationtype gives entryvacationtype.name.
            String vaTypeName = entryDy.getString(String.join(".",checkEnum.getType(),"name"));
            ArrayList<String> msgs = Lists.newArrayList(VaKDStringHelper.checkCalcTypeFail(vaTypeName));
            return BillResponse.error("",msgs);
        }
        return BillResponse.success();
    }

}
