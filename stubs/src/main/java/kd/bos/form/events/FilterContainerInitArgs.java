/*
 * Stand-in of the platform's FilterContainerInitArgs (not the platform itself).
 */
package kd.bos.form.events;

/**
 * Holds the init event and returns it unchanged.
 */
public class FilterContainerInitArgs {

    private final FilterContainerInitEvent filterContainerInitEvent;

    public FilterContainerInitArgs(FilterContainerInitEvent filterContainerInitEvent) {
        this.filterContainerInitEvent = filterContainerInitEvent;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }
}
