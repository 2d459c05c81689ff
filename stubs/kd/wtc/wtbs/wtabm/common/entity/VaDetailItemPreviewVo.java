// Stand-in for the product's leave detail time range of one day (a row of the detail entry).
package kd.wtc.wtbs.wtabm.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;

public class VaDetailItemPreviewVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Date date;
    private long dateTypeId;
    private Date startTime;
    private Date endTime;
    private BigDecimal applyTimeHour;
    private BigDecimal applyTimeDay;
    private BigDecimal applyTimeSec;
    private String unit;
    private int rowSeq;
    private ShiftMiddleRule shiftMiddleRule;

    public Date getDate() {
        return date;
    }

    public VaDetailItemPreviewVo setDate(Date date) {
        this.date = date;
        return this;
    }

    public long getDateTypeId() {
        return dateTypeId;
    }

    public VaDetailItemPreviewVo setDateTypeId(long dateTypeId) {
        this.dateTypeId = dateTypeId;
        return this;
    }

    public Date getStartTime() {
        return startTime;
    }

    public VaDetailItemPreviewVo setStartTime(Date startTime) {
        this.startTime = startTime;
        return this;
    }

    public Date getEndTime() {
        return endTime;
    }

    public VaDetailItemPreviewVo setEndTime(Date endTime) {
        this.endTime = endTime;
        return this;
    }

    public BigDecimal getApplyTimeHour() {
        return applyTimeHour;
    }

    public VaDetailItemPreviewVo setApplyTimeHour(BigDecimal applyTimeHour) {
        this.applyTimeHour = applyTimeHour;
        return this;
    }

    public BigDecimal getApplyTimeDay() {
        return applyTimeDay;
    }

    public VaDetailItemPreviewVo setApplyTimeDay(BigDecimal applyTimeDay) {
        this.applyTimeDay = applyTimeDay;
        return this;
    }

    public BigDecimal getApplyTimeSec() {
        return applyTimeSec;
    }

    public VaDetailItemPreviewVo setApplyTimeSec(BigDecimal applyTimeSec) {
        this.applyTimeSec = applyTimeSec;
        return this;
    }

    public String getUnit() {
        return unit;
    }

    public VaDetailItemPreviewVo setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public int getRowSeq() {
        return rowSeq;
    }

    public VaDetailItemPreviewVo setRowSeq(int rowSeq) {
        this.rowSeq = rowSeq;
        return this;
    }

    public ShiftMiddleRule getShiftMiddleRule() {
        return shiftMiddleRule;
    }

    public VaDetailItemPreviewVo setShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
        this.shiftMiddleRule = shiftMiddleRule;
        return this;
    }
}
