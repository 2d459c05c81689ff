// Stand-in for the product's validation error of one entry: its id, kind and messages.
package kd.wtc.wtbs.common.model;

import java.util.List;

import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;

public class ValidateErrorInfo {
    private long id;
    private BillValidFailEnum failEnum;
    private List<String> messages;

    public ValidateErrorInfo(long id, BillValidFailEnum failEnum, List<String> messages) {
        this.id = id;
        this.failEnum = failEnum;
        this.messages = messages;
    }

    public long getId() {
        return id;
    }

    public BillValidFailEnum getFailEnum() {
        return failEnum;
    }

    public List<String> getMessages() {
        return messages;
    }
}
