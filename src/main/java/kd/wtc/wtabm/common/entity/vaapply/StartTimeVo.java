package kd.wtc.wtabm.common.entity.vaapply;

import java.util.Date;

import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 休假开始时间：日期及开始方式
 */
public class StartTimeVo {
    private final Date date;
    private final String method;

    public StartTimeVo(Date date, String method) {
        this.date = date;
        this.method = method;
    }

    public Date getDate() {
        return date;
    }

    public String getMethod() {
        return method;
    }

    /**
     * 最早开始时间：自定义时为所填时间，其他方式为当天零点
     */
    public Date getMinStartDateTime() {
        if (date == null || WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method)) {
            return date;
        }
        return WTCDateUtils.getZeroDate(date);
    }
}
