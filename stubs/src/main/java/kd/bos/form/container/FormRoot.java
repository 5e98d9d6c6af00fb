/*
 * Stand-in of the platform's form root (not the platform itself): the top of a form's control tree.
 */
package kd.bos.form.container;

public class FormRoot extends Container {
}
