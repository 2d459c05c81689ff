// Stand-in for the product's generic application-date check of bills: outside batches, every day of
// an entry must lie in its base setting's window ahead ("isahead") or after the fact ("isrepair").
package kd.wtc.wtbs.business.web.applybill.validation;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillAdviceAndAfterValidation extends AbstractBillValidation {

    public static BillAdviceAndAfterValidation newInstance() {
        return new BillAdviceAndAfterValidation();
    }

    @Override
    protected BillResponse doValidate() {
        BillValidationResult result = new BillValidationResult();
        if (isFromBatch) {
            return BillResponse.of(result);
        }
        Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> limits = new EnumMap<>(BillAdvanceAfterEnum.class);
        limits.put(BillAdvanceAfterEnum.ADVANCE, fields("aheadperiod", "maxaheadtime_real", "isahead"));
        limits.put(BillAdvanceAfterEnum.AFTER, fields("repairperiod", "maxrepairtime_real", "isrepair"));
        List<BillServiceBaseNewSetInfo> queries = new ArrayList<>();
        List<Integer> rows = new ArrayList<>();
        for (DynamicObject bill : dyList) {
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entries.size(); index++) {
                DynamicObject entry = entries.get(index);
                resetEntryParams(bill.getLong(checkEnum.getAttfile() + ".id"), bill, entry, index);
                DynamicObject baseSet = (DynamicObject) new BillPlanRuleBaseService(param).getBaseSetDy().getCustomData();
                if (baseSet == null || !baseSet.getBoolean("isahead") && !baseSet.getBoolean("isrepair")) {
                    continue;
                }
                BillServiceBaseNewSetInfo query = new BillServiceBaseNewSetInfo();
                query.setBaseSetDy(baseSet);
                query.setBillDy(bill);
                query.setCheckDates(WTCDateUtils.getLocalDateRange(entry.getDate(checkEnum.getStartDate()), entry.getDate(checkEnum.getEndDate())));
                queries.add(query);
                rows.add(index);
            }
        }
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> answers = new BillBaseStateLessService().checkAdvanceAfter(queries, limits);
        for (int i = 0; i < queries.size(); i++) {
            if (!answers.get(BillAdvanceAfterEnum.ADVANCE).get(i).isPassCheck() && !answers.get(BillAdvanceAfterEnum.AFTER).get(i).isPassCheck()) {
                DynamicObject bill = queries.get(i).getBillDy();
                DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(rows.get(i));
                result.addEntryError(rows.get(i), bill.getLong("id"), entry.getLong("id"), ResManager.loadKDString(
                        "申请日期不在可提前或延后申请的范围内。", "BillAdviceAndAfterValidation_0", "wtc-wtbs-business"),
                        BillValidFailEnum.MAX_LIMIT_ADVANCE);
            }
        }
        return BillResponse.of(result);
    }

    private static Map<BillAdvanceAfterFieldEnum, String> fields(String unit, String offset, String ctrl) {
        Map<BillAdvanceAfterFieldEnum, String> fields = new HashMap<>();
        fields.put(BillAdvanceAfterFieldEnum.UNIT, unit);
        fields.put(BillAdvanceAfterFieldEnum.OFFSET, offset);
        fields.put(BillAdvanceAfterFieldEnum.CTRL, ctrl);
        return fields;
    }
}
