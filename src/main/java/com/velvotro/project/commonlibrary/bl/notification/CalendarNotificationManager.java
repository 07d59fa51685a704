/*
 * Keeps the device calendar in step with the app's events through CalendarProviderManager. Every
 * public change is queued on one single-thread executor, so tasks run off the caller's thread in
 * the order they were submitted, and the first getInstance queues a wipe of the account's events
 * ahead of everything else. init deletes the calendar account, stores the account id in calendarId
 * and adds each event. add, delete and update convert events with CalendarEventMode.from and find
 * existing entries by the key URL in their descriptions. calendarId is 0 until the first init task
 * has run.
 */
package com.velvotro.project.commonlibrary.bl.notification;

import android.content.Context;

import com.kyle.calendarprovider.calendar.CalendarEvent;
import com.kyle.calendarprovider.calendar.CalendarProviderManager;
import com.orhanobut.logger.Logger;
import com.velvotro.project.commonlibrary.annotation.ENotificationRate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalendarNotificationManager {
    private static volatile CalendarNotificationManager instance;
    /**
     * Holds the context from the first getInstance call; contexts passed on later calls are
     * ignored.
     */
    private Context context;
    /**
     * reCreate, init, add, delete and update run one at a time, in the order they were submitted.
     */
    private ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Receives each converted event whose addCalendarEvent call returned 0.
     */
    private List<CalendarEventMode> calendarList = new ArrayList<>();
    /**
     * Set only by _init. _findCalendarEvent queries this account, so lookups made before the first
     * init task use 0.
     */
    private long calendarId;


    private CalendarNotificationManager() {
    }

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock mean
     * only one instance is built, even when threads race.
     */
    public static CalendarNotificationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CalendarNotificationManager.class) {
                if (instance == null) {
                    CalendarNotificationManager manager = new CalendarNotificationManager();
                    manager.context = context;
                    // The wipe is queued before any init or add can be submitted, so it always
                    // runs first: the instance is published only after it is queued.
                    manager.reCreate();
                    instance = manager;
                }
            }
        }

        return instance;
    }

    // 删除所有旧有日历
    private void reCreate() {
        singleThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Looks up the account id itself, because calendarId has not been set yet when
                // this first task runs.
                long accountId = CalendarProviderManager.obtainCalendarAccountID(context);
                // Queries and deletes repeatedly until a query returns null or an empty list, or a
                // pass deletes nothing. A logged size of -1 means the query returned null.
                do {
                    List<CalendarEvent> eventList = CalendarProviderManager.queryAccountEvent(context, accountId);
                    int size = (eventList == null) ? -1 : eventList.size();
                    boolean deleted = false;
                    if (eventList != null) {
                        for (CalendarEvent e : eventList) {
                            int status = CalendarProviderManager.deleteCalendarEvent(context, e.getId());
                            // If no delete in a pass reports a positive status, the loop ends, so
                            // events that cannot be removed do not keep it spinning.
                            deleted |= status > 0;
                            Logger.d("_init deleteCalendarEvent status  " + status);
                        }
                    }

                    Logger.d("delete events " + size);

                    if (eventList == null || eventList.size() == 0 || !deleted) {
                        break;
                    }
                } while (true);

            }
        });
    }

    /**
     * Returns null until getInstance has run once.
     */
    public static CalendarNotificationManager shareInstance() {
        return instance;
    }

    /**
     * The list is read when the task runs, not when init is called.
     */
    public void init(final List<com.velvotro.project.commonlibrary.model.CalendarEvent> list) {
        singleThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                _init(list);
            }
        });
    }

    private void _init(List<com.velvotro.project.commonlibrary.model.CalendarEvent> list) {
        Logger.d("_init");
        // 删除当前所有日历
        CalendarProviderManager.deleteCalendarAccountByName(context);
        // Read after the account delete, so later lookups use the id obtained at this point.
        calendarId = CalendarProviderManager.obtainCalendarAccountID(context);
        // 添加当前所有日历
        for (com.velvotro.project.commonlibrary.model.CalendarEvent event : list) {
            _add(event);
        }
    }

    /**
     * Public, but runs on the caller's thread, unlike add. A rate of None removes any existing
     * entry instead of adding one, so an update with None just deletes.
     */
    public void _add(com.velvotro.project.commonlibrary.model.CalendarEvent event) {
        if (event.getNoticeRepeat() == ENotificationRate.None) {
            _delete(event);
            return;
        }

        CalendarEventMode eventMode = CalendarEventMode.from(event);
        Logger.d("add event url: %s, title : %s", eventMode.getEventLocation(), eventMode.getTitle());

        long result = CalendarProviderManager.addCalendarEvent(context, eventMode);
        if (result == 0) {
            calendarList.add(eventMode);
        }
    }

    public void add(final com.velvotro.project.commonlibrary.model.CalendarEvent  calendarEvent) {
        singleThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                _add(calendarEvent);
            }
        });
    }

    public void delete(final com.velvotro.project.commonlibrary.model.CalendarEvent  calendarEvent) {
        singleThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                _delete(calendarEvent);
            }
        });
    }

    /**
     * The delete and the add share one task, so no other queued task runs between them.
     */
    public void update(final com.velvotro.project.commonlibrary.model.CalendarEvent  calendarEvent) {
        singleThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                _delete(calendarEvent);
                _add(calendarEvent);
            }
        });
    }

    /**
     * Removes only the first entry whose description holds the key; with no match it only logs.
     */
    private void _delete(com.velvotro.project.commonlibrary.model.CalendarEvent calendarEvent) {
        CalendarEvent e = _findCalendarEvent(calendarEvent);
        if (e != null) {
            Logger.d("_delete event url: %s, title : %s", e.getEventLocation(), e.getTitle());
            CalendarProviderManager.deleteCalendarEvent(context, e.getId());
        } else {
            Logger.d("_delete event is empty!", calendarEvent.getTitle());
        }
    }

    /**
     * Returns the first account event whose description contains this event's location key, or
     * null if none does or the account's events cannot be read.
     */
    private CalendarEvent _findCalendarEvent(com.velvotro.project.commonlibrary.model.CalendarEvent calendarEvent) {
        // Matching uses only the id-based key, so changes to title, notes or time do not stop the
        // old entry from being found.
        String des = CalendarEventMode.createLocation(calendarEvent);
        CalendarEvent event = null;

        List<CalendarEvent> eventList = CalendarProviderManager.queryAccountEvent(context, calendarId);
        if (eventList == null) {
            return null;
        }
        for (CalendarEvent e : eventList) {
            if (e.getDescription().contains(des)) {
                event = e;
                break;
            }
        }


        return event;
    }
}
