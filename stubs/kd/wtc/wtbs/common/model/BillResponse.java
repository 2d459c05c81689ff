// Stand-in for the product's bill service answer: success, messages and data.
package kd.wtc.wtbs.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.bill.validation.BillValidationMessage;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;

public class BillResponse {
    private boolean success;
    private List<String> message;
    private List<String> warnMessage = new ArrayList<>();
    private Object data;
    private BillValidationResult billValidationResult;
    private Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap;

    public BillResponse() {
        this(true, new ArrayList<>(), null);
    }

    public BillResponse(boolean success, List<String> message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static BillResponse success() {
        return new BillResponse();
    }

    public static BillResponse success(Object data) {
        return new BillResponse(true, new ArrayList<>(), data);
    }

    public static BillResponse success(Object data, List<String> message) {
        return new BillResponse(true, message, data);
    }

    public static BillResponse error(Object data, List<String> message) {
        return new BillResponse(false, message, data);
    }

    public static BillResponse error(Object data, List<String> message, Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap) {
        BillResponse response = error(data, message);
        response.validateErrorInfoMap = validateErrorInfoMap;
        return response;
    }

    /** Fails with the message, or succeeds when it is empty. */
    public static BillResponse emptyIsSuccess(String message) {
        return message == null || message.isEmpty() ? success() : error(null, new ArrayList<>(Collections.singletonList(message)));
    }

    /** Succeeds when the result has no error; carries its messages and its data. */
    public static BillResponse of(BillValidationResult result) {
        List<String> messages = new ArrayList<>();
        for (BillValidationMessage error : result.getErrorMessages()) {
            messages.add(error.getMessage());
        }
        BillResponse response = new BillResponse(result.isSuccess(), messages, result.getCustomData());
        response.setBillValidationResult(result);
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMessage() {
        return message;
    }

    public void setMessage(List<String> message) {
        this.message = message;
    }

    /** The first message, or null. */
    public String topErrMsg() {
        return message == null || message.isEmpty() ? null : message.get(0);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setValidateErrorInfoMap(Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap) {
        this.validateErrorInfoMap = validateErrorInfoMap;
    }

    /** The errors by entry index. */
    public Map<Integer, List<ValidateErrorInfo>> getValidateErrorInfoMap() {
        return validateErrorInfoMap;
    }

    public void setBillValidationResult(BillValidationResult billValidationResult) {
        this.billValidationResult = billValidationResult;
    }

    /** Warnings that do not fail the bill. */
    public List<String> getWarnMessage() {
        return warnMessage;
    }

    public void setWarnMessage(List<String> warnMessage) {
        this.warnMessage = warnMessage;
    }
}
