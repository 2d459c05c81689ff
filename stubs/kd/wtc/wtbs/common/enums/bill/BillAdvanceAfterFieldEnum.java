// Stand-in for the product's parts of an application-date limit: its unit, its size and its switch.
package kd.wtc.wtbs.common.enums.bill;

public enum BillAdvanceAfterFieldEnum {
    UNIT, OFFSET, CTRL
}
