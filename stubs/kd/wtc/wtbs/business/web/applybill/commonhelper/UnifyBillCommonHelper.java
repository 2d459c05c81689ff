// Stand-in for the product's history-version helper: versions of a base data ("boid") are rows
// in force from "bsed" to "bsled" (both days included; no "bsled" means open-ended).
package kd.wtc.wtbs.business.web.applybill.commonhelper;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class UnifyBillCommonHelper {

    /** The versions of the base data that are in force on some day from the start to the end. */
    public static DynamicObject[] getAllSeqHisDys(String entityName, Date startDate, Date endDate, Set<Long> boIds) {
        QFilter inRange = new QFilter("bsed", "<=", WTCDateUtils.getZeroDate(endDate)).and(
                new QFilter("bsled", ">=", WTCDateUtils.getZeroDate(startDate)).or(new QFilter("bsled", "=", null)));
        return new HRBaseServiceHelper(entityName).query(new QFilter[] {WTCHisServiceHelper.boQFilter(boIds), inRange});
    }

    /** The version of the base data in force on the date's day, or null. */
    public static DynamicObject getSeqHisDyByDate(long boId, Date date, List<DynamicObject> versions) {
        return versions == null ? null : WTCHisServiceHelper.getHisVersionDy(date,
                versions.stream().filter(version -> version.getLong("boid") == boId).collect(Collectors.toList()));
    }
}
