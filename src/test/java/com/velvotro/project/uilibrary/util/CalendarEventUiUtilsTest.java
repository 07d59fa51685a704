/*
 * Checks the countdown texts CalendarEventUiUtils gives for a CalendarEvent whose target lies a
 * set span after now. Tests change the JVM default time zone, which everything in the process
 * shares, so each test instance captures it and puts it back afterwards.
 */
package com.velvotro.project.uilibrary.util;

import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * The count texts of the home cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventUiUtilsTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Otherwise a zone set inside a loop would leak into later tests.
        TimeZone.setDefault(zone);
    }

    private static CalendarEvent eventIn(long millis, int unit) {
        CalendarEvent event = new CalendarEvent();
        event.setTargetTime(System.currentTimeMillis() + millis);
        event.setUnit(unit);
        return event;
    }

    @Test
    public void daysHoursMinutesSecondsCountIsTheSameInEveryTimeZone() {
        // (26 × 60 + 3) × 60 + 4 = 94,984 s; the extra 600 ms lets some time pass before
        // formatting while 4 seconds is still expected.
        long span = ((26 * 60 + 3) * 60 + 4) * 1000L + 600; // 1 day 2 h 3 min 4.6 s ahead
        for (String id : new String[]{"Asia/Shanghai", "America/New_York", "Asia/Kolkata", "UTC"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            assertEquals(id, "1天2时3分4秒", CalendarEventUiUtils.getDurationDisplayViaUnit(eventIn(span, 30)));
        }
    }

    @Test
    public void dayCountIsTheNumberOfMidnightsToTheTarget() {
        // New York moves its clocks, so within a year some of these spans hold a 23-hour day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // days runs 3, 33 … 393: fourteen targets, the last more than a year ahead.
        for (int days = 3; days < 400; days += 30) {
            Calendar target = Calendar.getInstance();
            target.setTime(DateUtils.today());
            target.add(Calendar.DAY_OF_MONTH, days);
            // Hour 23 puts the target late on its day, and both texts must equal days.
            target.set(Calendar.HOUR_OF_DAY, 23);
            CalendarEvent event = eventIn(0, 16);
            event.setTargetTime(target.getTimeInMillis());
            assertEquals(String.valueOf(days), CalendarEventUiUtils.getDurationWidgetDisplayDay(event));
            assertEquals(String.valueOf(days), CalendarEventUiUtils.getDurationDisplayViaUnit(event));
        }
    }

    @Test
    public void monthAndYearUnitsCountMonthsAndYears() {
        Calendar target = Calendar.getInstance();
        target.add(Calendar.YEAR, 1);
        target.add(Calendar.MONTH, 2);
        target.add(Calendar.DAY_OF_MONTH, 3);
        CalendarEvent event = eventIn(0, 32);
        event.setTargetTime(target.getTimeInMillis());
        // The target is 1 year 2 months 3 days ahead: unit 32 expects 12 + 2 = 14, and unit 64
        // expects 1.
        assertEquals("14", CalendarEventUiUtils.getDurationDisplayViaUnit(event));
        event.setUnit(64);
        assertEquals("1", CalendarEventUiUtils.getDurationDisplayViaUnit(event));
    }
}
