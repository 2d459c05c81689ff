// Stand-in for the product's attendance-period limit answer: its tip. The stand-in keeps no attendance
// periods, so no answer carries one.
package kd.wtc.wtbs.common.model.billservice;

public class BillPeriodInfoResp {
    private String tipInfo;

    public String getTipInfo() {
        return tipInfo;
    }
}
