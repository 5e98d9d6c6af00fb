/*
 * Stand-in of the platform's embedded-form listener (not the platform itself): the platform calls it
 * on the form's plug-ins before it shows a form embedded in the form.
 */
package kd.bos.form.control.embedform;

public interface EmbedFormListener {

    void beforeShowEmbedForm(BeforeShowEmbedFormEvent e);
}
