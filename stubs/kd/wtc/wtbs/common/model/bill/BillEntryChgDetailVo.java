// Stand-in for the product's change of one field of an entry: the field and its old and new values.
package kd.wtc.wtbs.common.model.bill;

public class BillEntryChgDetailVo {
    private String fieldKey;
    private Object oldValue;
    private Object newValue;

    public BillEntryChgDetailVo(String fieldKey, Object oldValue, Object newValue) {
        this.fieldKey = fieldKey;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
