// Plain stand-in of the platform's status of a form's data.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT
}
