// Stand-in for the product's leave detail of one day: its time ranges and their totals.
package kd.wtc.wtbs.wtabm.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class VaDetailPreviewVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Date date;
    private long dateType;
    private BigDecimal applyTimeHour;
    private BigDecimal applyTimeDay;
    private String unit;
    private List<VaDetailItemPreviewVo> itemVos = new ArrayList<>();

    public Date getDate() {
        return date;
    }

    public VaDetailPreviewVo setDate(Date date) {
        this.date = date;
        return this;
    }

    public long getDateType() {
        return dateType;
    }

    public VaDetailPreviewVo setDateType(long dateType) {
        this.dateType = dateType;
        return this;
    }

    public BigDecimal getApplyTimeHour() {
        return applyTimeHour;
    }

    public VaDetailPreviewVo setApplyTimeHour(BigDecimal applyTimeHour) {
        this.applyTimeHour = applyTimeHour;
        return this;
    }

    public BigDecimal getApplyTimeDay() {
        return applyTimeDay;
    }

    public VaDetailPreviewVo setApplyTimeDay(BigDecimal applyTimeDay) {
        this.applyTimeDay = applyTimeDay;
        return this;
    }

    public String getUnit() {
        return unit;
    }

    public VaDetailPreviewVo setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public List<VaDetailItemPreviewVo> getItemVos() {
        return itemVos;
    }

    public VaDetailPreviewVo setItemVos(List<VaDetailItemPreviewVo> itemVos) {
        this.itemVos = itemVos;
        return this;
    }

    /** Sets the day's hours and days to the sums of its time ranges. */
    public void adjustApplyTime() {
        applyTimeHour = itemVos.stream().map(VaDetailItemPreviewVo::getApplyTimeHour).filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        applyTimeDay = itemVos.stream().map(VaDetailItemPreviewVo::getApplyTimeDay).filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
