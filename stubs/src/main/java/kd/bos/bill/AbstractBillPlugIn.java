/*
 * Stand-in of the platform's bill plug-in base (not the platform itself).
 */
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
