/*
 * Stand-in of the platform's OperationStatus (not the platform itself).
 */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
