// Stand-in for the quota engine's warnings on a freeze.
package kd.wtc.wtbs.common.deduction;

public enum QTWarnEvent {
    /** A disposable leave leaves quota unused, which will lapse. */
    disposableExtraFreeze
}
