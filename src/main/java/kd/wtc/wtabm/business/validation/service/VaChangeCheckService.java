/*
 * Validates a changed leave entry against the leave change configuration. checkChangeSet reads the
 * original entry (entryDy, through checkEnum) and the new entry (through its own field enum) and
 * compares them. If nothing differs it returns an empty result. Otherwise it asks the change
 * operator for rule and change-set data over the original period and type, judges time edits by
 * the change set's ischangetime/bgtimetype flags and the shift boundaries, and judges type edits
 * by the change set's allowed-type entries. Every failure is added to the result as a CHANGESET
 * entry error, and specialExtJsonTimeChanged feeds the special-leave JSON time slots into the
 * change detection.
 */
package kd.wtc.wtabm.business.validation.service;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.AbstractBillService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillShiftValidationUtills;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;

/**
 * 休假单变更校验服务类
 */
public class VaChangeCheckService extends AbstractBillService {

    public VaChangeCheckService(BillValidationParams params) {
        super(params);
    }

    /**
     * 根据休假变更配置校验变更后的分录
     */
    public BillValidationResult checkChangeSet(DynamicObject newEntryDy) {
        // Uses the dedicated change bill operator when one is set and falls back to this.check
        // otherwise, so the rule, change-set and shift lookups below all go through the same
        // operator.
        WtcAbstractUnityBillOperator changeOperator = this.check.getChangeBillOperator() == null ? this.check : this.check.getChangeBillOperator();
        BillValidationResult billValidationResult = new BillValidationResult();
        String newEntryName = newEntryDy.getDynamicObjectType().getName();
        // Entries of type wtabm_vainfo or wtabm_vainfosingle are read with VACATIONFORM field
        // keys, while any other entry type is read with this.checkEnum, the same keys used for the
        // original entry.
        ApplyBillCheckEnum newEntryCheckEnum = StringUtils.equalsAny(newEntryName, "wtabm_vainfo", "wtabm_vainfosingle") ? ApplyBillCheckEnum.VACATIONFORM : this.checkEnum;

        // Plain Date copies are built from getTime(), so the compareTo checks below compare
        // millisecond instants of the original and new entries.
        Date startDate = new Date(this.entryDy.getDate(this.checkEnum.getStartDate()).getTime());
        Date endDate = new Date(this.entryDy.getDate(this.checkEnum.getEndDate()).getTime());
        String startMethod = this.entryDy.getString(this.checkEnum.getStartMethod());
        String endMethod = this.entryDy.getString(this.checkEnum.getEndMethod());
        Date newStart = new Date(newEntryDy.getDate(newEntryCheckEnum.getStartDate()).getTime());
        Date newEnd = new Date(newEntryDy.getDate(newEntryCheckEnum.getEndDate()).getTime());
        String newStartMethod = newEntryDy.getString(newEntryCheckEnum.getStartMethod());
        String newEndMethod = newEntryDy.getString(newEntryCheckEnum.getEndMethod());
        // Leave types and special leave methods are compared by base-data id, so pointing at a
        // different base-data record counts as a change even if the names match.
        long type = WTCDynamicObjectUtils.getBaseDataId(this.entryDy, this.checkEnum.getType());
        long newType = WTCDynamicObjectUtils.getBaseDataId(newEntryDy, newEntryCheckEnum.getType());
        String newTypeName = newEntryDy.getLocaleString(newEntryCheckEnum.getType() + ".name").getLocaleValue();
        long specialVaMethodId = WTCDynamicObjectUtils.getBaseDataId(this.entryDy, this.checkEnum.getSpecialVaMethod());
        long newSpecialVaMethodId = WTCDynamicObjectUtils.getBaseDataId(newEntryDy, newEntryCheckEnum.getSpecialVaMethod());
        String specialExtJson = this.entryDy.getString(this.checkEnum.getSpecialVaJson());
        String newSpecialExtJson = newEntryDy.getString(newEntryCheckEnum.getSpecialVaJson());
        // When both JSON strings parse to null this gives false, and when only one side parses it
        // gives true.
        boolean timeChanged = specialExtJsonTimeChanged(specialExtJson, newSpecialExtJson);

        String reason = this.entryDy.getString("entryreason");
        // A new entry read with VACATION keys keeps its reason in entryreason, while every other
        // field set, VACATIONFORM included, reads reasontext; the original entry always uses
        // entryreason.
        String reasonKey = newEntryCheckEnum == ApplyBillCheckEnum.VACATION ? "entryreason" : "reasontext";
        String newReason = newEntryDy.getString(reasonKey);

        // 发生变更才需要校验
        boolean hasChanged = startDate.compareTo(newStart) != 0 || endDate.compareTo(newEnd) != 0
                || newType != type || !StringUtils.equals(startMethod, newStartMethod)
                || !StringUtils.equals(endMethod, newEndMethod)
                || specialVaMethodId != newSpecialVaMethodId || !StringUtils.equals(reason, newReason) || timeChanged;
        // Any single difference in dates, methods, type, special method, reason or special time
        // slots forces the full check, so editing only the reason still needs a rule and a change
        // set to exist.
        if (!hasChanged) {
            LOG.info("未检测到变更信息，变更校验通过，newEntryDy.pkValue:{}", newEntryDy.getPkValue());
            return billValidationResult;
        }

        // Rules are looked up for the original period and type, not the new ones, and finding no
        // rule blocks the change outright.
        Map<Date, DynamicObject> ruleCalDyMap = changeOperator.getRuleCalDy(attFileBoId, startDate, endDate, type);
        if (MapUtils.isEmpty(ruleCalDyMap)) {
            String failMsg = VaKDStringHelper.notFindRuleCantChange(unifyBillEnum.getDescriptionStr());
            billValidationResult.addEntryError(rowIndex, this.billId, this.entryId, failMsg, BillValidFailEnum.CHANGESET);
            return billValidationResult;
        }

        // The change set is also keyed on the original period and type, and having none means the
        // entry may not be changed at all (else branch below).
        Map<Date, DynamicObject> changeSetDyMap = changeOperator.getChangeSetDy(attFileBoId, startDate, endDate, type);
        if (MapUtils.isNotEmpty(changeSetDyMap)) {
            Iterator<Map.Entry<Date, DynamicObject>> changeSetIterator = changeSetDyMap.entrySet().iterator();
            // Only the first entry that the map's iteration yields is consulted, whatever other
            // dates the map holds.
            DynamicObject changeSetDy = changeSetIterator.next().getValue();
            if (Objects.nonNull(changeSetDy)) {
                LOG.info("找到休假变更配置：{}", changeSetDy.getPkValue());
                // Both flags are read with the field keys of the original entry's change-set enum,
                // not the new entry's.
                boolean ischangetime = changeSetDy.getBoolean(this.checkEnum.getApplyBillChangeSetEnum().getIschangetime());
                boolean istypechange = changeSetDy.getBoolean(this.checkEnum.getApplyBillChangeSetEnum().getIstypechange());
                if (ischangetime) {
                    String bgtimetype = changeSetDy.getString(this.checkEnum.getApplyBillChangeSetEnum().getBgtimetype());
                    // Shifts are taken over the original range, and only its first and last shifts
                    // feed the start/end boundary checks.
                    Map<Date, Shift> shiftMap = changeOperator.getShift(attFileBoId, startDate, endDate);
                    Shift firstDateShift = BillValidationUtils.getfirstShift(shiftMap);
                    Shift lastDateShift = BillValidationUtils.getlastShift(shiftMap);
                    BillShiftValidationUtills shiftValidationUtils = new BillShiftValidationUtills(firstDateShift, lastDateShift);
                    // Only bgtimetype "A" applies the boundary checks, and an error is added if
                    // either check returns true; other bgtimetype values add no time error here.
                    if (HRStringUtils.equals(bgtimetype, "A")
                            && (shiftValidationUtils.checkStartNotBefore(startDate, startMethod, newStart, newStartMethod)
                            || shiftValidationUtils.checkEndNotAfter(endDate, endMethod, newEnd, newEndMethod))) {
                        LOG.info("endDate:{}, endMethod:{}, newEnd:{}, newEndMethod:{}", endDate, endMethod, newEnd, newEndMethod);
                        String failMsg = VaKDStringHelper.changedOverTimePeriod(unifyBillEnum.getDescriptionStr());
                        billValidationResult.addEntryError(rowIndex, this.billId, this.entryId, failMsg, BillValidFailEnum.CHANGESET);
                    }
                } else if (startDate.compareTo(newStart) != 0 || endDate.compareTo(newEnd) != 0
                        || !HRStringUtils.equals(newStartMethod, startMethod)
                        || !HRStringUtils.equals(newEndMethod, endMethod)) {
                    LOG.info("发生变更");
                    String failMsg = VaKDStringHelper.changedTimePeriod(unifyBillEnum.getDescriptionStr());
                    billValidationResult.addEntryError(rowIndex, this.billId, this.entryId, failMsg, BillValidFailEnum.CHANGESET);
                }
                // 是否允许修改休假类型
                if (istypechange) {
                    DynamicObjectCollection entryEntity = changeSetDy.getDynamicObjectCollection(this.checkEnum.getApplyBillChangeSetEnum().getEntryentity());
                    Set<Long> allowedTypeIds = entryEntity.stream().map(dynamicObject -> dynamicObject.getLong(this.checkEnum.getApplyBillChangeSetEnum().getType() + ".id")).collect(Collectors.toSet());
                    // The new type passes if the change set lists it or if it equals the original
                    // type. For example, original 10 and new 10 always passes, and new 20 passes
                    // only if 20 is listed; with istypechange off, type changes are not checked at
                    // all.
                    if (!allowedTypeIds.contains(newType) && newType != type) {
                        String failMsg = VaKDStringHelper.changedVaType(unifyBillEnum.getDescriptionStr(), newTypeName);
                        billValidationResult.addEntryError(rowIndex, this.billId, this.entryId, failMsg, BillValidFailEnum.CHANGESET);
                    }
                }
            } else {
                // A change-set entry whose value is null is treated the same as having no change
                // set.
                String failMsg = VaKDStringHelper.canNotChange(unifyBillEnum.getDescriptionStr());
                billValidationResult.addEntryError(rowIndex, this.billId, this.entryId, failMsg, BillValidFailEnum.CHANGESET);
            }
        } else {
            String failMsg = VaKDStringHelper.canNotChange(unifyBillEnum.getDescriptionStr());
            billValidationResult.addEntryError(rowIndex, this.billId, this.entryId, failMsg, BillValidFailEnum.CHANGESET);
        }

        // Errors accumulate, so one call can report a time failure and a type failure together.
        return billValidationResult;
    }

