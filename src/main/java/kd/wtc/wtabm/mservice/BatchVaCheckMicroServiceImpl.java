/*
 * Answers each of the three interface checks by handing the request to a BatchVaCheckService built
 * from that same request and returning its result unchanged. The class has no fields, so calls
 * share no state here.
 */
package kd.wtc.wtabm.mservice;

import kd.wtc.wtabm.business.vaapply.batch.BatchVaCheckService;
import kd.wtc.wtabm.common.batch.BatchVaCheckVo;
import kd.wtc.wtabm.mservice.api.IBatchVaCheckMicroService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;

/**
 * 批量休假校验微服务：每次请求由一个新的 BatchVaCheckService 校验
 */
public class BatchVaCheckMicroServiceImpl implements IBatchVaCheckMicroService {

    @Override
    public BatchBillCheckResult checkBatchVaInfo(BatchVaCheckVo batchVaCheckVo) {
        // The service object lives only for this one call.
        return new BatchVaCheckService(batchVaCheckVo).checkBatchVaInfo(batchVaCheckVo);
    }

    @Override
    public BatchBillCheckResult checkBatchApply(BatchVaCheckVo batchVaCheckVo) {
        return new BatchVaCheckService(batchVaCheckVo).checkBatchApply(batchVaCheckVo);
    }

    @Override
    public BatchBillCheckResult checkChange(BatchVaCheckVo batchVaCheckVo) {
        return new BatchVaCheckService(batchVaCheckVo).checkChange(batchVaCheckVo);
    }
}
