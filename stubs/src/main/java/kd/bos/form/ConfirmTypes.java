/*
 * Stand-in of the platform's ConfirmTypes (not the platform itself).
 */
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete, Wait
}
