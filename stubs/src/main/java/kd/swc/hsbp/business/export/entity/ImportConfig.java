/*
 * Replacement of the sibling library's import template settings (not the library itself).
 */
package kd.swc.hsbp.business.export.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImportConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /** How an import treats existing rows. */
    public enum ImportType {
        Complete, Increment
    }

    private ImportType importType = ImportType.Complete;
    private int maxRowCount;
    private int rowCount;
    private int headHeight;
    private String templateCaption;
    private String modelName;
    private String templateFileName;
    private String templateWarningInfo = "";
    private Map<String, String> fieldAnnotation = new HashMap<>();
    private Set<String> notMustInputFields = new HashSet<>();

    public ImportType getImportType() {
        return importType;
    }

    public void setImportType(ImportType importType) {
        this.importType = importType;
    }

    public void setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }

    public String getTemplateCaption() {
        return templateCaption;
    }

    public void setTemplateCaption(String templateCaption) {
        this.templateCaption = templateCaption;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getTemplateFileName() {
        return templateFileName;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    public String getTemplateWarningInfo() {
        return templateWarningInfo;
    }

    public void setTemplateWarningInfo(String templateWarningInfo) {
        this.templateWarningInfo = templateWarningInfo;
    }

    public Map<String, String> getFieldAnnotation() {
        return fieldAnnotation;
    }

    public void setFieldAnnotation(Map<String, String> fieldAnnotation) {
        this.fieldAnnotation = fieldAnnotation;
    }

    public void setNotMustInputFields(Set<String> notMustInputFields) {
        this.notMustInputFields = notMustInputFields;
    }

    public Set<String> getNotMustInputFields() {
        return notMustInputFields;
    }
}
