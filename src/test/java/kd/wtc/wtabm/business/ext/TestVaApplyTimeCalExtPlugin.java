package kd.wtc.wtabm.business.ext;

import java.math.BigDecimal;
import java.util.Collections;

import kd.sdk.wtc.wtabm.business.va.DayTimeDetail;
import kd.sdk.wtc.wtabm.business.va.OnCalVaApplyTimeEventArgs;
import kd.sdk.wtc.wtabm.business.va.VaApplyTimeCalExtPlugin;
import kd.sdk.wtc.wtabm.business.va.VaTimeResult;

/**
 * A leave-duration extension registered for the tests: for the one attendance file it serves, it
 * counts every leave as half the standard hours; for others it gives no result.
 */
public class TestVaApplyTimeCalExtPlugin implements VaApplyTimeCalExtPlugin {
    public static final long SERVED_ATT_FILE = 4242L;

    @Override
    public void onCalVaApplyTimes(OnCalVaApplyTimeEventArgs args) {
        if (args.getAttFileBoId() != SERVED_ATT_FILE) {
            return;
        }
        VaTimeResult standard = args.getStandardResult();
        BigDecimal half = standard.getValHour().divide(BigDecimal.valueOf(2));
        VaTimeResult result = new VaTimeResult(standard.getUnit(), half, standard.getValDay().divide(BigDecimal.valueOf(2)));
        DayTimeDetail day = new DayTimeDetail();
        day.setValHour(half);
        day.setValDay(result.getValDay());
        result.setDayTimeDetails(Collections.singletonList(day));
        args.setVaTimeResult(result);
    }
}
