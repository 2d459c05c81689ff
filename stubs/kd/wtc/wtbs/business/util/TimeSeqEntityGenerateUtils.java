// Stand-in for the product's history-version lookup by dates.
package kd.wtc.wtbs.business.util;

import java.time.LocalDate;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class TimeSeqEntityGenerateUtils {

    public static DynamicObject[] getHisDyArr(String entityName, Set<Long> boIds, LocalDate startDate, LocalDate endDate) {
        return UnifyBillCommonHelper.getAllSeqHisDys(entityName, WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate), boIds);
    }
}
