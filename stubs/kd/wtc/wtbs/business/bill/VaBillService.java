// Stand-in for the product's leave bill service. The attendance calculation that an audited bill
// triggers runs on another server; the stand-in logs the bills it would send.
package kd.wtc.wtbs.business.bill;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.deduction.BillApply;

public class VaBillService {
    private static final Log LOG = LogFactory.getLog(VaBillService.class);
    private static final VaBillService INSTANCE = new VaBillService();

    public static VaBillService getInstance() {
        return INSTANCE;
    }

    public void sendBillIncrCalcMessage(List<BillApply> billApplies) {
        LOG.info("incremental calculation for bills {}", billApplies.stream().map(BillApply::getId).collect(Collectors.toList()));
    }
}
