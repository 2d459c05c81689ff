// Stand-in for the SDK's special-leave request of one roster day.
package kd.sdk.wtc.wtabm.business.va;

import java.math.BigDecimal;
import java.time.LocalDate;

import kd.bos.dataentity.entity.DynamicObject;

public class SpecialVaTimeParam {
    private long attFileBoId;
    private LocalDate shiftDate;
    private BigDecimal maxVaTimeInHour;
    private DynamicObject specialVaTypeDyn;
    private long shiftVid;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public SpecialVaTimeParam setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
        return this;
    }

    public LocalDate getShiftDate() {
        return shiftDate;
    }

    public SpecialVaTimeParam setShiftDate(LocalDate shiftDate) {
        this.shiftDate = shiftDate;
        return this;
    }

    public BigDecimal getMaxVaTimeInHour() {
        return maxVaTimeInHour;
    }

    public SpecialVaTimeParam setMaxVaTimeInHour(BigDecimal maxVaTimeInHour) {
        this.maxVaTimeInHour = maxVaTimeInHour;
        return this;
    }

    public DynamicObject getSpecialVaTypeDyn() {
        return specialVaTypeDyn;
    }

    public SpecialVaTimeParam setSpecialVaTypeDyn(DynamicObject specialVaTypeDyn) {
        this.specialVaTypeDyn = specialVaTypeDyn;
        return this;
    }

    public long getShiftVid() {
        return shiftVid;
    }

    public SpecialVaTimeParam setShiftVid(long shiftVid) {
        this.shiftVid = shiftVid;
        return this;
    }
}
