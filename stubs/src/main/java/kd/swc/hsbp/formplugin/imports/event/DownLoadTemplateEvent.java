/*
 * Replacement of the sibling library's template download event (not the library itself).
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class DownLoadTemplateEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient SXSSFWorkbook wb;

    public DownLoadTemplateEvent(Object source) {
        this(source, null);
    }

    public DownLoadTemplateEvent(Object source, SXSSFWorkbook wb) {
        super(source);
        this.wb = wb;
    }

    public SXSSFWorkbook getWb() {
        return wb;
    }
}
