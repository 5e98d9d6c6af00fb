/*
 * Stand-in of the platform's ShowType (not the platform itself).
 */
package kd.bos.form;

public enum ShowType {
    Modal, NonModal, MainNewTabPage, NewTabPage, InContainer, InCurrentForm, Floating, NewWindow, Default
}
