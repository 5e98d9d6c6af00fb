/*
 * Stand-in of the platform's base-data plug-in base (not the platform itself).
 */
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class AbstractBasePlugIn extends AbstractBillPlugIn {
}
