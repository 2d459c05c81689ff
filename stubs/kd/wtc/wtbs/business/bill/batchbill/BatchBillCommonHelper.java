// Stand-in for the product's batch bill helper.
package kd.wtc.wtbs.business.bill.batchbill;

import java.time.temporal.ChronoUnit;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BatchBillCommonHelper {

    /** Gives every entry row of the bill, and every row below those, that has no id a new one. */
    public static void fillEntryId(DynamicObject bill) {
        for (String name : bill.getPropertyNames()) {
            Object value = bill.get(name);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (row.getLong("id") == 0L) {
                        row.set("id", ID.genLongId());
                    }
                    fillEntryId(row);
                }
            }
        }
    }

    /**
     * Fails each bill whose attendance file (the id at attFileIdProp) is discarded in the store
     * ("wtp_attfile" row with "datastatus" -1): its id goes to failBillIds and a failed response to
     * resp, whose message msgFunc makes from the file's name and number.
     */
    public static void checkAttFileDiscardBase(List<DynamicObject> billDys, String attFileIdProp,
                                               Function<Map.Entry<String, String>, String> msgFunc,
                                               List<Long> failBillIds, List<BillResponse> resp) {
        Set<Long> attFileIds = billDys.stream().map(bill -> bill.getLong(attFileIdProp)).collect(Collectors.toSet());
        QFilter filter = new QFilter("id", "in", attFileIds).and(new QFilter("datastatus", "=", "-1"));
        Map<Long, DynamicObject> discarded = Arrays.stream(new HRBaseServiceHelper("wtp_attfile").loadDynamicObjectArray(
                new QFilter[] {filter})).collect(Collectors.toMap(row -> row.getLong("id"), row -> row));
        for (DynamicObject bill : billDys) {
            DynamicObject attFile = discarded.get(bill.getLong(attFileIdProp));
            if (attFile != null) {
                failBillIds.add(bill.getLong("id"));
                resp.add(BillResponse.emptyIsSuccess(msgFunc.apply(
                        new AbstractMap.SimpleEntry<>(attFile.getString("name"), attFile.getString("number")))));
            }
        }
    }

    /**
     * The bills of billDys passed unless their id is in failBillIds; the messages of the failed
     * responses, and with withWarn the warnings of all responses.
     */
    public static BatchBillCheckResult buildBatchBillCheckResult(List<BillResponse> resp, List<Long> failBillIds,
                                                                 List<DynamicObject> billDys, boolean withWarn) {
        BatchBillCheckResult result = new BatchBillCheckResult();
        for (DynamicObject bill : billDys) {
            (failBillIds.contains(bill.getLong("id")) ? result.getFailBillIds() : result.getPassBillIds()).add(bill.getLong("id"));
        }
        for (BillResponse response : resp) {
            if (!response.isSuccess()) {
                result.getFailMessages().addAll(response.getMessage());
            }
            if (withWarn) {
                result.getWarnMessages().addAll(response.getWarnMessage());
            }
        }
        return result;
    }

    /** The batch bill's info form, a modal in edit or add-new status. */
    public static FormShowParameter getBatchBillInfoForm(String formId, boolean isEdit) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(isEdit ? OperationStatus.EDIT : OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    /**
     * Fills the info form from the batch bill row it edits, which its show parameter carries under
     * sourceKey with its index under rowIndexKey: each form field (key) takes the row's field
     * (value), or else that of the row's first sub-entry. Returns the row index, -1 without a row.
     */
    public static int initEditInfoFormBase(IFormView view, String rowIndexKey, String sourceKey,
                                           Map<String, String> propertyMap) {
        Integer rowIndex = view.getFormShowParameter().getCustomParam(rowIndexKey);
        DynamicObject row = view.getFormShowParameter().getCustomParam(sourceKey);
        if (rowIndex == null || row == null) {
            return -1;
        }
        DynamicObjectCollection subEntries = row.getDynamicObjectCollection("subentryentity");
        for (Map.Entry<String, String> property : propertyMap.entrySet()) {
            DynamicObject source = row.containsProperty(property.getValue()) || subEntries.isEmpty() ? row : subEntries.get(0);
            view.getModel().setValue(property.getKey(), source.get(property.getValue()));
        }
        return rowIndex;
    }

    /** Fails when the days from the model's min date to its max date, both counted, exceed maxDays. */
    public static BillResponse checkBatchDateRange(IDataModel model, String maxDateKey, String minDateKey, int maxDays,
                                                   Function<Integer, String> msgFunc) {
        Date maxDate = model.getDataEntity().getDate(maxDateKey);
        Date minDate = model.getDataEntity().getDate(minDateKey);
        boolean out = maxDate != null && minDate != null && ChronoUnit.DAYS.between(
                WTCDateUtils.toLocalDate(minDate), WTCDateUtils.toLocalDate(maxDate)) + 1 > maxDays;
        return BillResponse.emptyIsSuccess(out ? msgFunc.apply(maxDays) : "");
    }

    /** Fails when the rows already there and the model's new "entryentity" rows are more than maxCount. */
    public static BillResponse checkBatchBillMaxEntry(IDataModel model, int hasCount, int maxCount,
                                                      Function<Integer, String> msgFunc) {
        boolean out = hasCount + model.getEntryEntity("entryentity").size() > maxCount;
        return BillResponse.emptyIsSuccess(out ? msgFunc.apply(maxCount) : "");
    }

    /** Fails with the message when the batch bill has no "entryentity" row. */
    public static BillResponse checkDataRuleBase(DynamicObject dataEntity, String emptyMsg) {
        return BillResponse.emptyIsSuccess(dataEntity.getDynamicObjectCollection("entryentity").isEmpty() ? emptyMsg : "");
    }
}
