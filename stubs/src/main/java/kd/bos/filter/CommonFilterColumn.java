/*
 * Stand-in of the platform's common filter column (not the platform itself): a filter field with the
 * values it starts with.
 */
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {

    private Object[] defaultValues;

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public Object[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object[] defaultValues) {
        this.defaultValues = defaultValues;
    }
}
