/*
 * Stand-in of the platform's date editor (not the platform itself).
 */
package kd.bos.form.field;

public class DateEdit extends FieldEdit {
}
