// Stand-in for the product's apply bills checked by the bill framework: the entry field names of each.
package kd.wtc.wtbs.common.enums;

public enum ApplyBillCheckEnum {
    VACATION("entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod", "entryvacationtype", "owndate",
            "entryunit", "specialextjson", "specialvamethod");

    private final String startDate;
    private final String endDate;
    private final String startMethod;
    private final String endMethod;
    private final String type;
    private final String owndate;
    private final String unit;
    private final String specialVaJson;
    private final String specialVaMethod;

    ApplyBillCheckEnum(String startDate, String endDate, String startMethod, String endMethod, String type,
                       String owndate, String unit, String specialVaJson, String specialVaMethod) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.startMethod = startMethod;
        this.endMethod = endMethod;
        this.type = type;
        this.owndate = owndate;
        this.unit = unit;
        this.specialVaJson = specialVaJson;
        this.specialVaMethod = specialVaMethod;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public String getType() {
        return type;
    }

    public String getOwndate() {
        return owndate;
    }

    public String getUnit() {
        return unit;
    }

    public String getSpecialVaJson() {
        return specialVaJson;
    }

    public String getSpecialVaMethod() {
        return specialVaMethod;
    }
}
