// Stand-in for the product's bill operation attributes: where the bills come from and what runs on them.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;

public class UnifyBillApplyAttr {
    private String appId;
    private BillSourceTypeEnum sourceType;
    private List<DynamicObject> billDys;
    private String opKey;
    private String entityNumber;
    private long orgId;
    private Set<Long> adminOrgSet;
    private boolean checkPreHoliday;
    private boolean checkWarning;
    private UnifyBillEntityCheckContext billEntityCheckContext;
    private Map<String, List<Map<String, Object>>> attachments = new HashMap<>();
    private Map<String, Object> billSystemParam = new HashMap<>();

    public UnifyBillApplyAttr() {
    }

    /** Attributes of an operation on the bill entity, authorised in the app. */
    public UnifyBillApplyAttr(String appId, String entityNumber) {
        this.appId = appId;
        this.entityNumber = entityNumber;
    }

    public BillSourceTypeEnum getSourceType() {
        return sourceType;
    }

    public void setSourceType(BillSourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Set<Long> getAdminOrgSet() {
        return adminOrgSet;
    }

    public void setAdminOrgSet(Set<Long> adminOrgSet) {
        this.adminOrgSet = adminOrgSet;
    }

    public boolean isCheckPreHoliday() {
        return checkPreHoliday;
    }

    public void setCheckPreHoliday(boolean checkPreHoliday) {
        this.checkPreHoliday = checkPreHoliday;
    }

    public void setCheckWarning(boolean checkWarning) {
        this.checkWarning = checkWarning;
    }

    public UnifyBillEntityCheckContext getBillEntityCheckContext() {
        return billEntityCheckContext;
    }

    public void setBillEntityCheckContext(UnifyBillEntityCheckContext billEntityCheckContext) {
        this.billEntityCheckContext = billEntityCheckContext;
    }

    public Map<String, List<Map<String, Object>>> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<String, List<Map<String, Object>>> attachments) {
        this.attachments = attachments;
    }

    public Map<String, Object> getBillSystemParam() {
        return billSystemParam;
    }
}
