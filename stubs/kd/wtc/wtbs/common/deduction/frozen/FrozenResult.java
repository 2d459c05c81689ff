// Stand-in for the quota engine's freeze result of one bill: failed with the first failing entry's code.
package kd.wtc.wtbs.common.deduction.frozen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class FrozenResult {
    private long id;
    private String frozenResult;
    private List<BillApplyEntryFrozenResult> billFrozenResultList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setFrozenResult(String frozenResult) {
        this.frozenResult = frozenResult;
    }

    public List<BillApplyEntryFrozenResult> getBillFrozenResultList() {
        return billFrozenResultList;
    }

    public void setBillFrozenResultList(List<BillApplyEntryFrozenResult> billFrozenResultList) {
        this.billFrozenResultList = billFrozenResultList;
    }

    private Optional<BillApplyEntryFrozenResult> firstFailure() {
        return billFrozenResultList.stream().filter(entry -> !entry.isSuccess()).findFirst();
    }

    public boolean isSuccess() {
        return !firstFailure().isPresent();
    }

    public String getErrCode() {
        return firstFailure().map(BillApplyEntryFrozenResult::getErrCode).orElse(null);
    }

    public Map<String, Object> getErrEntryRetData() {
        return firstFailure().map(BillApplyEntryFrozenResult::getErrEntryRetData).orElse(null);
    }
}
