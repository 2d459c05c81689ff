// Stand-in for the product's change bills: the field that marks a bill as cancelling its original.
package kd.wtc.wtbs.common.enums;

public enum WTCBillChangeEnum {
    VACATION("iscancel");

    private final String cancelKey;

    WTCBillChangeEnum(String cancelKey) {
        this.cancelKey = cancelKey;
    }

    public String getCancelKey() {
        return cancelKey;
    }

    /** The field of a change bill holding its original's id. */
    public String getPARENT() {
        return "parentid";
    }
}
