/*
 * Serializable description of a leave type offered for selection. The full constructor fills the
 * identifying fields, the unit and the minimum apply time. The remaining time, its unit and the
 * deduction flag are filled later through setters, and the no-argument constructor leaves every
 * field at its default.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;
import java.math.BigDecimal;

public class VaTypeSelectVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private long vaTypeId;
    private String vaTypeNumber;
    private long attpolicyId;
    private long vaBaseSetId;
    private String unit;
    /**
     * May be null; the constructor stores whatever BigDecimal it is given.
     */
    private BigDecimal minApplyTime;
    /**
     * Null until setRemainTime is called, even when the object is built with the full constructor.
     */
    private BigDecimal remainTime;
    private String remainUnit;
    /**
     * False unless setDeduction(true) is called; it is read back through getIsDeduction.
     */
    private boolean deduction;

    /**
     * Leaves ids at 0, strings and amounts null and the flag false.
     */
    public VaTypeSelectVo() {
    }

    /**
     * 可选休假类型
     */
    public VaTypeSelectVo(long vaTypeId, String vaTypeNumber, long attpolicyId, long vaBaseSetId, String unit,
                          BigDecimal minApplyTime) {
        this.vaTypeId = vaTypeId;
        this.vaTypeNumber = vaTypeNumber;
        this.attpolicyId = attpolicyId;
        this.vaBaseSetId = vaBaseSetId;
        this.unit = unit;
        this.minApplyTime = minApplyTime;
    }

    public long getVaTypeId() {
        return vaTypeId;
    }

    public void setVaTypeId(long vaTypeId) {
        this.vaTypeId = vaTypeId;
    }

    public String getVaTypeNumber() {
        return vaTypeNumber;
    }

    public void setVaTypeNumber(String vaTypeNumber) {
        this.vaTypeNumber = vaTypeNumber;
    }

    public long getAttpolicyId() {
        return attpolicyId;
    }

    public void setAttpolicyId(long attpolicyId) {
        this.attpolicyId = attpolicyId;
    }

    public String getUnit() {
        return unit;
    }

    public BigDecimal getMinApplyTime() {
        return minApplyTime;
    }

    public BigDecimal getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(BigDecimal remainTime) {
        this.remainTime = remainTime;
    }

    public String getRemainUnit() {
        return remainUnit;
    }

    public void setRemainUnit(String remainUnit) {
        this.remainUnit = remainUnit;
    }

    public void setDeduction(boolean deduction) {
        this.deduction = deduction;
    }

    public boolean getIsDeduction() {
        return deduction;
    }
}
