/*
 * Stand-in of the platform's pager click listener (not the platform itself).
 */
package kd.bos.form.events;

public interface PagerClickListener {

    void pagerClick(PagerClickEvent event);
}
