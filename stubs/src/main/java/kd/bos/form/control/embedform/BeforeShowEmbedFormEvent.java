/*
 * Stand-in of the platform's BeforeShowEmbedFormEvent (not the platform itself): the show parameter of
 * the embedded form.
 */
package kd.bos.form.control.embedform;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeShowEmbedFormEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final FormShowParameter showParameter;

    public BeforeShowEmbedFormEvent(Object source, FormShowParameter showParameter) {
        super(source);
        this.showParameter = showParameter;
    }

    public FormShowParameter getShowParameter() {
        return showParameter;
    }
}
