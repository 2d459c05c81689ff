// Stand-in for the product's bill operation context: the bills handed in, the operation's attributes and
// the match results.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnifyBillInfoContext {
    private List<UnifyBillApplyInitInfo> initInfos;
    private UnifyBillApplyAttr applyAttr;
    private List<UnifyBillResult> billResult = new ArrayList<>();
    private final Map<String, Map<String, Object>> personInfoRetrievalResult = new HashMap<>();
    private final Map<String, Map<String, Object>> illegalPersonInfoRetrievalResult = new HashMap<>();

    public UnifyBillInfoContext(List<UnifyBillApplyInitInfo> initInfos, UnifyBillApplyAttr applyAttr) {
        this.initInfos = initInfos;
        this.applyAttr = applyAttr;
    }

    public List<UnifyBillApplyInitInfo> getInitInfos() {
        return initInfos;
    }

    public UnifyBillApplyAttr getApplyAttr() {
        return applyAttr;
    }

    public List<UnifyBillResult> getBillResult() {
        return billResult;
    }

    public void setBillResult(List<UnifyBillResult> billResult) {
        this.billResult = billResult;
    }

    /** The person data read for each bill row (key: bill id, entry key and row), by field path. */
    public Map<String, Map<String, Object>> getPersonInfoRetrievalResult() {
        return personInfoRetrievalResult;
    }

    /** The person data each bill row lacks, by field path. */
    public Map<String, Map<String, Object>> getIllegalPersonInfoRetrievalResult() {
        return illegalPersonInfoRetrievalResult;
    }

    /** Whether the operation asks for the pre-holiday quota check. */
    public boolean isCheckPreHoliday() {
        return applyAttr != null && applyAttr.isCheckPreHoliday();
    }
}
