/*
 * Stand-in of the platform's ItemClickListener (not the platform itself): told of a toolbar item click.
 */
package kd.bos.form.control.events;

public interface ItemClickListener {

    default void itemClick(ItemClickEvent evt) {
    }
}
