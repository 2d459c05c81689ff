// Stand-in for the product's fields of a leave base setting: where it keeps the minimum apply time and its unit.
package kd.wtc.wtbs.common.enums;

public enum ApplyBillBaseSetEnum {
    VACATION;

    public String getMinApplyTime() {
        return "minholidaytime";
    }

    public String getUnit() {
        return "unit";
    }
}
