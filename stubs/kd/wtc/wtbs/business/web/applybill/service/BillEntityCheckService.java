// Stand-in for the product's per-entry bill check service: the entry under check (a bill entry or
// a leave-info page), its operator and attributes, and the lookups and checks built on them.
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillBaseSetCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;

public class BillEntityCheckService {
    protected DynamicObject dyObject;
    protected ApplyBillCheckEnum checkEnum;
    protected boolean init;
    private long attfileBo;
    private UnifyBillEnum unifyBillEnum;
    private WtcAbstractUnityBillAutoOperator billAutoOperator;
    private boolean needCheckAttFileAuth;
    private UnifyBillApplyAttr billApplyAttr;

    /** Whole-day and half-day entries take their rules and versions from their start date (false: end date). */
    public static boolean getCheckStartOrEnd() {
        return true;
    }

    public long getAttfileBo() {
        return attfileBo;
    }

    public void setAttfileBo(long attfileBo) {
        this.attfileBo = attfileBo;
    }

    public void setUnifyBillEnum(UnifyBillEnum unifyBillEnum) {
        this.unifyBillEnum = unifyBillEnum;
    }

    public void setCheckEnum(ApplyBillCheckEnum checkEnum) {
        this.checkEnum = checkEnum;
    }

    public DynamicObject getDyObject() {
        return dyObject;
    }

    public void setDyObject(DynamicObject dyObject) {
        this.dyObject = dyObject;
    }

    public WtcAbstractUnityBillAutoOperator getBillAutoOperator() {
        return billAutoOperator;
    }

    public void setBillAutoOperator(WtcAbstractUnityBillAutoOperator billAutoOperator) {
        this.billAutoOperator = billAutoOperator;
    }

    /** Attendance-file permissions are not kept by the stand-in, so the flag is only held. */
    public void setNeedCheckAttFileAuth(boolean needCheckAttFileAuth) {
        this.needCheckAttFileAuth = needCheckAttFileAuth;
    }

    public void setBillApplyAttr(UnifyBillApplyAttr billApplyAttr) {
        this.billApplyAttr = billApplyAttr;
    }

    /** The state of the entry for the check services: its bill and row come from the attributes' entry context. */
    public BillValidationParams getBillValidationParams() {
        BillValidationParams params = new BillValidationParams();
        params.setCheck(billAutoOperator);
        params.setCheckEnum(checkEnum);
        params.setApplyAttr(billApplyAttr);
        params.setUnifyBillEnum(unifyBillEnum);
        UnifyBillEntityCheckContext context = billApplyAttr == null ? null : billApplyAttr.getBillEntityCheckContext();
        DynamicObject billDy = context == null ? null : context.getBillDy();
        params.setDyList(billDy == null ? Collections.emptyList() : Collections.singletonList(billDy));
        params.resetEntryParams(attfileBo, billDy, dyObject, context == null ? 0 : context.getRowIndex());
        return params;
    }

    /** Succeeds with the entry's base setting as custom data. */
    public BillValidationResult getBaseSetResult() {
        return new BillPlanRuleBaseService(getBillValidationParams()).getBaseSetDy();
    }

    public DynamicObject getBaseSetDy() {
        return (DynamicObject) getBaseSetResult().getCustomData();
    }

    /** The entry's leave plan row, or null. */
    public DynamicObject getMatchRule() {
        return new BillPlanRuleBaseService(getBillValidationParams()).getMatchRule();
    }

    /** Succeeds with the entry's leave plan row as custom data. */
    public BillValidationResult getMatchRuleResult() {
        return new BillBaseSetCheckService(getBillValidationParams()).getMatchRuleResult();
    }

    /** The change set the entry's plan row names, or null. */
    public DynamicObject getMatchChangeSet() {
        return billAutoOperator.getChangeSetDy(attfileBo, dyObject.getDate(checkEnum.getStartDate()), dyObject.getDate(checkEnum.getEndDate()),
                dyObject.getLong(checkEnum.getType() + ".id")).values().stream().findFirst().orElse(null);
    }

    /** The fields the entry's base setting makes required: the reason when "isreasonrequire". */
    public List<String> getMustInput() {
        List<String> mustInput = new ArrayList<>();
        DynamicObject baseSet = getBaseSetDy();
        if (baseSet != null && baseSet.getBoolean("isreasonrequire")) {
            mustInput.add(ApplyBillCheckEnum.VACATIONFORM == checkEnum ? "reasontext" : "entryreason");
        }
        return mustInput;
    }

    /** The entry's base setting and plan row are found. */
    public BillResponse checkBaseSetBaseInfo() {
        return new BillBaseSetCheckService(getBillValidationParams()).checkBaseSetBaseInfo();
    }

    /** The entry's duration: the base setting checks, the duration, and its checks; the duration is the data. */
    public BillResponse checkBaseSet() {
        BillResponse response = checkBaseSetBaseInfo();
        if (!response.isSuccess()) {
            return response;
        }
        BillApplyTimeResult timeResult = generateApplyTime();
        response = checkApplyTime(timeResult);
        return new BillResponse(response.isSuccess(), response.getMessage(), timeResult);
    }

    /** The entry's duration; the base entry service computes none. */
    public BillApplyTimeResult generateApplyTime() {
        return new BillApplyTimeResult();
    }

    /** The checks of the entry's duration; the base entry service has none. */
    public BillResponse checkApplyTime(BillApplyTimeResult applyTimeResult) {
        return BillResponse.success();
    }

    /** The generic application-date limits of the entry. */
    protected BillResponse checkAdviceAndAfter() {
        return BillResponse.success();
    }

    /** The entry as a bill operation's bill: its id (of the bill in the entry context, else 0), file and dates. */
    protected List<UnifyBillApplyInitInfo> createUnifyBillApplyInfo(DynamicObject entry) {
        UnifyBillEntityCheckContext context = billApplyAttr == null ? null : billApplyAttr.getBillEntityCheckContext();
        long billId = context == null || context.getBillDy() == null ? 0L : context.getBillDy().getLong("id");
        UnifyBillApplyServiceEntryInitInfo entryInfo = new UnifyBillApplyServiceEntryInitInfo(entry.getDate(checkEnum.getStartDate()),
                entry.getDate(checkEnum.getEndDate()), entry.getLong(checkEnum.getType() + ".id"));
        entryInfo.setEntryId(entry.getLong("id"));
        entryInfo.setEntryIndex(context == null ? 0 : context.getRowIndex());
        entryInfo.setBillEntryDy(entry);
        entryInfo.setExpandInfo(new UnifyBillExpandInfo(entry.getString(checkEnum.getStartMethod()), entry.getString(checkEnum.getEndMethod())));
        List<UnifyBillApplyInitInfo> infos = new ArrayList<>();
        infos.add(new UnifyBillApplyInitInfo(billId, attfileBo, Collections.singletonList(entryInfo)));
        return infos;
    }
}
