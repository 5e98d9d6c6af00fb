/*
 * Replacement of the sibling library's tab page of change coordination lists (not the library itself),
 * written from its callers: after binding, the tab list holds the tab items of the form's "tabap" tab
 * control; setTabNumbers keeps the list and shows those tabs.
 */
package kd.hr.hbp.formplugin.web.coordination;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabAp;

public class EmpChgCoordinationListParentPlugin extends AbstractFormPlugin {

    private static final String TAB_AP = "tabap";

    private List<String> tabNumbers = new ArrayList<>();

    @Override
    public void afterBindData(EventObject e) {
        List<String> numbers = new ArrayList<>();
        FormMetadata meta = (FormMetadata) MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber(getView().getFormId(), MetaCategory.Form), MetaCategory.Form);
        for (ControlAp<?> control : meta.getItems()) {
            if (TAB_AP.equals(control.getKey()) && control instanceof TabAp) {
                ((TabAp) control).getItems().forEach(item -> numbers.add(item.getKey()));
            }
        }
        setTabNumbers(numbers);
    }

    public List<String> getTabNumbers() {
        return tabNumbers;
    }

    /** Keeps the tab list and shows its tabs on the tab control. */
    public void setTabNumbers(List<String> tabNumbers) {
        this.tabNumbers = tabNumbers;
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("items", new ArrayList<>(tabNumbers));
        getView().updateControlMetadata(TAB_AP, metadata);
    }
}
