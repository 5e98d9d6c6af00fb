/*
 * Stand-in of the platform's grid-config utilities (not the platform itself): the designed column
 * layout of an entry, one row per field of the entry, none frozen.
 */
package kd.bos.form.gridconfig;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;

public final class GridConfigRenderUtils {

    private GridConfigRenderUtils() {
    }

    public static List<GridConfigurationRow> getFieldApInfo(IFormView view, String entityId, String entryKey) {
        List<GridConfigurationRow> rows = new ArrayList<>();
        EntryProp entry = (EntryProp) view.getModel().getDataEntityType().getProperty(entryKey);
        for (IDataEntityProperty p : entry.getDynamicCollectionItemPropertyType().getProperties()) {
            if (!"id".equals(p.getName()) && !"seq".equals(p.getName())) {
                GridConfigurationRow row = new GridConfigurationRow();
                row.setFieldKey(p.getName());
                rows.add(row);
            }
        }
        return rows;
    }
}
