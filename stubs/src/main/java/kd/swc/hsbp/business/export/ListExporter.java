/*
 * Replacement of the sibling library's list exporter (not the library itself): writes rows into the
 * first sheet of a streaming workbook.
 */
package kd.swc.hsbp.business.export;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ListExporter {

    private final SXSSFWorkbook wb = new SXSSFWorkbook(1000);

    public SXSSFWorkbook getWb() {
        return wb;
    }

    /** Writes one row, cell by cell, at that row index. */
    public void writeLine(List<Object> values, int rowIndex) {
        Sheet sheet = wb.getSheetAt(0);
        Row row = sheet.createRow(rowIndex);
        for (int i = 0; i < values.size(); i++) {
            Cell cell = row.createCell(i);
            Object v = values.get(i);
            if (v != null) {
                cell.setCellValue(v.toString());
            }
        }
    }
}
