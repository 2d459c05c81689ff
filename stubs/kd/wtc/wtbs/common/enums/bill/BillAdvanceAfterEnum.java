// Stand-in for the product's kinds of application-date limits: how far ahead a leave may be
// applied for at most, ahead, and after the fact.
package kd.wtc.wtbs.common.enums.bill;

public enum BillAdvanceAfterEnum {
    MAX_ADVANCE, ADVANCE, AFTER
}
