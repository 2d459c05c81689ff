/*
 * Reads the wtabm_batchvaapply entity; the private constructor makes INSTANCE the only object, and
 * its one method returns bills keyed by id.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量休假单数据服务
 */
public class BatchVaApplyHelper extends HRBaseServiceHelper {

    public static final BatchVaApplyHelper INSTANCE = new BatchVaApplyHelper();

    private BatchVaApplyHelper() {
        super("wtabm_batchvaapply");
    }

    /**
     * 按ID查询批量休假单，按ID索引
     */
    public Map<Long, DynamicObject> queryBatchVaBillByIds(Set<Long> ids, String selectProperties) {
        DynamicObject[] bills = query(selectProperties, new QFilter[] {new QFilter("id", "in", ids)});
        // Collectors.toMap gets no merge function here, so a repeated id would throw
        // IllegalStateException; ids with no bill simply have no key.
        return Arrays.stream(bills).collect(Collectors.toMap(bill -> bill.getLong("id"), Function.identity()));
    }
}
