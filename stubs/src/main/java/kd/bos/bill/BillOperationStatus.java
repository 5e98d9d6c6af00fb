/*
 * Stand-in of the platform's BillOperationStatus (not the platform itself).
 */
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT
}
