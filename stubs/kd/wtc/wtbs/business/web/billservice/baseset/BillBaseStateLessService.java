// Stand-in for the product's application-date limits of leave base settings: each entry's days,
// checked against today, pass when the limit is off or every day lies in its window. A PERIOD unit
// counts calendar months (the stand-in keeps no attendance periods); WEEKDAY counts Monday to Friday.
package kd.wtc.wtbs.business.web.billservice.baseset;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;

public class BillBaseStateLessService {

    /**
     * Per limit kind, one answer per query in query order. MAX_ADVANCE: no day later than the limit
     * ahead of today; ADVANCE: every day from today to the limit ahead; AFTER: every day from the
     * limit back to today.
     */
    public Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> checkAdvanceAfter(List<BillServiceBaseNewSetInfo> queries,
            Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> limitFields) {
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> result = new EnumMap<>(BillAdvanceAfterEnum.class);
        LocalDate today = LocalDate.now();
        limitFields.forEach((kind, fields) -> {
            List<BillServiceAdvAfterResp> resps = new ArrayList<>(queries.size());
            for (BillServiceBaseNewSetInfo query : queries) {
                DynamicObject baseSet = query.getBaseSetDy();
                String unit = baseSet.getString(fields.get(BillAdvanceAfterFieldEnum.UNIT));
                int limit = baseSet.getInt(fields.get(BillAdvanceAfterFieldEnum.OFFSET));
                LocalDate ahead = move(today, unit, limit);
                LocalDate back = move(today, unit, -limit);
                boolean pass = !baseSet.getBoolean(fields.get(BillAdvanceAfterFieldEnum.CTRL))
                        || query.getCheckDates().stream().allMatch(day -> !day.isAfter(ahead)
                        && (kind != BillAdvanceAfterEnum.ADVANCE || !day.isBefore(today))
                        && (kind != BillAdvanceAfterEnum.AFTER || !day.isAfter(today) && !day.isBefore(back)));
                resps.add(new BillServiceAdvAfterResp(pass, unit, limit, query.getBillDy()));
            }
            result.put(kind, resps);
        });
        return result;
    }

    private static LocalDate move(LocalDate from, String unit, int amount) {
        if (BaseSetUnitTypeEnum.MONTH.getCode().equals(unit) || BaseSetUnitTypeEnum.PERIOD.getCode().equals(unit)) {
            return from.plusMonths(amount);
        }
        if (!BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(unit)) {
            return from.plusDays(amount);
        }
        LocalDate day = from;
        for (int left = Math.abs(amount); left > 0; ) {
            day = day.plusDays(Integer.signum(amount));
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                left--;
            }
        }
        return day;
    }
}
