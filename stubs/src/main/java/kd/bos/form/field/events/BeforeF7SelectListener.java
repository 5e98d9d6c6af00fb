/*
 * Stand-in of the platform's BeforeF7SelectListener (not the platform itself): told before a lookup opens.
 */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
