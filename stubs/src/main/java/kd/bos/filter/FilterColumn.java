/*
 * Stand-in of the platform's filter column (not the platform itself): a field of the list's filter panel.
 */
package kd.bos.filter;

public class FilterColumn {

    private String fieldName;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
