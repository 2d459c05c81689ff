// Stand-in for the product's states of a history version ("datastatus"): in force, discarded, or not known.
package kd.wtc.wtbs.common.enums;

public enum HisDataStatus {
    EFFECTING("1"),
    DISCARDED("-1"),
    UNKNOWN("0");

    public final String code;

    HisDataStatus(String code) {
        this.code = code;
    }
}
