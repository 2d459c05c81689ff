// Stand-in for the SDK's leave bill check error: the entry index (-1 for the bill), its kind and message.
package kd.sdk.wtc.wtabm.business.helper.validate;

public class VaBillValidateErrorInfo {
    private long entryIndex;
    private String errorType;
    private String message;

    public VaBillValidateErrorInfo(long entryIndex, String errorType, String message) {
        this.entryIndex = entryIndex;
        this.errorType = errorType;
        this.message = message;
    }

    public long getEntryIndex() {
        return entryIndex;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getFailMsg() {
        return message;
    }
}
