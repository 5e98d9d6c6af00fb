/*
 * Adds only a security-flag check, run before the base list's own preOpenForm.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * @desc 业务数据确认列表插件
 */
public final class BizDataConfirmListPlugin extends SWCDataBaseList {


    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        SWCSecurityServiceHelper.checkSwcSecurityFlag(args);
        super.preOpenForm(args);
    }
}
