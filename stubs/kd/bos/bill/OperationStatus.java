// Stand-in for the host platform's page status: adding, editing or viewing.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
