/*
 * Rejects a change of a leave bill when the bill it changes has already been changed or has had
 * its leave cancelled. New change rows in the inherited dyList supply the parent ids. The parents
 * are read from wtabm_vaapply with only the fields needed, and each row is then checked against
 * its parent. Batch sources skip the check, and at most one error is recorded, for the first row
 * that fails.
 */
package kd.wtc.wtabm.business.validation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

/**
 * 休假单变更时的原单状态校验
 */
public class VaParentBillStatusValidation extends AbstractBillValidation {

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static VaParentBillStatusValidation newInstance() {
        return new VaParentBillStatusValidation();
    }

    @Override
    protected BillResponse doValidate() {
        // The whole check is wrapped into the response the base class expects, and an empty result
        // means the bills pass.
        return BillResponse.of(checkParentBillStatusOnChange());
    }

    /**
     * 重复变更校验，原始记录被变更过或已销假不给进行再次变更
     *
     * @return 验证结果
     */
    private BillValidationResult checkParentBillStatusOnChange() {
        BillValidationResult billValidationResult = new BillValidationResult();
        // Batch-sourced applications skip the check entirely and get an empty result.
        if (applyAttr != null && BillSourceTypeEnum.BATCH == applyAttr.getSourceType()) {
            return billValidationResult;
        }
        // 找到父id
        List<Long> parentIds = dyList.stream()
            .filter(dy -> dy.getBoolean("ischange") && !dy.getDataEntityState().getFromDatabase() && dy.getLong("parentid") != 0L)
            .map(dynamicObject -> dynamicObject.getLong("parentid"))
            .collect(Collectors.toList());
        // Parent ids come only from rows that are flagged as changes, are not yet loaded from the
        // database and have a non-zero parent id. With no such row, nothing is queried.
        if (CollectionUtils.isEmpty(parentIds)) {
            return billValidationResult;
        }
        String properties = WTCStringUtils.joinOnComma("isnotleave", "ishavechange", "id", "originalid");
        QFilter qFilter = new QFilter("id", "in", parentIds);
        // Only the two status flags, the id and the original id are loaded. The map below keys the
        // parents by id and keeps the first one if an id repeats.
        final DynamicObject[] parentDyns = HRBaseServiceHelper.create("wtabm_vaapply").queryOriginalArray(properties, new QFilter[]{qFilter});

        // 来自SDK时重复变更只适用原始单据
        final Map<Long, DynamicObject> parentBillMap = Arrays.stream(parentDyns)
            .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (v1, v2) -> v1));
        if (WTCCollections.isEmpty(parentBillMap)) {
            return billValidationResult;
        }
        for (DynamicObject dynamicObject : dyList) {
            final DynamicObject parentDyn = parentBillMap.get(dynamicObject.getLong("parentid"));
            // Rows whose parent was not loaded are skipped. When the call comes from the SDK,
            // parents whose original id differs from their own id are skipped too, so only
            // original bills are checked there.
            if (parentDyn == null ||
                    (isFromSDK && WTCDynamicObjectUtils.getBaseDataId(parentDyn, "originalid") != parentDyn.getLong("id"))) {
                continue;
            }
            final long billId = dynamicObject.getLong("id");
            boolean isHaveChange = parentDyn.getBoolean("ishavechange");
            boolean isNotLeave = parentDyn.getBoolean("isnotleave");
            // The already-changed flag is tested before the leave-cancelled flag, so a parent with
            // both flags gives REPEAT_CHANGED.
            if (isHaveChange) {
                String errorMsg = ResManager.loadKDString("该单据已发生变更，不能再次变更。", "VaBillCheckService_2", "wtc-wtabm-business");
                billValidationResult.addMainEntityError(-1, billId, errorMsg, BillValidFailEnum.REPEAT_CHANGED);
                // The loop stops at the first error, so later rows are not reported even if they
                // also fail.
                break;
            }
            // 已销假的不能再次变更
            if (isNotLeave) {
                // 批量导入不校验是否已销假状态
                if (applyAttr != null && BillSourceTypeEnum.BATCH == applyAttr.getSourceType()) {
                    return billValidationResult;
                }
                String errorMsg = ResManager.loadKDString("已销假的数据不能变更。", "VaBillCheckService_1", "wtc-wtabm-business");
                billValidationResult.addMainEntityError(-1, billId, errorMsg, BillValidFailEnum.INVALID_CHANGED);
                break;
            }
        }
        return billValidationResult;
    }
}
