/*
 * Validates the header of the batch vacation form and prepares the edit form for one vacation-info
 * row. checkDateRule runs its checks in a fixed order: vacation type, then that the period is
 * complete, then the period's order, then that at least one person is listed. It keeps only the
 * first failing message, and only if all of these pass does it run the configured date-span check
 * and then the entry-count cap. initEditVaInfoForm fills the edit form through the vacation-info
 * field mapping, then feeds a time-range model built from that form's own data into the
 * "wtctimerange" control.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.Date;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.params.VaProjectParamsUtils;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCommonHelper;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

@SingletonBean
public class BatchVaInfoService implements BatchVaInfoConstants {

    private static final Log LOG = LogFactory.getLog(BatchVaInfoService.class);

    /**
     * Each later stage runs only if the previous response succeeded, so the caller gets exactly
     * one message: the first rule that fails.
     */
    public BillResponse checkDateRule(IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity(true);
        long vaTypeId = dataEntity.getLong("vacationtype.id");
        String startMethod = dataEntity.getString("startmethod");
        String endMethod = dataEntity.getString("endmethod");
        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");

        // Stays empty while every header check passes; only the first failing branch of the chain
        // below sets it.
        String errorMsg = "";
        // A vacation type id of 0 is treated as no type selected, so the check stops here before
        // any date is examined.
        if (vaTypeId == 0) {
            errorMsg = VaKDStringHelper.vaTypeMustInput();
        } else if (WTCStringUtils.isEmpty(startMethod)
                || WTCStringUtils.isEmpty(endMethod)
                || startDate == null
                || endDate == null) {
            errorMsg = VaKDStringHelper.vaTimePeriodMustInput();
        } else if (startDate.after(endDate)
                || (startDate.compareTo(endDate) == 0
                && WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod)
                && WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(endMethod))) {
            // Reached when start is after end. It is also reached when start equals end with start
            // method HALF_DOWN and end method HALF_UP. Equal dates with any other method pair pass
            // this check.
            errorMsg = VaKDStringHelper.vaTimePeriodValid();
        } else {
            // Checked only after the dates are valid; an empty or missing "entryentity" means no
            // person has been added yet.
            DynamicObjectCollection vaInfoColl = dataEntity.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isEmpty(vaInfoColl)) {
                errorMsg = BatchVaKDString.mustOneVaPerson();
            }
        }
        // An empty errorMsg becomes a successful response, which lets the two checks that follow
        // run.
        BillResponse billResponse = BillResponse.emptyIsSuccess(errorMsg);
        if (billResponse.isSuccess()) {
            // The span check runs only after the header checks, because it relies on the range
            // fields being filled in.
            billResponse = this.checkBatchVaDateRange(model);
        }
        if (billResponse.isSuccess()) {
            // 已有条数，校验新增人员总条数上限
            int hasCount = dataEntity.getInt("countvaentry");
            // The current row count comes from "countvaentry" rather than the entry collection's
            // size, and the cap check uses it as the number already present.
            billResponse = BatchVaApplyService.getInstance().checkBatchVaMaxEntry(
                    model, hasCount);
        }

        return billResponse;
    }

    /**
     * 增加校验 开始时间-结束时间，跨度不能超过指定值
     */
    public BillResponse checkBatchVaDateRange(IDataModel model) {
        // The maximum span is read from project parameters on every call, so a changed setting
        // takes effect without any restart of this bean.
        int maxDateRange = VaProjectParamsUtils.getMaxDateRange();
        // The helper compares the "maxvadate" and "minvadate" fields against maxDateRange and
        // builds its failure text from BatchVaKDString::outMaxDateRange.
        return BatchBillCommonHelper.checkBatchDateRange(model, "maxvadate", "minvadate", maxDateRange
                , BatchVaKDString::outMaxDateRange);
    }

    public void initEditVaInfoForm(IFormView view) {
        Map<String, String> billModelPropertyMap = BatchVaPropertyHelper.getVaInfoFromModelPropertyMap();
        // The helper copies the source row into this form using the vacation-info field map and
        // returns the row index, or -1 when there is nothing to edit.
        int entryCurrentRowIndex = BatchBillCommonHelper.initEditInfoFormBase(view,
                "entryCurrentRowIndex", "sourcedataentity",
                billModelPropertyMap);
        // With no row, the time-range control is left untouched.
        if(entryCurrentRowIndex == -1){
            return;
        }

        // 休假时长
        CustomControl customControl = view.getControl("wtctimerange");
        // Built from the edit form's own model, which the helper call above has just filled, so it
        // must come after that call.
        VaInfoVo vaInfoVo = this.initVaInfoVo(view);
        // 设置休假时长控件的请假起始日期、结束日期等数据
        WtcTimeRangeModel wtcTimeRangeModel = VaInfoService.initWtcTimeRangeModel(vaInfoVo, WtcTimeRangeTypeEnum.EDIT);
        customControl.setData(wtcTimeRangeModel);
    }

    /**
     * Outside ADDNEW status the attendance file id comes only from the first "entryentity" row. In
     * ADDNEW status, or when there are no rows, it stays 0.
     */
    private VaInfoVo initVaInfoVo(IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setStartMethod(dataEntity.getString("startmethod"));
        vaInfoVo.setEndMethod(dataEntity.getString("endmethod"));
        vaInfoVo.setStartDate(dataEntity.getDate("startdate"));
        vaInfoVo.setEndDate(dataEntity.getDate("enddate"));
        vaInfoVo.setVacationType(dataEntity.getLong("vacationtype.id"));
        OperationStatus status = view.getFormShowParameter().getStatus();
        long attFileBoId = 0L;
        if (OperationStatus.ADDNEW != status) {
            DynamicObjectCollection entryEntityColl = dataEntity.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isNotEmpty(entryEntityColl)) {
                DynamicObject firstEntryDy = entryEntityColl.get(0);
                attFileBoId = firstEntryDy.getLong("attfile.id");
            }
        }
        vaInfoVo.setAttFileBoid(attFileBoId);
        return vaInfoVo;
    }
}
