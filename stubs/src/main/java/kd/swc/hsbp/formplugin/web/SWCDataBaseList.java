/*
 * Replacement of the sibling library's base list plug-in (not the library itself).
 */
package kd.swc.hsbp.formplugin.web;

import kd.bos.form.control.events.ClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

public class SWCDataBaseList extends AbstractListPlugin implements ClickListener {

    protected String getCheckRightAppId(String defaultAppId) {
        return SWCPermissionServiceHelper.getCheckRightAppId(getView(), defaultAppId);
    }
}
