// Stand-in for the product's batch bill check request: what a module's check service gets for one
// chunk of bills; each module's request adds its own fields.
package kd.wtc.wtbs.common.bill.batchbill;

import java.io.Serializable;

public class BatchBillCheckVo implements Serializable {
    private static final long serialVersionUID = 1L;
}
