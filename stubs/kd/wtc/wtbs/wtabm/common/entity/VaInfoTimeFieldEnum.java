// Stand-in for the product's lactation time slots of the leave-info form: the five slots of the page
// and the slot columns of its per-day entry, with their field keys.
package kd.wtc.wtbs.wtabm.common.entity;

public enum VaInfoTimeFieldEnum {
    TIME_FIELD_1(1, "timerange1", "timestart1", "timeend1", "applytime1", "applyday1"),
    TIME_FIELD_2(2, "timerange2", "timestart2", "timeend2", "applytime2", "applyday2"),
    TIME_FIELD_3(3, "timerange3", "timestart3", "timeend3", "applytime3", "applyday3"),
    TIME_FIELD_4(4, "timerange4", "timestart4", "timeend4", "applytime4", "applyday4"),
    TIME_FIELD_5(5, "timerange5", "timestart5", "timeend5", "applytime5", "applyday5"),
    ENTRY_TIME_FIELD_1(1, "entrytimerange1", "entrytimestart1", "entrytimeend1", "entryapplytime1", "entryapplyday1"),
    ENTRY_TIME_FIELD_2(2, "entrytimerange2", "entrytimestart2", "entrytimeend2", "entryapplytime2", "entryapplyday2"),
    ENTRY_TIME_FIELD_3(3, "entrytimerange3", "entrytimestart3", "entrytimeend3", "entryapplytime3", "entryapplyday3"),
    ENTRY_TIME_FIELD_4(4, "entrytimerange4", "entrytimestart4", "entrytimeend4", "entryapplytime4", "entryapplyday4"),
    ENTRY_TIME_FIELD_5(5, "entrytimerange5", "entrytimestart5", "entrytimeend5", "entryapplytime5", "entryapplyday5"),
    /** The entry column of a time range past the fifth. */
    TIME_FIELD_6(6, "entrytimerange6", "entrytimestart6", "entrytimeend6", "entryapplytime6", "entryapplyday6");

    public final int index;
    public final String controlKey;
    public final String startKey;
    public final String endKey;
    public final String applyTime;
    public final String applyDay;

    VaInfoTimeFieldEnum(int index, String controlKey, String startKey, String endKey, String applyTime, String applyDay) {
        this.index = index;
        this.controlKey = controlKey;
        this.startKey = startKey;
        this.endKey = endKey;
        this.applyTime = applyTime;
        this.applyDay = applyDay;
    }
}
