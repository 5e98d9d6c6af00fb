/*
 * Replacement of the sibling library's import template exporter (not the library itself): a sheet
 * named by the entry with the caption (row 0), the column headers (row 1) and the column keys (row 2);
 * drop-down lists by column key; flush writes the file and gives its URL.
 */
package kd.swc.hsbp.business.export;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFSheet;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.common.entity.EntryColumnContainer;

public class ListTemplateExporter extends ListExporter {

    private final List<EntryColumnContainer> containers;

    public ListTemplateExporter(List<EntryColumnContainer> containers, EntityType entityType, ImportConfig config) {
        this.containers = containers;
        String name = entityType.getDisplayName().getLocaleValue();
        SXSSFSheet sheet = getWb().createSheet(name == null ? entityType.getName() : name);
        sheet.createRow(0).createCell(0).setCellValue(config.getTemplateCaption() + config.getTemplateWarningInfo());
        Row header = sheet.createRow(1);
        Row keys = sheet.createRow(2);
        for (int i = 0; i < containers.size(); i++) {
            EntryColumnContainer c = containers.get(i);
            header.createCell(i).setCellValue(c.getHeader() == null ? c.getKey() : c.getHeader().getLocaleValue());
            keys.createCell(i).setCellValue(c.getKey());
        }
    }

    /** Drop-down values by column key, for the data rows. */
    public void addConstraintInfo(Map<String, String[]> constraints) {
        SXSSFSheet sheet = getWb().getSheetAt(0);
        DataValidationHelper helper = sheet.getDataValidationHelper();
        for (int i = 0; i < containers.size(); i++) {
            String[] values = constraints.get(containers.get(i).getKey());
            if (values != null && values.length > 0) {
                sheet.addValidationData(helper.createValidation(helper.createExplicitListConstraint(values),
                        new CellRangeAddressList(3, 100000, i, i)));
            }
        }
    }

    /** Writes the file to the temporary directory and gives its URL. */
    public String flush(MainEntityType mainType, String fileName) {
        try {
            File file = File.createTempFile(fileName == null ? mainType.getName() : fileName, ".xlsx");
            try (FileOutputStream out = new FileOutputStream(file)) {
                getWb().write(out);
            }
            getWb().dispose();
            return file.toURI().toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
