/*
 * Stand-in of the platform's MulBasedataEdit (not the platform itself): the edit of a multi-select
 * base-data field.
 */
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
