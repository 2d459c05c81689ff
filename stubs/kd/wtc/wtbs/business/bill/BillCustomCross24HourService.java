// Stand-in for the product's rest-day windows: a rest day without plan rests from the day's start,
// at the second the parameters set, for 24 hours.
package kd.wtc.wtbs.business.bill;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillCustomCross24HourService {

    public static Tuple<Date, Date> getOffNoPlanTimeRange(Cross24HourParams params, Date rosterDate) {
        Date start = WTCDateUtils.getDate(rosterDate, params.getDayStartSecond());
        return new Tuple<>(start, WTCDateUtils.addDays(start, 1));
    }

    /** When a rest day starts, in seconds of the day. */
    public static class Cross24HourParams {
        private final int dayStartSecond;

        public Cross24HourParams(int dayStartSecond) {
            this.dayStartSecond = dayStartSecond;
        }

        public int getDayStartSecond() {
            return dayStartSecond;
        }
    }
}
