// Stand-in for the calendar provider library's CalendarEvent (com.kyle.calendarprovider): one entry of the
// system calendar as the app writes and reads it.
package com.kyle.calendarprovider.calendar;

public class CalendarEvent {
    long id;
    String title;
    String description;
    String eventLocation;
    long start;
    long end;
    /** Minutes of the alert before start; -2 = no alert. */
    int advanceTime;
    /** RFC 5545 RRULE, or null for a one-off entry. */
    String rRule;

    public CalendarEvent(String title, String description, String eventLocation, long start, long end,
                         int advanceTime, String rRule) {
        this.title = title;
        this.description = description;
        this.eventLocation = eventLocation;
        this.start = start;
        this.end = end;
        this.advanceTime = advanceTime;
        this.rRule = rRule;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getEventLocation() {
        return eventLocation;
    }
}
