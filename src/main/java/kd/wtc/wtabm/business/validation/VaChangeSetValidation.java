/*
 * Validates leave change bills, meaning those flagged ischange, by checking each of their entries
 * against the entry it changes. The change operator is initialised from the inherited check before
 * the loop, because the pre-change entries are looked up in its entry map by entryparentid. For
 * each live entry, param is reset to the original entry and its bill's attendance file.
 * VaChangeCheckService then checks the new entry, and all results are merged.
 */
package kd.wtc.wtabm.business.validation;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtabm.business.validation.service.VaChangeCheckService;
import kd.wtc.wtabm.business.validation.service.VaValidationService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * description: 请假变更校验
 *
 *
 */
public class VaChangeSetValidation extends AbstractBillValidation {

    public static VaChangeSetValidation newInstance(){
        return new VaChangeSetValidation();
    }

    @Override
    public BillResponse doValidate(){
        // Runs before checkChangeSet, which reads the entry map from check's change bill operator.
        VaValidationService.initChangeOperator(check);
        return BillResponse.of(checkChangeSet());
    }

    /**
     *  1.4 变更校验
     */
    private BillValidationResult checkChangeSet() {
        BillValidationResult billValidationResult = new BillValidationResult();
        //校验单据集合
        List<DynamicObject> changeList = dyList.stream().filter(dynamicObject ->dynamicObject.getBoolean("ischange")).collect(Collectors.toList());
        // Bills without the change flag are left out entirely; when none remain, the result is
        // empty and successful.
        if(changeList.isEmpty()){
            return billValidationResult;
        }
        //逐单校验
        for(int dyIndex = 0; dyIndex < changeList.size(); dyIndex++){
            DynamicObject dynamicObject = changeList.get(dyIndex);
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            //入参校验
            for(int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                boolean isCanceledEntry = BillCommonService.getInstance().checkEntryCancelStatus(entry);
                if (isCanceledEntry) {

                    continue;
                }
                //获取对应原请假
                long entryParentId = entry.getLong("entryparentid");
                //变更前分录
                DynamicObject entryDy = (DynamicObject) check.getChangeBillOperator().getEntryMap().get(entryParentId);
                // An entry whose entryparentid has no match in the map is skipped without any
                // error.
                if(entryDy == null){
                    continue;
                }
                //头信息
                DynamicObject parentBill = (DynamicObject) entryDy.getParent();
                long parentAttFile = WTCDynamicObjectUtils.getBaseDataId(parentBill,checkEnum.getAttfile());
                //变更校验
                resetEntryParams(parentAttFile,dynamicObject,entryDy,index);
                VaChangeCheckService vaChangeCheckService = new VaChangeCheckService(param);
                BillValidationResult result = vaChangeCheckService.checkChangeSet(entry);
                billValidationResult.merge(result);
            }
        }
        return billValidationResult;
    }

}
