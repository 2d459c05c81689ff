// Stand-in for the SDK's special-leave extension point: the time ranges of a custom lactation method.
package kd.sdk.wtc.wtabm.business.va;

public interface SpecialVaExtPlugin {
    void onCreateSubEntry(OnCreateSubEntryEventArgs args);
}
