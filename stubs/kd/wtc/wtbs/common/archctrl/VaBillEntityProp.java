// Stand-in for the product's archive-control view of the leave bill: its entry and date fields.
package kd.wtc.wtbs.common.archctrl;

public class VaBillEntityProp {
    private String entryKey = "entryentity";
    private String startDateKey = "entrystartdate";
    private String endDateKey = "entryenddate";

    public String getEntryKey() {
        return entryKey;
    }

    public String getStartDateKey() {
        return startDateKey;
    }

    public String getEndDateKey() {
        return endDateKey;
    }
}
