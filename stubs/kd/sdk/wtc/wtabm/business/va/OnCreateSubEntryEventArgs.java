// Stand-in for the SDK's special-leave extension event: the day's request and the time ranges the
// handler gives.
package kd.sdk.wtc.wtabm.business.va;

import java.util.List;

public class OnCreateSubEntryEventArgs {
    private final SpecialVaTimeParam param;
    private List<SpecialVaTimeDto> specialVaTimeDtoList;

    public OnCreateSubEntryEventArgs(SpecialVaTimeParam param) {
        this.param = param;
    }

    public SpecialVaTimeParam getParam() {
        return param;
    }

    public List<SpecialVaTimeDto> getSpecialVaTimeDtoList() {
        return specialVaTimeDtoList;
    }

    public void setSpecialVaTimeDtoList(List<SpecialVaTimeDto> specialVaTimeDtoList) {
        this.specialVaTimeDtoList = specialVaTimeDtoList;
    }
}
