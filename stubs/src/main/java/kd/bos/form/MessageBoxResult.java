/*
 * Stand-in of the platform's MessageBoxResult (not the platform itself).
 */
package kd.bos.form;

public enum MessageBoxResult {
    None, Yes, No, Cancel
}
