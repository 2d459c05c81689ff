// Stand-in for the product's bill constants: the statuses of bills in approval ("B") or approved ("C").
package kd.wtc.wtbs.common.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface WTCBillConstans {
    List<String> AUDIT_IN_WAY_STATUS = Collections.unmodifiableList(Arrays.asList("B", "C"));
}
