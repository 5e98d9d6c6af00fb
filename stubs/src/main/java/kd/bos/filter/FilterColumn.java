/*
 * Stand-in of the platform's filter column (not the platform itself): a field of the list's filter panel
 * with the default values it starts with.
 */
package kd.bos.filter;

public class FilterColumn {

    private final String fieldName;
    private Object[] defaultValues;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object... defaultValues) {
        this.defaultValues = defaultValues;
    }

    public void setDefaultValues(java.util.List<?> defaultValues) {
        this.defaultValues = defaultValues == null ? null : defaultValues.toArray();
    }
}
