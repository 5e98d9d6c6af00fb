/*
 * Replacement of the sibling library's dynamic-grid builder (not the library itself): registers one
 * entry property per column on an entry type, and builds the grid's design item from the columns.
 */
package kd.swc.hsbp.common.dynamic.grid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.form.control.EntryAp;

public final class EntryParamContainerBaseHelper {

    private EntryParamContainerBaseHelper() {
    }

    public static void registProp(List<EntryParamContainer> containers, EntityType entryType) {
        for (EntryParamContainer c : containers) {
            FieldParamContainer column = (FieldParamContainer) c;
            FieldProp prop = prop(column);
            prop.setName(column.getKey());
            prop.setDisplayName(column.getName());
            prop.setMustInput(Boolean.TRUE.equals(column.isMustInput()));
            entryType.addProperty(prop);
        }
    }

    private static FieldProp prop(FieldParamContainer column) {
        String type = column.getDataType() == null ? "" : column.getDataType();
        switch (type) {
            case "BASEDATA":
                BasedataProp basedata = new BasedataProp();
                basedata.setBaseEntityId(column.getBaseEntityId());
                return basedata;
            case "COMBO":
                ComboProp combo = new ComboProp();
                column.getComboItems().forEach((value, caption) -> combo.getComboItems()
                        .add(new kd.bos.entity.ValueMapItem(value, new kd.bos.dataentity.entity.LocaleString(caption))));
                return combo;
            case "1050_S":
                return new DateProp();
            case "1010_S":
                DecimalProp decimal = new DecimalProp();
                decimal.setScale(column.getScaleLimit() == null ? 2 : column.getScaleLimit());
                return decimal;
            case "1020_S":
                return new IntegerProp();
            default:
                return new TextProp();
        }
    }

    public static EntryAp createControlAp(List<EntryParamContainer> containers) {
        EntryAp ap = new EntryAp();
        ap.setKey("entryentity");
        for (EntryParamContainer c : containers) {
            FieldParamContainer column = (FieldParamContainer) c;
            Map<String, Object> map = new HashMap<>();
            map.put("key", column.getKey());
            map.put("caption", column.getName());
            map.put("type", column.getDataType());
            map.put("baseEntityId", column.getBaseEntityId());
            map.put("lock", column.getLock());
            map.put("mustInput", Boolean.TRUE.equals(column.isMustInput()));
            map.put("visible", !column.isHidden());
            map.put("width", column.getWidth());
            map.put("textAlign", column.getTextAlign());
            map.put("mask", column.getMask());
            map.put("scale", column.getScaleLimit());
            map.put("minDate", column.getMinDate());
            map.put("maxDate", column.getMaxDate());
            if (!column.getComboItems().isEmpty()) {
                map.put("items", new HashMap<>(column.getComboItems()));
            }
            if (column instanceof TextFieldParamContainer) {
                map.put("maxLength", ((TextFieldParamContainer) column).getMaxLength());
            }
            ap.getColumns().add(map);
        }
        return ap;
    }
}
