// Stand-in for the host platform's bill status on a bill page: a new bill, an existing one being edited, or read-only.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
