/*
 * Stand-in of the platform's BeforeF7SelectListener (not the platform itself).
 */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent e);
}
