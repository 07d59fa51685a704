// Stand-in for the calendar provider library's CalendarProviderManager (com.kyle.calendarprovider): writes and
// reads the app's reminders through android.provider.CalendarContract, in a local calendar account of the
// app's own (never the user's other calendars).
package com.kyle.calendarprovider.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CalendarProviderManager {
    private static final String ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;

    private static String accountName(Context context) {
        return context.getPackageName();
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static Uri asSyncAdapter(Context context, Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName(context))
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build();
    }

    /**
     * Id of the app's own calendar, created when missing; -1 on failure, -2 without permission.
     */
    public static long obtainCalendarAccountID(Context context) {
        if (!granted(context, Manifest.permission.READ_CALENDAR) || !granted(context, Manifest.permission.WRITE_CALENDAR)) {
            return -2;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{accountName(context), ACCOUNT_TYPE}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }

        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName(context));
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        values.put(CalendarContract.Calendars.NAME, accountName(context));
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, label.toString());
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName(context));
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        Uri uri = resolver.insert(asSyncAdapter(context, CalendarContract.Calendars.CONTENT_URI), values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * Entries of the given calendar (not deleted); null without permission or when the provider answers nothing.
     */
    public static List<CalendarEvent> queryAccountEvent(Context context, long calendarId) {
        if (!granted(context, Manifest.permission.READ_CALENDAR)) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE,
                        CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION,
                        CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.RRULE},
                CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.DELETED + " = 0",
                new String[]{String.valueOf(calendarId)}, null);
        if (cursor == null) {
            return null;
        }
        List<CalendarEvent> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String description = cursor.getString(2);
                CalendarEvent event = new CalendarEvent(cursor.getString(1), description == null ? "" : description,
                        cursor.getString(3), cursor.getLong(4), cursor.isNull(5) ? 0 : cursor.getLong(5), -2, cursor.getString(6));
                event.id = cursor.getLong(0);
                list.add(event);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Removes an entry and its alerts; the count of removed entries, -2 without permission.
     */
    public static int deleteCalendarEvent(Context context, long eventId) {
        if (!granted(context, Manifest.permission.WRITE_CALENDAR)) {
            return -2;
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(asSyncAdapter(context, CalendarContract.Reminders.CONTENT_URI),
                CalendarContract.Reminders.EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
        return resolver.delete(asSyncAdapter(context, CalendarContract.Events.CONTENT_URI),
                CalendarContract.Events._ID + " = ?", new String[]{String.valueOf(eventId)});
    }

    /**
     * Removes the app's own calendar (the provider drops its entries with it); the count, -2 without permission.
     */
    public static int deleteCalendarAccountByName(Context context) {
        if (!granted(context, Manifest.permission.WRITE_CALENDAR)) {
            return -2;
        }
        return context.getContentResolver().delete(asSyncAdapter(context, CalendarContract.Calendars.CONTENT_URI),
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{accountName(context), ACCOUNT_TYPE});
    }

    /**
     * Writes the entry (and its alert) into the app's calendar: 0 on success, -1 on failure, -2 without permission.
     */
    public static int addCalendarEvent(Context context, CalendarEvent calendarEvent) {
        long calendarId = obtainCalendarAccountID(context);
        if (calendarId < 0) {
            return (int) calendarId;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, calendarEvent.title);
        values.put(CalendarContract.Events.DESCRIPTION, calendarEvent.description);
        values.put(CalendarContract.Events.EVENT_LOCATION, calendarEvent.eventLocation);
        values.put(CalendarContract.Events.DTSTART, calendarEvent.start);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.HAS_ALARM, calendarEvent.advanceTime != -2 ? 1 : 0);
        if (calendarEvent.rRule == null) {
            values.put(CalendarContract.Events.DTEND, calendarEvent.end);
        } else {
            // A recurring entry carries its length as DURATION instead of DTEND.
            values.put(CalendarContract.Events.RRULE, calendarEvent.rRule);
            values.put(CalendarContract.Events.DURATION, "P" + Math.max(0, (calendarEvent.end - calendarEvent.start) / 1000) + "S");
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null) {
            return -1;
        }
        calendarEvent.id = ContentUris.parseId(uri);
        if (calendarEvent.advanceTime != -2) {
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, calendarEvent.id);
            reminder.put(CalendarContract.Reminders.MINUTES, calendarEvent.advanceTime);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
                return -1;
            }
        }
        return 0;
    }
}
