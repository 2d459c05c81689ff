// Stand-in for the host platform's time-range field control: one control over a start and an end field
// (seconds of the day), kept as a date range's are.
package kd.bos.form.field;

public class TimeRangeEdit extends DateRangeEdit {

    public TimeRangeEdit(String key, String startDateFieldKey, String endDateFieldKey) {
        super(key, startDateFieldKey, endDateFieldKey);
    }
}
