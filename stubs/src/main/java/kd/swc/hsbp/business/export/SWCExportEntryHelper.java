/*
 * Replacement of the sibling library's export helper (not the library itself): the columns of an entry
 * grid of a view, with the captions of the entry's properties and whether each is shown; a column group
 * of the grid (a container among its items) holds its columns as children.
 */
package kd.swc.hsbp.business.export;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;

public final class SWCExportEntryHelper {

    private SWCExportEntryHelper() {
    }

    public static EntryColumnWrapper readEntryColumnInfo(IFormView view, String entryKey) {
        EntryColumnWrapper wrapper = new EntryColumnWrapper();
        EntryGrid grid = view.getControl(entryKey);
        addColumns(view, grid.getItems(), wrapper.getContainers());
        return wrapper;
    }

    private static void addColumns(IFormView view, java.util.List<Control> columns, java.util.List<EntryColumnContainer> to) {
        for (Control column : columns) {
            boolean group = column instanceof kd.bos.form.container.Container;
            IDataEntityProperty p = group ? null : view.getModel().getProperty(column.getKey());
            EntryColumnContainer c = new EntryColumnContainer();
            c.setKey(column.getKey());
            c.setHeader(new LocaleString(p instanceof FieldProp ? ((FieldProp) p).getDisplayName() : column.getKey()));
            c.setType(p == null ? null : p.getClass().getSimpleName());
            c.setVisible(!(column instanceof kd.bos.form.field.FieldEdit) || ((kd.bos.form.field.FieldEdit) column).isColumnVisible());
            if (group) {
                addColumns(view, ((kd.bos.form.container.Container) column).getItems(), c.getChildren());
            }
            to.add(c);
        }
    }

    /** The number of header rows above the keys: the levels of nested captions (at least one). */
    public static int calcSheetHeadHeight(java.util.List<EntryColumnContainer> containers) {
        int height = 1;
        for (EntryColumnContainer c : containers) {
            if (!c.getChildren().isEmpty()) {
                height = Math.max(height, 1 + calcSheetHeadHeight(c.getChildren()));
            }
        }
        return height;
    }

    /** Properties that are no columns of a template: those that are no fields (id, seq, sub-entries). */
    public static java.util.Set<String> getIgnoreColumnByFeatures(java.util.List<IDataEntityProperty> props,
            boolean isImport) {
        java.util.Set<String> ignore = new java.util.HashSet<>();
        for (IDataEntityProperty p : props) {
            if (!(p instanceof FieldProp)) {
                ignore.add(p.getName());
            }
        }
        return ignore;
    }

    public static void removeIgnoreColumn(java.util.List<EntryColumnContainer> containers, java.util.Set<String> ignore) {
        containers.removeIf(c -> ignore.contains(c.getKey()));
    }

    /** Column key to its caption, in column order. */
    public static java.util.Map<String, kd.bos.entity.datamodel.KeyValue> getEntryFieldCaptions(
            java.util.List<EntryColumnContainer> containers) {
        java.util.Map<String, kd.bos.entity.datamodel.KeyValue> captions = new java.util.LinkedHashMap<>();
        for (EntryColumnContainer c : containers) {
            captions.put(c.getKey(), new kd.bos.entity.datamodel.KeyValue(c.getKey(),
                    c.getHeader() == null ? null : c.getHeader().getLocaleValue()));
        }
        return captions;
    }
}
