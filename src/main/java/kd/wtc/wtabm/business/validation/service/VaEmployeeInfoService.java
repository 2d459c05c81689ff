/*
 * Checks whether the employee's personal data meets the leave base setting. checkEmployeeInfo
 * returns at once when no base setting is given or its ischeckpersoninfo flag is off. Otherwise it
 * finds this entry's normal and illegal retrieval results in the shared bill info context, using a
 * key built from bill id, entry key and row index. parseEmployeeInfoResult decides pass or fail
 * from those two maps under the personcondition setting. On failure it builds one localized
 * PERSONINFO message that names the fields to maintain, worded for a self-application or for an
 * application made on someone else's behalf.
 */
package kd.wtc.wtabm.business.validation.service;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.AbstractBillService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.vacation.VaBaseSetService;

/**
 * 休假单人员资料检测
 */
public class VaEmployeeInfoService extends AbstractBillService {

    public VaEmployeeInfoService(BillValidationParams params) {
        super(params);
    }

    /**
     * 校验人员信息是否完善
     */
    public BillValidationResult checkEmployeeInfo(DynamicObject baseSetDy) {
        BillValidationResult billValidationResult = new BillValidationResult();
        if (baseSetDy == null) {
            return billValidationResult;
        }
        boolean isCheckEmployeeInfo = baseSetDy.getBoolean("ischeckpersoninfo");
        if (!isCheckEmployeeInfo) {
            //不需要校验人员信息
            return billValidationResult;
        }

        UnifyBillInfoContext infoContext = this.check.getInfoContext();
        UnifyBillEntityCheckContext checkContext = this.applyAttr.getBillEntityCheckContext();
        // Without an entity check context the lookup key cannot be built, so the entry fails with
        // a query-failure message instead of passing.
        if (checkContext == null) {
            billValidationResult.addEntryError(this.rowIndex, this.billId, this.entryId, VaKDStringHelper.queryPersonFail(), BillValidFailEnum.PERSONINFO);
            return billValidationResult;
        }
        DynamicObject billDy = checkContext.getBillDy();
        // The key identifies this bill row, so retrieval results belonging to other rows of the
        // same bill are never used for this one.
        String retrievalKey = RuleConditionCommonService.getBillEntrySeqKey(billDy.getLong("id"), checkContext.getEntryKey(), checkContext.getRowIndex());
        //正常检索结果
        Map<String, Map<String, Object>> employeeInfoRetrievalResult = infoContext.getPersonInfoRetrievalResult();
        // A row with no retrieval entry gets an empty map, and the same applies to the illegal
        // results below.
        Map<String, Object> employeeInfoRetrievalResultMap = employeeInfoRetrievalResult.getOrDefault(retrievalKey, Maps.newHashMap());
        //非法检索结果
        Map<String, Map<String, Object>> illegalResultMap = infoContext.getIllegalPersonInfoRetrievalResult();
        Map<String, Object> illegalEmployeeResultMap = illegalResultMap.getOrDefault(retrievalKey, Maps.newHashMap());

        BillValidationResult result = parseEmployeeInfoResult(baseSetDy, employeeInfoRetrievalResultMap, illegalEmployeeResultMap, billDy.getString("applytyperadio"));
        billValidationResult.merge(result);
        return billValidationResult;
    }


