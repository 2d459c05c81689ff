/*
 * Builds an employee's lactation records from their fertility records and a matched leave base
 * setting, one storage per fertility record. Each usable record gets the child count and birth
 * date. Its end date is the birth date plus the setting's "breasttime" months. Its daily off time
 * comes from the breast-rule row picked by child count and is rounded to the scale and mode given
 * by VaScaleUtils.
 */
package kd.wtc.wtabm.business.validation.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;

/**
 * 哺乳期相关操作工具
 *
 */
public class VaLactationUtils {

    /**
     * 生成人员可用的哺乳期集合
     *
     * @param matchBaseSet          匹配的休假基础设置
     */
    public static List<VaLactationTimeStorage> generateLactationInfoList(long employeeId, final DynamicObject matchBaseSet) {
        List<VaLactationTimeStorage> timeStorageList = new ArrayList<>();
        String queryProperty = "id,employee,birthday,childrennumber,procreatmode";
        List<DynamicObject> fertilityDyList = WTCEmployeeQuerySupport.queryFertilityMapByEmployeeBoId(employeeId, queryProperty);
        if (fertilityDyList == null || fertilityDyList.isEmpty()) {
            // With no fertility data a single blank storage is returned rather than an empty list,
            // so the result always holds at least one element.
            return Collections.singletonList(new VaLactationTimeStorage());
        }
        for (DynamicObject fertilityDy : fertilityDyList) {
            VaLactationTimeStorage timeStorage = new VaLactationTimeStorage();
            //生育明细
            int childrenNumber = fertilityDy.getInt("childrennumber");
            Date bornDate = fertilityDy.getDate("birthday");
            // Records without a child count or birthday still add a blank storage, keeping the
            // list one-to-one with the fertility records.
            if (childrenNumber == 0 || bornDate == null) {
                timeStorageList.add(timeStorage);
                continue;
            }
            timeStorage.setFetuses(childrenNumber);
            timeStorage.setBornDate(WTCDateUtils.date2Str(bornDate, "yyyy-MM-dd"));

            //计算哺乳结束日期
            LocalDate date = WTCDateUtils.toLocalDate(bornDate).plus(matchBaseSet.getInt("breasttime"), ChronoUnit.MONTHS);
            String endDateStr = WTCDateUtils.format(date);
            timeStorage.setLactationEndDate(endDateStr);
            //解析休假单位
            Optional<Tuple<BigDecimal, String>> tuple = analysisVaBaseSet(matchBaseSet, childrenNumber);
            int scale = VaScaleUtils.getScale();
            RoundingMode roundingMode = VaScaleUtils.getRoundingMode();
            // When no rule row matches, the off time of this storage is left as set by its
            // constructor.
            tuple.ifPresent(offTimeAndUnit ->
                timeStorage.setOffTimePerDay(offTimeAndUnit.item1.setScale(scale, roundingMode)));
            timeStorageList.add(timeStorage);
        }
        return timeStorageList;
    }

    /**
     * 解析匹配到的哺乳期计算规则
     *
     * @param vaBaseSet 休假方案
     * @param childrenNum 生育数-子女数
     * @return tuple
     */
    private static Optional<Tuple<BigDecimal, String>> analysisVaBaseSet(DynamicObject vaBaseSet, int childrenNum) {
        DynamicObjectCollection collection = vaBaseSet.getDynamicObjectCollection("wtp_vabasesetbreast");
        // The row is the child count minus one, capped at the last row: with three rows, one child
        // picks row 0 and five children pick row 2. A child count of 0 gives -1, and so does an
        // empty collection, which the check below rejects.
        int needRow = Math.min(collection.size() - 1, childrenNum - 1);
        if (!collection.isEmpty() && needRow != -1) {
            DynamicObject matchRow = collection.get(needRow);
            return Optional.of(new Tuple<>(matchRow.getBigDecimal("offtimeperday"), matchRow.getString("offtimeunit")));
        }
        return Optional.empty();
    }

}
