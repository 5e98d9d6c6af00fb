/*
 * Hides the tab_1050_s tab on the change verification tab page.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import java.util.EventObject;
import java.util.List;

import kd.hr.hbp.formplugin.web.coordination.EmpChgCoordinationListParentPlugin;

/**
 * 变动核对单页签插件，隐藏 tab_1050_s 页签
 */
public final class EmpCoordVerifBillTabEdit extends EmpChgCoordinationListParentPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        List<String> tabNumbers = this.getTabNumbers();
        // 隐藏 tab_1050_s 页签
        tabNumbers.remove("tab_1050_s");
        // The tab is removed from the parent's tab number list and its control is hidden, so it is
        // neither listed nor shown.
        this.setTabNumbers(tabNumbers);

        this.getView().setVisible(Boolean.FALSE, "tab_1050_s");
    }


}
