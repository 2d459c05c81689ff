/*
 * Immutable duration of one batch leave row: the five fields are final and set only in the
 * constructor, and the getters hand them back unchanged.
 */
package kd.wtc.wtabm.common.batch;

import java.math.BigDecimal;

/**
 * 批量休假一行的休假时长：休假类型、天数、小时数及单位
 */
public class BatchVaTimeVo {
    private final long vacationTypeId;
    private final String vacationTypeName;
    private final BigDecimal vaTimeDay;
    private final BigDecimal vaTimeHour;
    private final String vaTimeUnit;

    /**
     * No argument is checked, so null names, amounts or units pass straight through to the
     * getters.
     */
    public BatchVaTimeVo(long vacationTypeId, String vacationTypeName, BigDecimal vaTimeDay, BigDecimal vaTimeHour,
                         String vaTimeUnit) {
        this.vacationTypeId = vacationTypeId;
        this.vacationTypeName = vacationTypeName;
        this.vaTimeDay = vaTimeDay;
        this.vaTimeHour = vaTimeHour;
        this.vaTimeUnit = vaTimeUnit;
    }

    public String getVacationTypeName() {
        return vacationTypeName;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public String getVaTimeUnit() {
        return vaTimeUnit;
    }
}
