// Stand-in for the product's bill check engine over a list of bills: checkAll runs the checks in a
// fixed order and stops at the first that fails; refresh recomputes each entry's details and
// duration without checking. The leave checker fills in the steps.
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public abstract class BillCheckService {
    protected final BillValidationParams validationParams = new BillValidationParams();
    private final ApplyBillCheckEnum checkEnum;
    private final List<DynamicObject> dyList;
    private final UnifyBillApplyAttr billApplyAttr;
    private final WtcAbstractUnityBillOperator check;

    /** A null operator is built from the bills by initContext. */
    protected BillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList,
                               WtcAbstractUnityBillOperator operator, UnifyBillApplyAttr applyAttr) {
        this.checkEnum = checkEnum;
        this.dyList = dyList;
        this.billApplyAttr = applyAttr;
        this.check = operator == null ? initContext(dyList, applyAttr) : operator;
        validationParams.setDyList(dyList);
        validationParams.setCheckEnum(checkEnum);
        validationParams.setCheck(check);
        validationParams.setApplyAttr(applyAttr);
        validationParams.setUnifyBillEnum(unifyBillEnum);
    }

    /** The bills as a bill operation's bills: id, attendance file, and each entry's dates, type and methods. */
    public static List<UnifyBillApplyInitInfo> createUnifyBillApplyInfo(List<DynamicObject> dyList, ApplyBillCheckEnum checkEnum) {
        List<UnifyBillApplyInitInfo> infos = new ArrayList<>(dyList.size());
        for (DynamicObject billDy : dyList) {
            DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");
            List<UnifyBillApplyServiceEntryInitInfo> entryInfos = new ArrayList<>(entries.size());
            for (int index = 0; index < entries.size(); index++) {
                DynamicObject entry = entries.get(index);
                UnifyBillApplyServiceEntryInitInfo entryInfo = new UnifyBillApplyServiceEntryInitInfo(entry.getDate(checkEnum.getStartDate()),
                        entry.getDate(checkEnum.getEndDate()), entry.getLong(checkEnum.getType() + ".id"));
                entryInfo.setEntryId(entry.getLong("id"));
                entryInfo.setEntryIndex(index);
                entryInfo.setEntryKey("entryentity");
                entryInfo.setBillEntryDy(entry);
                entryInfo.setExpandInfo(new UnifyBillExpandInfo(entry.getString(checkEnum.getStartMethod()), entry.getString(checkEnum.getEndMethod())));
                entryInfos.add(entryInfo);
            }
            UnifyBillApplyInitInfo info = new UnifyBillApplyInitInfo(billDy.getPkValue(), billDy.getLong(checkEnum.getAttfile() + ".id"), entryInfos);
            info.setBillDy(billDy);
            infos.add(info);
        }
        return infos;
    }

    protected abstract WtcAbstractUnityBillOperator initContext(List<DynamicObject> dyList, UnifyBillApplyAttr attr);

    protected abstract HRBaseServiceHelper getBaseServiceHelper();

    public WtcAbstractUnityBillOperator getCheck() {
        return check;
    }

    public WtcAbstractUnityBillOperator getAutoOperator() {
        return check;
    }

    public ApplyBillCheckEnum getCheckEnum() {
        return checkEnum;
    }

    public List<DynamicObject> getDyList() {
        return dyList;
    }

    public UnifyBillApplyAttr getBillApplyAttr() {
        return billApplyAttr;
    }

    /** The checks in order, the first failure ending the run. */
    public BillResponse checkAll() {
        List<Supplier<BillResponse>> steps = new ArrayList<>();
        steps.add(this::checkEmployeeInfo);
        steps.add(this::checkMustInput);
        steps.add(this::checkAdviceAndAfter);
        steps.add(this::checkLactation);
        steps.add(this::checkChangeSet);
        steps.add(this::checkBillRepeat);
        steps.add(this::checkApplyTime);
        steps.add(this::checkVaBiz);
        steps.add(() -> validateBatchAdminOrg(validationParams));
        for (Supplier<BillResponse> step : steps) {
            BillResponse response = step.get();
            if (!response.isSuccess()) {
                return response;
            }
        }
        return BillResponse.success();
    }

    /** Each entry's details and duration made again, entry by entry; the first failing detail check is returned. */
    public BillResponse refresh() {
        BillResponse result = BillResponse.success();
        for (DynamicObject billDy : dyList) {
            DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entries.size(); index++) {
                DynamicObject entry = entries.get(index);
                BillEntityCheckService checkService = getBillEntityCheckService(entry,
                        new UnifyBillEntityCheckContext(billDy, entry, index, "entryentity"));
                BillResponse subEntry = checkSubEntryInfo(billDy, entry, checkService);
                if (!subEntry.isSuccess() && result.isSuccess()) {
                    result = subEntry;
                }
                setCustomEntry(entry, checkService.generateApplyTime());
            }
        }
        return result;
    }

    /**
     * Sets each entry's own date ("owndate"): for a custom time range, the roster day whose shift
     * holds its start (the start's day or the day before, for a night shift); otherwise its end day.
     */
    public BillResponse checkRoster() {
        for (DynamicObject billDy : dyList) {
            long attFileBoId = billDy.getLong(checkEnum.getAttfile() + ".id");
            for (DynamicObject entry : billDy.getDynamicObjectCollection("entryentity")) {
                Date start = entry.getDate(checkEnum.getStartDate());
                Date end = entry.getDate(checkEnum.getEndDate());
                if (start == null || end == null) {
                    continue;
                }
                Date ownDate = WTCDateUtils.getZeroDate(end);
                if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(entry.getString(checkEnum.getStartMethod()))) {
                    ownDate = WTCDateUtils.getZeroDate(start);
                    for (Tuple<DutyShift, Shift> duty : check.getDutyShiftsRange(attFileBoId, WTCDateUtils.addDays(start, -1), start)) {
                        Date day = duty.item1.getRosterDate();
                        if (!start.before(ShiftParseUtil.getRosterStartDate(duty.item2, day, null))
                                && start.before(ShiftParseUtil.getRosterEndDate(duty.item2, day))) {
                            ownDate = WTCDateUtils.getZeroDate(day);
                        }
                    }
                }
                entry.set(checkEnum.getOwndate(), ownDate);
            }
        }
        return BillResponse.success();
    }

    protected BillResponse checkEmployeeInfo() {
        return BillResponse.success();
    }

    protected BillResponse checkMustInput() {
        return BillResponse.success();
    }

    protected BillResponse checkAdviceAndAfter() {
        return BillResponse.success();
    }

    protected BillResponse checkLactation() {
        return BillResponse.success();
    }

    protected BillResponse checkChangeSet() {
        return BillResponse.success();
    }

    protected BillResponse checkBillRepeat() {
        return BillResponse.success();
    }

    protected BillResponse checkStagingBillRepeat() {
        return BillResponse.success();
    }

    protected BillResponse checkHisBillRepeat(List<DynamicObject> dyList) {
        return BillResponse.success();
    }

    protected BillResponse checkApplyTime() {
        return BillResponse.success();
    }

    /** The business checks of the bill type. */
    protected BillResponse checkVaBiz() {
        return BillResponse.success();
    }

    protected BillResponse validateBatchAdminOrg(BillValidationParams validationParams) {
        return BillResponse.success();
    }

    protected BillResponse checkSubEntryInfo(DynamicObject billDyn, DynamicObject row, BillEntityCheckService checkService) {
        return BillResponse.success();
    }

    protected abstract void setCustomEntry(DynamicObject entry, BillApplyTimeResult timeResult);

    protected abstract BillEntityCheckService getBillEntityCheckService(DynamicObject entryPageDyn, UnifyBillEntityCheckContext info);

    protected abstract BillEntityCheckService getBillEntityCheckService(Long attfileBo, DynamicObject entryPageDyn, UnifyBillEnum unifyBillEnum,
                                                                        ApplyBillCheckEnum checkEnum, String attFileF7AuthEntity);
}
