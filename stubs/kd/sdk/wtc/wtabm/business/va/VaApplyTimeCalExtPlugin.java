// Stand-in for the SDK's leave-duration extension point.
package kd.sdk.wtc.wtabm.business.va;

public interface VaApplyTimeCalExtPlugin {
    void onCalVaApplyTimes(OnCalVaApplyTimeEventArgs args);
}
