/*
 * Serializable holder of an available amount, its unit, the unit's name and a display text, all
 * strings fixed by the constructor; there are no setters.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;

public class VaQuotaResInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The amount is text, so callers parse it themselves if they need to calculate with it.
     */
    private String usable;
    private String unit;
    private String unitName;
    private String quotaStr;

    /**
     * 可用额度
     *
     * @param usable   可用额度数值
     * @param unit     单位
     * @param unitName 单位名称
     * @param quotaStr 展示文本
     */
    public VaQuotaResInfo(String usable, String unit, String unitName, String quotaStr) {
        this.usable = usable;
        this.unit = unit;
        this.unitName = unitName;
        this.quotaStr = quotaStr;
    }

    public String getUsable() {
        return usable;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getQuotaStr() {
        return quotaStr;
    }
}
