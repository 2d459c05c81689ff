// Stand-in for the product's application-date limit query of one entry: its base setting, file,
// employee, bill and the days to check.
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BillServiceBaseNewSetInfo {
    private DynamicObject baseSetDy;
    private long attFileBoId;
    private long employeeBoId;
    private List<LocalDate> checkDates;
    private DynamicObject billDy;

    public DynamicObject getBaseSetDy() {
        return baseSetDy;
    }

    public void setBaseSetDy(DynamicObject baseSetDy) {
        this.baseSetDy = baseSetDy;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setEmployeeBoId(long employeeBoId) {
        this.employeeBoId = employeeBoId;
    }

    public List<LocalDate> getCheckDates() {
        return checkDates;
    }

    public void setCheckDates(List<LocalDate> checkDates) {
        this.checkDates = checkDates;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }
}
