// Stand-in for the SDK's leave-duration extension event: the calculation's inputs and standard
// result, and what the handler decides (cancel, or a result of its own).
package kd.sdk.wtc.wtabm.business.va;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;

public interface OnCalVaApplyTimeEventArgs {
    long getAttFileBoId();

    DynamicObject getBillEntryDyn();

    DynamicObject getMatchedBaseSet();

    VaTimeResult getStandardResult();

    Map<Date, ShiftDto> getRosterShiftDtoMap();

    SpecialVaTimeDto getSpecialVaTimeDto();

    boolean isCancel();

    void setCancel(boolean cancel);

    VaTimeResult getVaTimeResult();

    void setVaTimeResult(VaTimeResult vaTimeResult);
}
