// Stand-in for the product's ways a bill page opens: its entries in a list, or one entry on the page.
package kd.wtc.wtbs.common.enums.bill;

public enum BillOpenStyleEnum {
    LIST("A"),
    SINGLE("B");

    private final String code;

    BillOpenStyleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
