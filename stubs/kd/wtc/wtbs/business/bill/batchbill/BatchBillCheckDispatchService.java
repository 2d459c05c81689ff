// Stand-in for the product's batch bill check dispatch: splits the bills into chunks, builds one
// request per chunk and has the named service of the chosen app check it, merging the results.
package kd.wtc.wtbs.business.bill.batchbill;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.UUID;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;

public abstract class BatchBillCheckDispatchService {
    protected String appId;
    protected String authEntityId;
    protected long orgId;
    protected String opKey;
    /** The row checked alone, -1 for the whole batch. */
    protected int checkIndex = -1;
    protected List<DynamicObject> oriBillDys = new ArrayList<>();
    protected List<DynamicObject> repeatBillDys = new ArrayList<>();
    protected long batchBillParentId;
    protected String traceId = UUID.randomUUID().toString();
    protected String bizRuleEntityNumber;
    private String invokeAppId;

    protected BatchBillCheckDispatchService(String appId, String authEntityId, long orgId) {
        this.appId = appId;
        this.authEntityId = authEntityId;
        this.orgId = orgId;
    }

    /** The app whose service checks the bills. */
    public void setInvokeAppId(String invokeAppId) {
        this.invokeAppId = invokeAppId;
    }

    protected int getChunkSize() {
        return 100;
    }

    protected abstract BatchBillCheckVo assembleBatchBillCheckVo(List<DynamicObject> checkChunkDys);

    /**
     * Calls the method of the app's service (the interface kd.wtc.[app].mservice.api.[service], its
     * implementation a Java service provider) once per chunk of oriBillDys, in-process as the
     * host's service call; a failure inside the service arrives wrapped, as from the host's call.
     */
    protected BatchBillCheckResult invokeCheckService(String serviceName, String methodName) throws Exception {
        Class<?> api = Class.forName("kd.wtc." + invokeAppId + ".mservice.api." + serviceName);
        Object service = ServiceLoader.load(api).iterator().next();
        BatchBillCheckResult result = new BatchBillCheckResult();
        for (List<DynamicObject> chunk : Lists.partition(oriBillDys, getChunkSize())) {
            BatchBillCheckVo request = assembleBatchBillCheckVo(chunk);
            Method method = api.getMethod(methodName, request.getClass());
            result.merge((BatchBillCheckResult) method.invoke(service, request));
        }
        return result;
    }
}
