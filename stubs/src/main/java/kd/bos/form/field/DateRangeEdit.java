/*
 * Stand-in of the platform's date range field (not the platform itself): a picker over a start and an
 * end date field of the model.
 */
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;

public class DateRangeEdit extends Control {

    public void setMaxDate(Date maxDate) {
        show("maxDate", maxDate);
    }
}
