/*
 * Replacement of the sibling library's import template exporter (not the library itself): a sheet
 * named by the entry with the caption (row 0), the warning text (row 1), the column keys (row 2) and
 * the column headers below them (hidden columns left out), a must-input column's header marked with "*"
 * in red; drop-down lists by column key over the data rows; flush keeps the file and gives its address.
 */
package kd.swc.hsbp.business.export;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFSheet;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.common.entity.EntryColumnContainer;

public class ListTemplateExporter extends ListExporter {

    /** The columns shown: the visible ones of those given; a hidden column is left out of the sheet. */
    private final List<EntryColumnContainer> containers;
    private final List<EntryColumnContainer> all;
    private final int firstDataRow;

    public ListTemplateExporter(List<EntryColumnContainer> containers, EntityType entityType, ImportConfig config) {
        this.containers = containers.stream().filter(EntryColumnContainer::isVisible).collect(Collectors.toList());
        this.all = containers;
        this.firstDataRow = 3 + Math.max(1, config.getHeadHeight());
        String name = entityType.getDisplayName().getLocaleValue();
        SXSSFSheet sheet = getWb().createSheet(name == null ? entityType.getName() : name);
        sheet.createRow(0).createCell(0).setCellValue(config.getTemplateCaption());
        sheet.createRow(1).createCell(0).setCellValue(config.getTemplateWarningInfo());
        Row keys = sheet.createRow(2);
        Row header = sheet.createRow(firstDataRow - 1);
        CellStyle required = getWb().createCellStyle();
        Font red = getWb().createFont();
        red.setColor(IndexedColors.RED.getIndex());
        required.setFont(red);
        for (int i = 0; i < this.containers.size(); i++) {
            EntryColumnContainer c = this.containers.get(i);
            keys.createCell(i).setCellValue(c.getKey());
            String caption = c.getHeader() == null ? c.getKey() : c.getHeader().getLocaleValue();
            String propKey = c.getKey().endsWith("_name") ? c.getKey().substring(0, c.getKey().length() - 5) : c.getKey();
            IDataEntityProperty prop = entityType.getProperty(propKey);
            // a name column is marked only when its number column is left out: either of them will do
            boolean must = prop instanceof FieldProp && ((FieldProp) prop).isMustInput()
                    && !config.getNotMustInputFields().contains(propKey)
                    && (propKey.equals(c.getKey()) || this.containers.stream().noneMatch(o -> propKey.equals(o.getKey())));
            header.createCell(i).setCellValue(must ? "*" + caption : caption);
            if (must) {
                header.getCell(i).setCellStyle(required);
            }
        }
    }

    /** Writes one row of values in the order of all the columns given, leaving out the hidden ones. */
    @Override
    public void writeLine(List<Object> values, int rowIndex) {
        List<Object> shown = new ArrayList<>(containers.size());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).isVisible()) {
                shown.add(values.get(i));
            }
        }
        super.writeLine(shown, rowIndex);
    }

    /** Drop-down values by column key, for the data rows. */
    public void addConstraintInfo(Map<String, String[]> constraints) {
        SXSSFSheet sheet = getWb().getSheetAt(0);
        DataValidationHelper helper = sheet.getDataValidationHelper();
        for (int i = 0; i < containers.size(); i++) {
            String[] values = constraints.get(containers.get(i).getKey());
            if (values != null && values.length > 0) {
                sheet.addValidationData(helper.createValidation(helper.createExplicitListConstraint(values),
                        new CellRangeAddressList(firstDataRow, 1048575, i, i)));
            }
        }
    }

    /** Writes the .xlsx file named for the template (or the entity) and gives its address. */
    public String flush(MainEntityType mainType, String fileName) {
        return flush(fileName == null ? mainType.getName() : fileName);
    }
}
