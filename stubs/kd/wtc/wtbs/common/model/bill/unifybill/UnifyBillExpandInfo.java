// Stand-in for the product's extra entry data of a bill operation: start and end methods.
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyBillExpandInfo {
    private String startMethod;
    private String endMethod;

    public UnifyBillExpandInfo(String startMethod, String endMethod) {
        this.startMethod = startMethod;
        this.endMethod = endMethod;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }
}
