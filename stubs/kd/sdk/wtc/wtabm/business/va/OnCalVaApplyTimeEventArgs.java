// Stand-in for the SDK's leave-duration extension event: whether the handler cancels the
// calculation and the result it gives instead.
package kd.sdk.wtc.wtabm.business.va;

public interface OnCalVaApplyTimeEventArgs {
    boolean isCancel();

    VaTimeResult getVaTimeResult();
}
