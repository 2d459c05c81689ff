/*
 * Mutable holder for one leave type's totals: a name, a unit string and separate day and hour
 * amounts. All are null until set, and no method computes, checks or links them.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.math.BigDecimal;

public class SummaryVaTypeVo {
    private String vaTypeName;
    private String unit;
    private BigDecimal day;
    private BigDecimal hour;

    public String getVaTypeName() {
        return vaTypeName;
    }

    public void setVaTypeName(String vaTypeName) {
        this.vaTypeName = vaTypeName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getDay() {
        return day;
    }

    public void setDay(BigDecimal day) {
        this.day = day;
    }

    public BigDecimal getHour() {
        return hour;
    }

    public void setHour(BigDecimal hour) {
        this.hour = hour;
    }
}
