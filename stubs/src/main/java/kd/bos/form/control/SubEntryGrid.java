/*
 * Stand-in of the platform's SubEntryGrid (not the platform itself): the grid of a sub-entry.
 */
package kd.bos.form.control;

public class SubEntryGrid extends EntryGrid {
}
