/*
 * Tests that the app mirrors event reminders into the system calendar and keeps that mirror in
 * step with adds, edits, deletes and restarts. The nested provider, registered under
 * CalendarContract's authority, keeps calendars, events and reminders tables in an in-memory
 * SQLite database held in the static db field, so the tests read what the app wrote with raw SQL.
 * setUp seeds a user calendar, starts twice without permission, then grants calendar access and
 * calls initAfterPermission. The mirror's work runs on its own executor, so drain follows every
 * change before an assertion, and appEntries lists only rows in the app's own calendar.
 */
package com.velvotro.project.commonlibrary.bl.notification;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.test.core.app.ApplicationProvider;

import com.velvotro.project.calendar.fragment.EventScreens;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminders mirrored into the system calendar, which a small SQLite provider stands for here.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarMirrorTest {
    /**
     * Static because the provider's onCreate assigns it while the static helpers and setUp read
     * it; each registration of the provider replaces it with a new empty database.
     */
    private static SQLiteDatabase db;

    /** Calendars, events and reminders tables behind CalendarContract's authority. */
    public static class SystemCalendar extends ContentProvider {
        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database; the columns carry no types, so SQLite
            // keeps each value as the app inserted it.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name, account_type, name, calendar_displayName,"
                    + " calendar_color, calendar_access_level, ownerAccount, visible, sync_events, calendar_timezone)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title, description, eventLocation, dtstart,"
                    + " dtend, duration, rrule, eventTimezone, hasAlarm, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes, method)");
            return true;
        }

        /**
         * The first path segment names the table, so events URIs reach the events table; a
         * trailing id in the URI is not applied, only selection and args filter rows.
         */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(0);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, appended to the URI the way a caller expects a
            // provider's insert result.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // A calendar delete first removes its events, chosen by the same selection run against
            // calendars; this must come before the calendar rows go, or the subquery would find
            // nothing.
            if (table(uri).equals("calendars")) {
                db.delete("events", "calendar_id IN (SELECT _id FROM calendars WHERE " + selection + ")", args);
            }
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Robolectric creates the provider and runs onCreate, so each test starts with fresh,
        // empty tables.
        Robolectric.setupContentProvider(SystemCalendar.class, CalendarContract.AUTHORITY);
        // The user's own calendar with one event, which the app must leave alone.
        db.execSQL("INSERT INTO calendars (_id, account_name, account_type) VALUES (1, 'me@example.com', 'com.google')");
        // This event in calendar 1 is what userEvents later checks the app never removed.
        db.execSQL("INSERT INTO events (calendar_id, title, description) VALUES (1, '体检', '')");
        EventScreens.freshProcess();   // first start: the default events
        EventScreens.freshProcess();   // a later start, still without the calendar permission
        // Lets whatever the two starts queued finish before the permission changes.
        drain();
        Application app = ApplicationProvider.getApplicationContext();
        // Both read and write are granted; a later test withdraws read alone.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        events().initAfterPermission();   // as MainActivity does once the calendar permission is granted
        drain();
    }

    private static IEventsManager events() {
        return EventScreens.events();
    }

    /** Waits for the mirror's queued work. */
    private static void drain() throws Exception {
        // The pool field is private, so reflection reaches it. The empty task's future completes
        // after the tasks queued before it when the pool runs one task at a time in order, which
        // is what drain relies on; after 10 s get throws a TimeoutException.
        Field pool = CalendarNotificationManager.class.getDeclaredField("singleThreadPool");
        pool.setAccessible(true);
        ((ExecutorService) pool.get(CalendarNotificationManager.shareInstance())).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    /** title|dtstart|dtend|rrule|duration|reminder minutes of the app's entries for one event, or of all. */
    private static List<String> appEntries(CalendarEvent event) {
        List<String> rows = new ArrayList<>();
        // The inner join keeps only events of the app's own LOCAL calendar; the left join keeps
        // events without a reminder, whose minutes then read as null.
        Cursor c = db.rawQuery("SELECT title, dtstart, dtend, rrule, duration, minutes, description FROM events e"
                + " JOIN calendars k ON k._id = e.calendar_id AND k.account_type = 'LOCAL' AND k.account_name = 'com.yzd.mycd'"
                + " LEFT JOIN reminders r ON r.event_id = e._id", null);
        while (c.moveToNext()) {
            // A null event lists every app entry; otherwise a row belongs to the event when its
            // description holds the event's createLocation marker.
            if (event == null || c.getString(6).contains(CalendarEventMode.createLocation(event))) {
                // dtstart is read as a number; the other columns are read as strings, so missing
                // values show as "null", as in "|null|null|".
                rows.add(c.getString(0) + "|" + c.getLong(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|"
                        + c.getString(4) + "|" + c.getString(5));
            }
        }
        c.close();
        return rows;
    }

    /**
     * Shifts DateUtils.today() by whole days and sets only the hour, leaving its other fields as
     * they are; at(29, 10) is 10 o'clock on the 29th day ahead.
     */
    private static long at(int daysFromToday, int hour) {
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.NDaysLater(DateUtils.today(), daysFromToday));
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis();
    }

    private static String userEvents() {
        // group_concat joins all titles in the user's calendar; with only the seeded event left it
        // is exactly "体检".
        Cursor c = db.rawQuery("SELECT group_concat(title) FROM events WHERE calendar_id = 1", null);
        c.moveToFirst();
        String titles = c.getString(0);
        c.close();
        return titles;
    }

    @Test
    public void addUpdateAndDeleteKeepTheSystemCalendarInStep() throws Exception {
        // The two default events with a reminder are mirrored; "左滑置顶" has none.
        assertEquals(2, appEntries(null).size());

        // The target is 30 days ahead and the reminder falls at 10:00 on the day before it.
        CalendarEvent event = events().createEvent(new java.util.Date(at(30, 0)), "面试");
        // Repeat 1 yields one plain entry: dtstart at the reminder time, dtend one minute later,
        // no rrule or duration, and a 1-minute reminder.
        event.setNoticeRepeat(1);
        event.setNoticeTime(at(29, 10));
        event.setNotes("带简历");
        events().add(event);
        drain();
        assertEquals(List.of("面试|" + at(29, 10) + "|" + (at(29, 10) + 60_000) + "|null|null|1"), appEntries(event));
        Cursor c = db.rawQuery("SELECT description FROM events WHERE title = '面试'", null);
        c.moveToFirst();
        // The notes come first, followed by "--" and further text; appEntries finds the entry
        // through the createLocation marker in this same column.
        assertTrue(c.getString(0).startsWith("带简历--"));
        c.close();

        // The copy keeps the event's identity, so appEntries(event) with the unedited original
        // still finds the edited entry; the marker does not depend on the title.
        CalendarEvent edited = event.copy();
        edited.setTitle("二面");
        events().update(edited);
        drain();
        assertEquals(List.of("二面|" + at(29, 10) + "|" + (at(29, 10) + 60_000) + "|null|null|1"), appEntries(event));

        events().delete(edited);
        drain();
        // The event's entry is gone and only the two default entries remain.
        assertEquals(List.of(), appEntries(event));
        assertEquals(2, appEntries(null).size());

        // A later start rebuilds the app's own calendar and never touches the user's.
        EventScreens.freshProcess();
        // Waits for the restart's rebuild before counting.
        drain();
        assertEquals(2, appEntries(null).size());
        assertEquals("体检", userEvents());
    }

    @Test
    public void repeatingRemindersBecomeRecurringEntries() throws Exception {
        // Forty days back at 8:00 puts the reminder in the past; the weekly and monthly rules are
        // built from this date.
        long past = at(-40, 8);   // a Tuesday or any day: the rules name its own weekday/day
        Calendar p = Calendar.getInstance();
        p.setTimeInMillis(past);
        // DAY_OF_WEEK runs from SUNDAY = 1, so subtracting 1 indexes this array; a Wednesday (4)
        // gives "WE".
        String[] week = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
        // Indexed by repeat: 0 and 1 have no rule, 2 is daily, 3 weekly on the reminder's weekday,
        // 4 monthly on its day of the month.
        String[] rules = {null, null, "FREQ=DAILY;WKST=MO",
                "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=" + week[p.get(Calendar.DAY_OF_WEEK) - 1],
                "FREQ=MONTHLY;INTERVAL=1;WKST=SU;BYMONTHDAY=" + p.get(Calendar.DAY_OF_MONTH)};
        for (int repeat = 0; repeat <= 4; repeat++) {
            CalendarEvent event = events().createEvent(new java.util.Date(past), "r" + repeat);
            event.setNoticeRepeat(repeat);
            event.setNoticeTime(past);
            events().add(event);
            drain();
            if (repeat == 0) {
                assertEquals(List.of(), appEntries(event));   // reminder off: no entry
            } else if (repeat == 1) {
                assertEquals(List.of("r1|" + past + "|" + (past + 60_000) + "|null|null|1"), appEntries(event));
            } else {
                // Repeating entries carry a duration of P60S and no dtend, the form
                // CalendarContract expects for recurring events, while the reminder stays 1
                // minute.
                assertEquals(List.of("r" + repeat + "|" + past + "|null|" + rules[repeat] + "|P60S|1"), appEntries(event));
            }
        }

        // A repeating reminder that starts later is moved to today at its time of day; the yearly
        // rule still names the reminder's own day.
        CalendarEvent later = events().createEvent(new java.util.Date(at(80, 0)), "later");
        // Repeat 5 is the yearly case, set 80 days ahead at 21:00.
        later.setNoticeRepeat(5);
        later.setNoticeTime(at(80, 21));
        events().add(later);
        drain();
        p.setTimeInMillis(at(80, 21));
        // dtstart moves to today at 21:00, while BYYEARDAY is the reminder's own day of the year;
        // if that date were day 120, the rule would say BYYEARDAY=120.
        assertEquals(List.of("later|" + at(0, 21) + "|null|FREQ=YEARLY;INTERVAL=1;WKST=SU;BYYEARDAY="
                + p.get(Calendar.DAY_OF_YEAR) + "|P60S|1"), appEntries(later));
        // The marker that appEntries matches lives in the description, while the location built by
        // CalendarEventMode.from stays null.
        assertNull(CalendarEventMode.from(later).getEventLocation());
    }

    @Test
    public void deletingACategoryTakesItsRemindersAlong() throws Exception {
        CalendarEvent event = events().createEvent(new java.util.Date(at(30, 0)), "面试");
        event.setNoticeTime(at(29, 10));
        // setNoticeRepeat is never called, yet one entry is expected, so a new event's default
        // repeat still mirrors a reminder.
        event.setCategoryId("work");
        events().add(event);
        drain();
        assertEquals(1, appEntries(event).size());

        // Deleting the category must remove its events' entries while the two defaults remain.
        events().batchDeleteEventsByCategory("work");
        drain();
        assertEquals(List.of(), appEntries(event));
        assertEquals(2, appEntries(null).size());
    }

    @Test
    public void theMirrorGoesOnWhenTheCalendarKeepsItsEntriesOrCannotBeRead() throws Exception {
        // A calendar that refuses to delete entries: the next start's wipe gives up on them.
        db.execSQL("CREATE TRIGGER keep BEFORE DELETE ON events BEGIN SELECT RAISE(IGNORE); END");
        // The trigger's RAISE(IGNORE) silently skips each row delete, so the restart's wipe leaves
        // the old entries, and the mirror must still go on to add new ones.
        EventScreens.freshProcess();
        drain();
        CalendarEvent event = events().createEvent(new java.util.Date(at(30, 0)), "面试");
        event.setNoticeTime(at(29, 10));
        events().add(event);
        drain();
        assertEquals(1, appEntries(event).size());

        // Calendar reading withdrawn: an edit still goes past the lookup of its old entry to its add step.
        Application app = ApplicationProvider.getApplicationContext();
        // Only reading is withdrawn; writing stays granted, so the edit can still reach its add
        // step.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        ShadowLog.clear();
        CalendarEvent edited = event.copy();
        edited.setTitle("二面");
        events().update(edited);
        drain();
        boolean added = false;
        // Scans every log since the clear for the add step's title line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            added |= item.msg.contains("title : 二面");
        }
        assertTrue(added);
    }
}
