/*
 * Stand-in of the platform's MessageBoxOptions (not the platform itself).
 */
package kd.bos.form;

public enum MessageBoxOptions {
    None, OK, OKCancel, YesNo, YesNoCancel
}
