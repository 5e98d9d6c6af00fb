/*
 * Replacement of the sibling library's base bill plug-in (not the library itself).
 */
package kd.swc.hsbp.formplugin.web;

import kd.bos.base.AbstractBasePlugIn;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

public class SWCCoreBaseBillPlugin extends AbstractBasePlugIn {

    protected String getCheckRightAppId(String defaultAppId) {
        return SWCPermissionServiceHelper.getCheckRightAppId(getView(), defaultAppId);
    }
}
