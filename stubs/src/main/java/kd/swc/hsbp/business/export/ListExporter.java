/*
 * Replacement of the sibling library's list exporter (not the library itself): writes rows into the
 * first sheet of a streaming workbook; flush keeps the file in the platform's temporary file store and
 * gives its address.
 */
package kd.swc.hsbp.business.export;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.stub.TempFiles;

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
            if (v instanceof LocaleString) {
                v = ((LocaleString) v).getLocaleValue();
            }
            if (v != null) {
                cell.setCellValue(v.toString());
            }
        }
    }

    /** Writes the workbook to an .xlsx file in the temporary file store and gives its address. */
    public String flush(String fileName) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            wb.write(out);
            wb.dispose();
            return TempFiles.save(fileName + ".xlsx", out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
