/*
 * Pairs an end date with its end method and turns them into the latest moment the leave covers.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.util.Date;

import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 休假结束时间：日期及结束方式
 */
public class EndTimeVo {
    private Date date;
    private String endVaMethod;

    public EndTimeVo() {
    }

    public EndTimeVo(Date date, String method) {
        this.date = date;
        this.endVaMethod = method;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getEndVaMethod() {
        return endVaMethod;
    }

    public void setEndVaMethod(String endVaMethod) {
        this.endVaMethod = endVaMethod;
    }

    /**
     * 最晚结束时间：自定义时为所填时间，其他方式为当天最后一秒
     */
    public Date getMaxEndDateTime() {
        if (date == null || WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(endVaMethod)) {
            return date;
        }
        // Any method other than CUSTOM, null included, lands here; 86399 is 24 × 3600 − 1 seconds,
        // one second short of the next day.
        return WTCDateUtils.getDate(date, 86399);
    }
}
