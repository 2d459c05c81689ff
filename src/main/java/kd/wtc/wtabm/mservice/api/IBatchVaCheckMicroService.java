/*
 * Contract for three checks on a batch leave request; each takes a BatchVaCheckVo and answers with
 * a BatchBillCheckResult.
 */
package kd.wtc.wtabm.mservice.api;

import kd.wtc.wtabm.common.batch.BatchVaCheckVo;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;

/**
 * 批量休假校验微服务，由 BatchVaCheckDispatchService 分批调用
 */
public interface IBatchVaCheckMicroService {

    BatchBillCheckResult checkBatchVaInfo(BatchVaCheckVo batchVaCheckVo);

    BatchBillCheckResult checkBatchApply(BatchVaCheckVo batchVaCheckVo);

    BatchBillCheckResult checkChange(BatchVaCheckVo batchVaCheckVo);
}
