// Stand-in for the product's apply bills checked by the bill framework: the entry field names of the
// leave bill and of the leave-info form, and where the base setting and change set keep theirs.
package kd.wtc.wtbs.common.enums;

public enum ApplyBillCheckEnum {
    VACATION("entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod", "entryvacationtype", "owndate",
            "entryunit", "specialvatype", "specialextjson", "specialvamethod"),
    VACATIONFORM("startdate", "enddate", "startmethod", "endmethod", "vacationtype", "owndate",
            "unit", "spvacationtype", "lactationtimejson", "valactattype");

    private final String startDate;
    private final String endDate;
    private final String startMethod;
    private final String endMethod;
    private final String type;
    private final String owndate;
    private final String unit;
    private final String specialVaType;
    private final String specialVaJson;
    private final String specialVaMethod;

    ApplyBillCheckEnum(String startDate, String endDate, String startMethod, String endMethod, String type,
                       String owndate, String unit, String specialVaType, String specialVaJson, String specialVaMethod) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.startMethod = startMethod;
        this.endMethod = endMethod;
        this.type = type;
        this.owndate = owndate;
        this.unit = unit;
        this.specialVaType = specialVaType;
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

    /** The field holding the entry's special leave type. */
    public String getSpecialVaType() {
        return specialVaType;
    }

    public String getSpecialVaJson() {
        return specialVaJson;
    }

    public String getSpecialVaMethod() {
        return specialVaMethod;
    }

    public String getAttfile() {
        return "attfile";
    }

    public ApplyBillBaseSetEnum getApplyBillBaseSetEnum() {
        return ApplyBillBaseSetEnum.VACATION;
    }

    public ApplyBillChangeSetEnum getApplyBillChangeSetEnum() {
        return ApplyBillChangeSetEnum.VACATION;
    }

    /** Where a change set keeps whether time and type may change, how, and the types allowed. */
    public enum ApplyBillChangeSetEnum {
        VACATION;

        public String getIschangetime() {
            return "ischangetime";
        }

        public String getIstypechange() {
            return "iscloudchangetype";
        }

        public String getBgtimetype() {
            return "bgtimetype";
        }

        public String getEntryentity() {
            return "entryentity";
        }

        public String getType() {
            return "votypenumber";
        }
    }
}
