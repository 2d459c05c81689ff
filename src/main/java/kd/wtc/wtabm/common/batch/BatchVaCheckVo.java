/*
 * Plain mutable holder for one batch leave check request, extending BatchBillCheckVo. It carries a
 * list of bills to check and a second list, forRepeatBillDys. It also carries context such as the
 * operation key, app id, auth entity, org and admin org ids, parent batch bill id, check index and
 * a business rule entity number. No method validates or copies anything, and fields stay null or
 * zero until set.
 */
package kd.wtc.wtabm.common.batch;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;

/**
 * 批量休假校验请求：一批转换后的休假单及校验所需的上下文
 */
public class BatchVaCheckVo extends BatchBillCheckVo {
    /**
     * Fixed version id for Java serialization; changing it makes earlier serialized forms fail to
     * load.
     */
    private static final long serialVersionUID = 1L;
    private List<DynamicObject> checkBillDys;
    private List<DynamicObject> forRepeatBillDys;
    private String opKey;
    private String appId;
    private String authEntityId;
    private long orgId;
    private Set<Long> adminOrgIdSet;
    private long batchBillParentId;
    private int checkIndex;
    private String traceId;
    private String bizRuleEntityNumber;

    public List<DynamicObject> getCheckBillDys() {
        return checkBillDys;
    }

    /**
     * The setters keep the caller's list or set itself, so later changes by the caller show up
     * here.
     */
    public void setCheckBillDys(List<DynamicObject> checkBillDys) {
        this.checkBillDys = checkBillDys;
    }

    public List<DynamicObject> getForRepeatBillDys() {
        return forRepeatBillDys;
    }

    public void setForRepeatBillDys(List<DynamicObject> forRepeatBillDys) {
        this.forRepeatBillDys = forRepeatBillDys;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAuthEntityId() {
        return authEntityId;
    }

    public void setAuthEntityId(String authEntityId) {
        this.authEntityId = authEntityId;
    }

    /**
     * orgId, batchBillParentId and checkIndex are primitives and read 0 when never set.
     */
    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Set<Long> getAdminOrgIdSet() {
        return adminOrgIdSet;
    }

    public void setAdminOrgIdSet(Set<Long> adminOrgIdSet) {
        this.adminOrgIdSet = adminOrgIdSet;
    }

    public long getBatchBillParentId() {
        return batchBillParentId;
    }

    public void setBatchBillParentId(long batchBillParentId) {
        this.batchBillParentId = batchBillParentId;
    }

    public int getCheckIndex() {
        return checkIndex;
    }

    public void setCheckIndex(int checkIndex) {
        this.checkIndex = checkIndex;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getBizRuleEntityNumber() {
        return bizRuleEntityNumber;
    }

    public void setBizRuleEntityNumber(String bizRuleEntityNumber) {
        this.bizRuleEntityNumber = bizRuleEntityNumber;
    }
}
