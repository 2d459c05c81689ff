// Stand-in for the product's bill operator: matches from the store, for an attendance file, the
// leave rule (base setting) in force on each day and the duty shifts of a date range.
package kd.wtc.wtbs.business.web.applybill.operatecore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleQuery;
import kd.wtc.wtabm.business.vaplan.VaPlanQueryService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public abstract class WtcAbstractUnityBillOperator {

    /** Rules and shifts are matched by an entry's start date (false: by its end date). */
    public boolean isUseStartOrEnd() {
        return true;
    }

    /** The base setting of the leave type in force on each day from the start's day to the end's day. */
    public Map<Date, DynamicObject> getBaseSetDy(long attFileBoId, Date startDate, Date endDate, long vaTypeId) {
        Map<Date, DynamicObject> baseSets = new LinkedHashMap<>();
        VaPlanQueryService planQueryService = new VaPlanQueryService();
        for (Date day : WTCDateUtils.getDateRange(startDate, endDate)) {
            VaPlanRuleQuery query = new VaPlanRuleQuery(attFileBoId, day, vaTypeId, null, null, 0);
            Optional<DynamicObject> rule = planQueryService.getVaPlanAndRule(Collections.singletonList(query)).get(0)
                    .getRuleCalDys().stream().filter(row -> row.getLong("vatype.id") == vaTypeId).findFirst();
            if (rule.isPresent()) {
                long baseSetBoId = rule.get().getLong("vabasesetid.id");
                DynamicObject[] versions = UnifyBillCommonHelper.getAllSeqHisDys("wtp_vabaseset", day, day,
                        Collections.singleton(baseSetBoId));
                DynamicObject baseSet = UnifyBillCommonHelper.getSeqHisDyByDate(baseSetBoId, day, Arrays.asList(versions));
                if (baseSet != null) {
                    baseSets.put(day, baseSet);
                }
            }
        }
        return baseSets;
    }

    /** The attendance file's duty record and shift of each rostered day from the start's day to the end's day. */
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(long attFileBoId, Date startDate, Date endDate) {
        DutyShiftResponse response = ApplyUtil.getShift(Collections.singletonList(attFileBoId), startDate, endDate);
        List<Tuple<DutyShift, Shift>> ranges = new ArrayList<>();
        for (Date day : WTCDateUtils.getDateRange(startDate, endDate)) {
            Optional<DutyShift> duty = response.getDutyShift(attFileBoId, day);
            Optional<Shift> shift = response.getCurrShiftHis(attFileBoId, day);
            if (duty.isPresent() && shift.isPresent()) {
                ranges.add(new Tuple<>(duty.get(), shift.get()));
            }
        }
        return ranges;
    }
}
