/*
 * Replacement of the sibling library's base edit plug-in (not the library itself).
 */
package kd.swc.hsbp.formplugin.web;

public class SWCDataBaseEdit extends SWCCoreBaseBillPlugin {
}
