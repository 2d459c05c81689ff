/*
 * Pairs a start date with its start method and turns them into the earliest moment the leave
 * covers, mirroring EndTimeVo.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.util.Date;

import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 休假开始时间：日期及开始方式
 */
public class StartTimeVo {
    private Date date;
    private String startVaMethod;

    public StartTimeVo() {
    }

    public StartTimeVo(Date date, String method) {
        this.date = date;
        this.startVaMethod = method;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getStartVaMethod() {
        return startVaMethod;
    }

    public void setStartVaMethod(String startVaMethod) {
        this.startVaMethod = startVaMethod;
    }

    /**
     * 最早开始时间：自定义时为所填时间，其他方式为当天零点
     */
    public Date getMinStartDateTime() {
        if (date == null || WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startVaMethod)) {
            return date;
        }
        // Any method other than CUSTOM, null included, lands here, so a start of 2026-03-03 10:00
        // with a non-custom method counts from 2026-03-03 00:00.
        return WTCDateUtils.getZeroDate(date);
    }
}
