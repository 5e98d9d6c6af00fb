/*
 * Stand-in of the platform's ShowFormHelper (not the platform itself).
 */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public final class ShowFormHelper {

    private ShowFormHelper() {
    }

    /** The show parameter of a list form (a list form number or a bill or base entity). */
    public static ListShowParameter createShowListForm(String formId, boolean isLookUp, int f7Style,
            boolean multiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(formId);
        parameter.setLookUp(isLookUp);
        return parameter;
    }
}
