/*
 * Removes certain tabs from a form's "tabap" tab container and hands the rebuilt container to the
 * form when its custom control metadata loads. loadCustomControlMetas finds the container through
 * findApByPath using the opened form's id. When TaxCalHelper.isGrayTaxApp() is true, it drops the
 * tab items whose keys are in hideTabSet. It then adds the container's control map to the event's
 * items. findApByPath reads the runtime form metadata for a form number and scans its top-level
 * controls for a key.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.cal.helper.TaxCalHelper;

public final class TaxGrayPlugin extends AbstractFormPlugin {
    /**
     * Keys of the tab items dropped when isGrayTaxApp() is true. Items with any other key are
     * kept.
     */
    private static List<String> hideTabSet = Lists.newArrayList(new String[]{
            "hpdi_empcoordverifbill4",
            "hrcs_coordrulesch14",
            "hrcs_coordstrategy14",
            "hrcs_coordbizobject14",
            "hrcs_coordapplyconf14"
    });

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        FormShowParameter showParameter = (FormShowParameter)args.getSource();
        String formId = showParameter.getFormId();

        // This is null when no top-level control has the key "tabap", and then nothing is added.
        // The control found is assumed to be a TabAp.
        TabAp tabAp = findApByPath(formId, MetaCategory.Form, "tabap");
        if (tabAp == null) {
            return;
        }
        List<ControlAp<?>> items = tabAp.getItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        if(TaxCalHelper.isGrayTaxApp()){
            // Filtering runs before createControl, so the map built below comes from the trimmed
            // item list.
            items.removeIf(obj -> hideTabSet.contains(obj.getKey()));
        }

        Map<String,Object> control = tabAp.createControl();

        // Adding the map to the event's items supplies the container as custom control metadata
        // for this load.
        args.getItems().add(control);
    }

    /**
     * Scans only the form's top-level items, in order, and returns the first control whose key
     * equals the given key, or null. The cast to T is unchecked, so a caller asking for the wrong
     * control type fails at its own assignment.
     */
    public static <T extends ControlAp> T findApByPath(String template, MetaCategory category, String key) {
        FormMetadata formMetadata = (FormMetadata)MetadataDao
                .readRuntimeMeta(MetadataDao.getIdByNumber(template, category), category);
        List<ControlAp<?>> listControls = formMetadata.getItems();
        Iterator iterator = listControls.iterator();

        ControlAp<?> control;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            control = (ControlAp)iterator.next();
        } while(!control.getKey().equals(key));

        return (T) control;
    }
}
