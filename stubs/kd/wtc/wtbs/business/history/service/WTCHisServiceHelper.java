// Stand-in for the product's history-version helper: filters and picks the versions of base data
// ("boid") in force from "bsed" to "bsled" (both days included, no "bsled" is open-ended); a version
// is valid unless its "datastatus" is "-1" (discarded).
package kd.wtc.wtbs.business.history.service;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCHisServiceHelper {

    public static QFilter boQFilter(Collection<Long> boIds) {
        return new QFilter("boid", "in", boIds);
    }

    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "!=", "-1");
    }

    /** Base data in use: enabled ("enable" 1) and approved ("status" C). */
    public static QFilter statusValidQFilter() {
        return new QFilter("enable", "=", "1").and(new QFilter("status", "=", "C"));
    }

    /** The versions in force on the date's day. */
    public static QFilter getDateQFilter(Date date) {
        Date day = WTCDateUtils.getZeroDate(date);
        return new QFilter("bsed", "<=", day)
                .and(new QFilter("bsled", ">=", day).or(new QFilter("bsled", "=", null)));
    }

    /** The version in force on the date's day, or null. */
    public static DynamicObject getHisVersionDy(Date date, List<DynamicObject> versions) {
        QFilter inForce = getDateQFilter(date);
        return versions == null ? null : versions.stream().filter(inForce::test).findFirst().orElse(null);
    }
}
