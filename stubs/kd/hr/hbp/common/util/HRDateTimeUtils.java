// Stand-in for the HR platform's date helper; hands on to commons-lang3.
package kd.hr.hbp.common.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class HRDateTimeUtils {

    public static Date addDay(Date date, long days) {
        return DateUtils.addDays(date, (int) days);
    }
}