    /**
     * 判断特殊假期实体中的时间是否改变，用来本次是否需要进行变更校验
     *
     * @param specialExtJson    特殊假期实体
     * @param newSpecialExtJson 变更后的特殊假期实体
     * @return true 改变 false 未改变
     */
    private boolean specialExtJsonTimeChanged(String specialExtJson, String newSpecialExtJson) {
        // Both strings are parsed into VaLactationTimeStorage, and a storage present on only one
        // side counts as a change.
        VaLactationTimeStorage lactationTimeStorage = JSON.parseObject(specialExtJson, VaLactationTimeStorage.class);
        VaLactationTimeStorage newLactationTimeStorage = JSON.parseObject(newSpecialExtJson, VaLactationTimeStorage.class);
        if (Objects.isNull(lactationTimeStorage)) {
            if (Objects.isNull(newLactationTimeStorage)) {
                return false;
            } else {
                return true;
            }
        }
        if (Objects.isNull(newLactationTimeStorage)) {
            return true;
        }
        // Each of the five start slots and five end slots is compared pairwise, and any single
        // difference makes the result true.
        boolean timeStartOneChanged = lactationTimeStorage.getTimeStartOne() != newLactationTimeStorage.getTimeStartOne();
        boolean timeStartTwoChanged = lactationTimeStorage.getTimeStartTwo() != newLactationTimeStorage.getTimeStartTwo();
        boolean timeStartThreeChanged = lactationTimeStorage.getTimeStartThree() != newLactationTimeStorage.getTimeStartThree();
        boolean timeStartFourChanged = lactationTimeStorage.getTimeStartFour() != newLactationTimeStorage.getTimeStartFour();
        boolean timeStartFiveChanged = lactationTimeStorage.getTimeStartFive() != newLactationTimeStorage.getTimeStartFive();
        boolean timeEndOneChanged = lactationTimeStorage.getTimeEndOne() != newLactationTimeStorage.getTimeEndOne();
        boolean timeEndTwoChanged = lactationTimeStorage.getTimeEndTwo() != newLactationTimeStorage.getTimeEndTwo();
        boolean timeEndThreeChanged = lactationTimeStorage.getTimeEndThree() != newLactationTimeStorage.getTimeEndThree();
        boolean timeEndFourChanged = lactationTimeStorage.getTimeEndFour() != newLactationTimeStorage.getTimeEndFour();
        boolean timeEndFiveChanged = lactationTimeStorage.getTimeEndFive() != newLactationTimeStorage.getTimeEndFive();
        if (timeStartOneChanged || timeStartTwoChanged || timeStartThreeChanged || timeStartFourChanged || timeStartFiveChanged
                || timeEndOneChanged || timeEndTwoChanged || timeEndThreeChanged || timeEndFourChanged || timeEndFiveChanged) {
            return true;
        }
        return false;
    }

}
