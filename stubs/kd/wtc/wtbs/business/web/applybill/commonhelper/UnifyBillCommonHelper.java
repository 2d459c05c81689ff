// Stand-in for the product's history-version helper: versions of a base data ("boid") are rows
// in force from "bsed" to "bsled" (both days included; no "bsled" means open-ended).
package kd.wtc.wtbs.business.web.applybill.commonhelper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class UnifyBillCommonHelper {

    /** The versions of the base data that are in force on some day from the start to the end. */
    public static DynamicObject[] getAllSeqHisDys(String entityName, Date startDate, Date endDate, Set<Long> boIds) {
        DynamicObject[] versions = new HRBaseServiceHelper(entityName).query(new QFilter[] {new QFilter("boid", "in", boIds)});
        return Arrays.stream(versions).filter(version -> !WTCDateUtils.getZeroDate(endDate).before(from(version))
                && (version.getDate("bsled") == null || !version.getDate("bsled").before(WTCDateUtils.getZeroDate(startDate))))
                .toArray(DynamicObject[]::new);
    }

    /** The version of the base data in force on the date's day, or null. */
    public static DynamicObject getSeqHisDyByDate(long boId, Date date, List<DynamicObject> versions) {
        if (versions == null) {
            return null;
        }
        Date day = WTCDateUtils.getZeroDate(date);
        return versions.stream().filter(version -> version.getLong("boid") == boId && !day.before(from(version))
                && (version.getDate("bsled") == null || !day.after(version.getDate("bsled"))))
                .findFirst().orElse(null);
    }

    private static Date from(DynamicObject version) {
        return version.getDate("bsed") == null ? new Date(Long.MIN_VALUE) : version.getDate("bsed");
    }
}
