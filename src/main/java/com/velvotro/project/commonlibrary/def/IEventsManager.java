/*
 * Contract for the app's store of model CalendarEvent records. It covers create, add, update and
 * delete, bulk list replacement, a pinned top event kept apart from the rest, lookup by id, one
 * cached event, and observers registered strongly or weakly.
 */
package com.velvotro.project.commonlibrary.def;

import com.velvotro.project.commonlibrary.model.CalendarEvent;

import java.util.Date;
import java.util.List;

public interface IEventsManager {
    void initAfterPermission();

    CalendarEvent createEvent(Date targetDate, String title);

    boolean hasEvent(CalendarEvent event);

    void add(CalendarEvent event);

    void update(CalendarEvent event);

    void delete(CalendarEvent event);

    void batchDeleteEventsByCategory(String category);

    void updateAllEventList(List<CalendarEvent> newList);

    void updateNonTopEventList(List<CalendarEvent> newList);

    CalendarEvent getTopEvent();

    CalendarEvent forceLoadTopEvent();


    List<CalendarEvent> getNonTopEvents();

    List<CalendarEvent> getAllEvents();

    void pinTop(CalendarEvent event);


    void addObserver(IEventsManagerObserver observer);

    void addWeakObserver(IEventsManagerObserver observer);

    void removeObserver(IEventsManagerObserver observer);

    CalendarEvent getEventById(int id);

    CalendarEvent getCacheEvent();

    void setCacheEvent(CalendarEvent calendarEvent);

    /**
     * The callback carries no data, so an observer reads the new state through the getters.
     */
    interface IEventsManagerObserver {
        void onUpdateCalendarEvents();
    }
}