    private BillValidationResult parseEmployeeInfoResult(DynamicObject baseSetDy, Map<String, Object> employeeInfoRetrievalResultMap, Map<String, Object> illegalResultMap, String applyTypeRadio) {
        String employeeCondition = baseSetDy.getString("personcondition");
        boolean checkAllSuccess = WTCCollections.isEmpty(illegalResultMap);
        // Under condition A every item must be legal, meaning the illegal map is empty. Otherwise
        // the check passes when nothing is illegal or the illegal count differs from the retrieved
        // count: for example, 3 retrieved with 3 illegal fails, while 3 retrieved with 2 illegal
        // passes.
        boolean checkSuccess = checkAllSuccess || CollectionUtils.size(illegalResultMap) != CollectionUtils.size(employeeInfoRetrievalResultMap);
        // The key order of the illegal map decides the order in which field names appear in the
        // message.
        List<String> checkKeys = Lists.newArrayList(illegalResultMap.keySet());
        if (StringUtils.equals("A", employeeCondition)) {
            checkSuccess = checkAllSuccess;
        }
        WTCCollections.modifiableList(new ValidateErrorInfo[0]);
        BillValidationResult billValidationResult = new BillValidationResult();
        if (!checkSuccess) {
            String br = "";
            // The line break is used only for non-import sources, so imported bills get the
            // message on a single line.
            if (this.applyAttr.getSourceType() != BillSourceTypeEnum.IMPORT){
                br = "\n";
            }
            // 维护中文提示信息
            VaBaseSetService vaBaseSetService = new VaBaseSetService();
            // The field-path keys are mapped onto labels that itemMap already holds under numeric
            // keys, so illegal results keyed by field path can find a readable label.
            Map<String, LocaleString> itemMap = vaBaseSetService.parseVaSceneRule();
            itemMap.put("hrpi_pernontspro.marriageregistdate", itemMap.get(String.valueOf(1800047119101350912L)));
            itemMap.put("hrpi_pernontspro.beginservicedate", itemMap.get(String.valueOf(1827472773874839552L)));
            itemMap.put("hrpi_fertilityinfo.procreatmode", itemMap.get(String.valueOf(1800059372273946624L)));
            itemMap.put("hrpi_fertilityinfo.childrennumber", itemMap.get(String.valueOf(1800059470915589120L)));
            itemMap.put("hrpi_fertilityinfo.birthday", itemMap.get(String.valueOf(1800059615736517632L)));
            StringBuilder itemTipMsg = new StringBuilder();
            //多个中文提示用，顿号分隔
            String splitter = ResManager.loadKDString("、", "VaEntityCheckService_4",
                    "wtc-wtabm-business", new Object[]{});
            //加引号的中文提示
            String quotedItemPattern = ResManager.loadKDString("“{0}”", "VaEntityCheckService_13",
                    "wtc-wtabm-business", new Object[]{});
            // The separator is added before every key after the first, whether or not that key has
            // a label.
            for (int index = 0; index < checkKeys.size(); index++) {
                if (index != 0) {
                    itemTipMsg.append(splitter);
                }
                String checkKey = checkKeys.get(index);
                LocaleString localeString = itemMap.get(checkKey);
                if (localeString != null) {
                    String localeValue = localeString.getLocaleValue();
                    itemTipMsg.append(MessageFormat.format(quotedItemPattern, localeValue));
                }
            }

            String tipsMsg = null;
            // Condition A, or exactly one missing item, asks the user to maintain the listed
            // items, while several items under any other condition ask for any one of them.
            if (!StringUtils.equals("A", employeeCondition) && CollectionUtils.size(checkKeys) != 1) {
                if (CollectionUtils.size(checkKeys) > 1) {
                    tipsMsg = ResManager.loadKDString("请维护{0}之中的任意一个。", "VaEntityCheckService_15",
                            "wtc-wtabm-business", new Object[]{itemTipMsg.toString()});
                }
            } else {
                tipsMsg = ResManager.loadKDString("请维护{0}。", "VaEntityCheckService_14",
                        "wtc-wtabm-business", new Object[]{itemTipMsg.toString()});
            }
            String message = "";
            // Applytyperadio "0" points the applicant to the self-service archive, and any other
            // value tells the user to ask the person on leave to update it there.
            if (StringUtils.equals("0", applyTypeRadio)) {
                message = ResManager.loadKDString("{0}{1}可前往HR自助服务中心-我的档案维护更新个人信息或联系HR考勤员。", "VaEntityCheckService_1",
                        "wtc-wtabm-business", new Object[]{tipsMsg, br});
            } else {
                message = ResManager.loadKDString("{0}{1}可联系休假人员前往HR自助服务中心>我的档案维护更新个人信息。", "VaEntityCheckService_16",
                        "wtc-wtabm-business", new Object[]{tipsMsg, br});
            }
            billValidationResult.addEntryError(this.rowIndex, this.billId, this.entryId, message,
                BillValidFailEnum.PERSONINFO);
        }
        return billValidationResult;
    }
}
